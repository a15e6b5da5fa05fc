/*
 * Covers the login flow against the server stub: a good login, a wrong password, Cancel on the
 * login form and Exit from the main menu. Each test starts from a Terminal helper and checks the
 * current panel's type, the shown texts, alerts or the tail of the stub's request log.
 */
package ru.az.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.az.terminal.container.MainMenuForm;

/** Jobs 2 to 5: login, failed login, leaving the login form, leaving the main menu. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginOpensTheServersMainMenu() {
        MainActivity activity = Terminal.mainMenu();
        assertTrue(activity.getCurrentPanel() instanceof MainMenuForm);
        assertTrue(Screen.texts(activity).containsAll(List.of("Оператор: Иванов И.И.", "Приёмка", "Меню", "Настройки", "Выход")));
        List<String> log = Terminal.stub().log();
        // The last two requests must be the login and then the MAINFORM exec, in that order.
        assertEquals(List.of("login ivanov", "exec MAINFORM"), log.subList(log.size() - 2, log.size()));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndKeepsTheForm() {
        MainActivity activity = Terminal.login("ivanov", "0000");
        assertEquals("Неверный оператор или пароль", Screen.alert());
        assertTrue(activity.getCurrentPanel() instanceof LoginForm);
        // After a refused login the password field is cleared but the user name is kept, so only
        // the password needs retyping.
        assertEquals("", activity.getCurrentPanel().getControl("password").getValue());
        assertEquals("ivanov", activity.getCurrentPanel().getControl("user").getValue());
    }

    @Test
    public void cancelOnTheLoginFormClosesTheApp() {
        MainActivity activity = Terminal.start();
        Screen.key(activity, "F10");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitOnTheMainMenuLogsOffAndShowsTheLoginForm() {
        MainActivity activity = Terminal.mainMenu();
        Screen.click(activity, "Выход");
        assertTrue(activity.getCurrentPanel() instanceof LoginForm);
        assertTrue(Screen.texts(activity).containsAll(List.of("Оператор", "Пароль", "Вход")));
        List<String> log = Terminal.stub().log();
        // Exit must send a logoff for the logged-in user as its last request.
        assertEquals("logoff ivanov", log.get(log.size() - 1));
    }
}
