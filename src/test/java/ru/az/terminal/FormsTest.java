/*
 * Exercises the forms the server stub sends, the actions they run and the replies that come back.
 * Each test reaches the main menu or the receipt form through the Terminal helpers, drives it with
 * Screen.type, Screen.key and Screen.click, and then checks the panel stack in activity.panels,
 * the shown texts, alerts and the stub's request log. Function keys such as F1, F10 and F11
 * trigger whatever actions the current form binds to them, so their meaning changes from form to
 * form. Some tests also read or write the live settings through SettingsDraft, or check the
 * scanner broadcasts the app sends.
 */
package ru.az.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import az.terminal.R;

import ru.az.terminal.container.DynForm;
import ru.az.terminal.container.MainMenuForm;
import ru.az.terminal.container.MenuForm;

/** Jobs 6 to 9, 15 and 17: server actions and the forms the server sends. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    @Test
    public void actionsSendTheirParamsAndShowTheReply() {
        // Worked trace: DOC "D-77" with QTY 5 and F1 gives the total 5 and one line; QTY 2.5
        // through the button brings the total to 7.5 with two lines. Both replies replaced the
        // form, so the stack still holds three panels.
        MainActivity activity = Terminal.receipt();
        Screen.type(activity, "DOC", "D-77");
        Screen.type(activity, "QTY", "5");
        Screen.key(activity, "F1");
        // the reply replaces the form: the server added the line to the document the object names
        assertTrue(Screen.texts(activity).toString(), Screen.texts(activity).containsAll(List.of("Итого: 5", "1. D-77 × 5 ООО Альфа\n")));
        Screen.type(activity, "QTY", "2.5");
        Screen.click(activity, "Добавить строку");
        assertTrue(Screen.texts(activity).contains("Итого: 7.5"));
        assertTrue(Screen.texts(activity).contains("1. D-77 × 5 ООО Альфа\n2. D-77 × 2.5 ООО Альфа\n"));
        assertEquals(3, activity.panels.size());

        // IME Done on a field with a submit code; closeform=false stacks the reply
        EditText doc = (EditText) activity.getCurrentPanel().getControl("DOC").getControl();
        // Done on DOC runs its submit code; the summary reply is stacked on top of the form rather
        // than replacing it, so the stack grows to four panels.
        doc.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screen.settle();
        assertTrue(Screen.texts(activity).contains("Документ D-77: строк 2, итого 7.5"));
        assertEquals(4, activity.panels.size());

        // replies without a form go back to the previous panel
        Screen.key(activity, "F10");
        assertTrue(Screen.texts(activity).contains("Итого: 7.5"));
        Screen.click(activity, "Закрыть");
        assertTrue(activity.getCurrentPanel() instanceof MainMenuForm);
        assertNull(Screen.alert());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void everyControlTypeIsShown() {
        MainActivity activity = Terminal.receipt();
        List<String> texts = Screen.texts(activity);
        assertTrue(texts.toString(), texts.containsAll(List.of("Документ", "Количество", "Поставщик", "ООО Альфа", "Проверено",
                "Дата", "Итого: 0", "Добавить строку", "signature/нет", "Добавить", "Закрыть")));
        assertFalse(texts.contains("0")); // the hidden LINES control
        // Digits are stripped before comparing, because the document number in the title varies;
        // the subtitle carries the operator.
        assertEquals("Приёмка №" , activity.getActionBar().getTitle().toString().replaceAll("\\d", ""));
        assertEquals("Иванов И.И.", activity.getActionBar().getSubtitle());
        EditText qty = (EditText) activity.getCurrentPanel().getControl("QTY").getControl();
        // QTY keeps two decimals: typing "1.234" leaves the field empty, while "1.23" is kept.
        Screen.type(activity, "QTY", "1.234");
        assertEquals("", qty.getText().toString());
        Screen.type(activity, "QTY", "1.23");
        assertEquals("1.23", qty.getText().toString());

        // F10 leaves the receipt and "Ячейки" opens the list form. Clicking the task "Шурупы 50
        // мм" raises the taken counter from 0 to 1 and shows the status "взято".
        Screen.key(activity, "F10");
        Screen.click(activity, "Ячейки");
        texts = Screen.texts(activity);
        assertTrue(texts.toString(), texts.containsAll(List.of("T1", "A-01", "12", "A-02", "B-01", "T3 B-01", "Дюбели 8 мм", "новое", "Взято заданий: 0")));
        Screen.click(activity, "Шурупы 50 мм");
        texts = Screen.texts(activity);
        assertTrue(texts.toString(), texts.containsAll(List.of("Взято заданий: 1", "взято")));
        assertEquals(40f, ((TextView) Screen.find(activity, "12")).getTextSize(), 0.01f); // 20dp plan count at xhdpi
        // a row that showed the picked task's style, reused for another task, takes none of it
        ListView tasks = (ListView) activity.getCurrentPanel().getControl("TASKS").getControl();
        TextView reused = tasks.getAdapter().getView(0, tasks.getChildAt(1), tasks).findViewById(R.id.topTextStatus);
        // A view built from null gives the look the adapter produces on its own, which the reused
        // row is compared against.
        TextView fresh = tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.topTextStatus);
        assertEquals(fresh.getCurrentTextColor(), reused.getCurrentTextColor());
        assertEquals(fresh.getTypeface(), reused.getTypeface());
    }

    @Test
    public void titleControlsStayInTheFormWithoutTheActionBarSetting() {
        // With UseActionBar off, the action bar shows only the app name and the form label, and
        // the operator text stays inside the form as a control.
        SettingsDraft.live(RuntimeEnvironment.getApplication()).edit().putBoolean("UseActionBar", false).commit();
        MainActivity activity = Terminal.receipt();
        assertEquals("AZ.WMS", activity.getActionBar().getTitle());
        assertEquals("Приёмка", activity.getActionBar().getSubtitle());
        assertTrue(Screen.texts(activity).contains("Иванов И.И."));
    }

    @Test
    public void serverErrorsAreShownAsTheFormSays() {
        MainActivity activity = Terminal.mainMenu();
        Screen.click(activity, "Меню");
        Screen.click(activity, "F2-Ошибки");
        Screen.key(activity, "F1"); // code 7: the form's handler shows the message and runs recover
        assertEquals("Ячейка занята другим заданием", Screen.alert());
        assertTrue(Screen.texts(activity).contains("Восстановлений: 1, сообщений: 0"));
        Screen.key(activity, "F2"); // code 9: no handler, a plain alert
        assertEquals("Учётная система не отвечает", Screen.alert());
        assertTrue(Screen.texts(activity).contains("Восстановлений: 1, сообщений: 0"));
        assertFalse(scannerEnabled()); // the hardware scanner is off while the alert shows
        // Cancelling the alert and letting the looper run must send the enable broadcast again.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().cancel();
        Screen.settle();
        assertTrue(scannerEnabled());
        Screen.key(activity, "F3"); // code 0 with a message: an info alert, and the form
        assertEquals("Сообщение сервера №1", Screen.alert());
        assertTrue(Screen.texts(activity).contains("Восстановлений: 1, сообщений: 1"));
    }

    /**
     * Reads the last broadcast the app sent, asserts that it is the scanner-enable action and
     * returns its ENABLE_SCANNER flag; with no broadcast sent, get(-1) throws.
     */
    private static boolean scannerEnabled() {
        List<android.content.Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        android.content.Intent last = sent.get(sent.size() - 1);
        assertEquals("urovo.rcv.action.SCANNER_ENABLE", last.getAction());
        return last.getBooleanExtra("ENABLE_SCANNER", false);
    }

    @Test
    public void timerFormRunsItsActionUntilLeft() {
        // The monitoring form runs action 41 on a timer, and seeing "Обновлений: 2" proves that it
        // ticked at least twice. After F10 the count of "exec 41" requests must stay the same
        // through a 1.5 s wait, which shows the timer stopped when the form was left.
        MainActivity activity = Terminal.mainMenu();
        Screen.click(activity, "Мониторинг");
        Screen.waitUntil(() -> Screen.texts(activity).contains("Обновлений: 2"));
        assertTrue(Screen.texts(activity).toString(), Screen.texts(activity).contains("Обновлений: 2"));
        Screen.key(activity, "F10");
        assertTrue(activity.getCurrentPanel() instanceof MainMenuForm);
        long ticks = Terminal.stub().log().stream().filter("exec 41"::equals).count();
        long until = System.currentTimeMillis() + 1500;
        Screen.waitUntil(() -> System.currentTimeMillis() > until);
        assertEquals(ticks, Terminal.stub().log().stream().filter("exec 41"::equals).count());
    }

    @Test
    public void settingsFormSavesTheLiveSettings() {
        // The settings form starts from the live LoginString. F11 cancels without writing Name.
        // The second pass saves the name, the URL with "?2" and the toggled bluetooth box with
        // F10, and logging out shows the new name and URL on the login form.
        MainActivity activity = Terminal.mainMenu();
        SharedPreferences live = SettingsDraft.live(activity);
        String url = live.getString("LoginString", null);
        Screen.click(activity, "Настройки");
        assertEquals(url, activity.getCurrentPanel().getControl("server").getValue());
        Screen.type(activity, "name", "Склад 2");
        Screen.key(activity, "F11"); // Отмена
        assertTrue(activity.getCurrentPanel() instanceof MainMenuForm);
        assertFalse(live.contains("Name"));

        Screen.click(activity, "Настройки");
        Screen.type(activity, "name", "Склад 2");
        Screen.type(activity, "server", url + "?2");
        activity.getCurrentPanel().getControl("bluetooth").getControl().performClick();
        Screen.key(activity, "F10"); // Сохранить
        assertTrue(activity.getCurrentPanel() instanceof MainMenuForm);
        assertEquals(url + "?2", live.getString("LoginString", null));
        assertTrue(live.getBoolean("BlueTooth", false));
        Screen.click(activity, "Выход");
        assertTrue(Screen.texts(activity).contains("Склад 2"));
        assertEquals(url + "?2", activity.getCurrentPanel().getControl("servers").getValue());
    }

    @Test
    public void menuFormShowsActionsAsKeyButtonsAndSystemOnesOnTheToolbar() {
        // Menu actions appear as key buttons such as "F1-Приёмка", while the back action appears
        // on the toolbar as plain "Назад". The two F10 presses go from the opened form to the
        // menu, then to the main menu.
        MainActivity activity = Terminal.mainMenu();
        Screen.click(activity, "Меню");
        assertTrue(activity.getCurrentPanel() instanceof MenuForm);
        List<String> texts = Screen.texts(activity);
        assertTrue(texts.toString(), texts.containsAll(List.of("F1-Приёмка", "F2-Ошибки", "Назад")));
        assertFalse(texts.contains("F10-Назад"));
        Screen.click(activity, "F1-Приёмка");
        assertTrue(activity.getCurrentPanel() instanceof DynForm);
        Screen.key(activity, "F10");
        Screen.key(activity, "F10");
        assertTrue(activity.getCurrentPanel() instanceof MainMenuForm);
    }
}
