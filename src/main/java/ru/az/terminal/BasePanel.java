/*
 * Hosts one server-described form as a fragment. The constructor builds a scroll area with a
 * bottom toolbar, turns each ControlData of the Form into a view control, and records each
 * ActionData. Several inputs all resolve to an action code: toolbar buttons, keys passed to
 * execByKey, IME Done, barcode scans, list clicks, button controls and a timer shared by all
 * panels. execController matches that code against the recorded actions. It then sends the current
 * values of the named controls through Connection.execInternal on a background thread and hands
 * the reply's form and object to MainActivity. Only the argument constructor fills the layout and
 * maps that onCreate and onCreateView rely on.
 */
package ru.az.terminal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import az.terminal.R;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ru.az.barcode.BarCodeData;
import ru.az.barcode.BarCodeType;
import ru.az.controls.NumberBox;
import ru.az.controls.ToolbarBtn;
import ru.az.controls.ToolbarClickEventArgs;
import ru.az.controls.ToolbarControl;
import ru.az.terminal.container.BaseControl;
import ru.az.terminal.container.ButtonControl;
import ru.az.terminal.container.CheckBoxControl;
import ru.az.terminal.container.DateControl;
import ru.az.terminal.container.LabelControl;
import ru.az.terminal.container.ListControl;
import ru.az.terminal.container.NumControl;
import ru.az.terminal.container.ScrollLabelControl;
import ru.az.terminal.container.TextControl;
import ru.az.terminal.transport.ActionData;
import ru.az.terminal.transport.CommandProcessingException;
import ru.az.terminal.transport.Connection;
import ru.az.terminal.transport.ControlData;
import ru.az.terminal.transport.DataPart;
import ru.az.terminal.transport.Envelope;
import ru.az.terminal.transport.ExceptionHandler;
import ru.az.terminal.transport.Form;
import ru.az.terminal.transport.ListViewData;
import ru.az.terminal.transport.MethodObject;
import ru.az.terminal.transport.MethodPart;
import ru.az.terminal.transport.ResponsePart;

public class BasePanel extends Fragment {
    /**
     * Object context sent with every request, in both the method part and a response part; may be
     * null, in which case neither gets it.
     */
    private MethodObject currObj = null;
    /**
     * Guards toolbar building so that onShow and onCreate together build the action buttons at
     * most once.
     */
    private boolean bInitialized = false;
    private Form formData = null;

    // Общий статический таймер для всех панелей: одна задача вместо
    // отдельного таймера на каждую панель.
    private static final Object TIMER_LOCK = new Object();
    /**
     * The second argument makes the timer thread a daemon. Every panel shares this one thread, and
     * at most one task is scheduled on it at a time.
     */
    private static final Timer SHARED_TIMER = new Timer("termdroid-sync", true);
    /**
     * sharedTask, timerEnabled and timerListener are read and written only while holding
     * TIMER_LOCK.
     */
    private static TimerTask sharedTask;
    private static boolean timerEnabled = false;
    private static BasePanel timerListener; // панель, владеющая активным таймером

    /**
     * Filled by addControl from a string or label control flagged for the action bar title. If
     * several are flagged, the last one created wins.
     */
    public String showInActionBarTitle = null;
    public String showInActionBarSubtitle = null;
    /**
     * Keyed by control code. Insertion order is form order, which setUserFocus and setBarCode rely
     * on when they stop at the first matching control.
     */
    private final LinkedHashMap<Object, BaseControl> controls = new LinkedHashMap<Object, BaseControl>();
    /**
     * The constructor keys entries by numeric code, while registerAction keys them by action code
     * string, so both kinds of key can sit in the same map.
     */
    private final LinkedHashMap<Object, ActionData> controllers = new LinkedHashMap<Object, ActionData>();
    public RelativeLayout root_layout;
    public LinearLayout linearLayout;
    public RelativeLayout.LayoutParams blpScroll;

    public static int screenKoef = 1;
    public MainActivity mainActivity;
    public Context contextActivity;
    /**
     * Wraps onTimer for callers that fetch it through getTimerHandler; the shared timer task calls
     * onTimer directly instead.
     */
    private Runnable timerHandler;

    private ToolbarControl actions = null;
    public LinearLayout bottom_layout;
    public boolean showActions;

    public BasePanel() {
    }

    /**
     * Order matters here. createLayout must run before addControl, because addControl puts views
     * into linearLayout. mainActivity must also be set first, because addControl(BaseControl)
     * calls mainActivity.isUseActionBar().
     */
    public BasePanel(Context activity, Form d, MethodObject obj) {
        contextActivity = activity;
        currObj = obj;
        this.formData = d;
        createLayout();
        // One wait dialog per panel, reused by every request this panel sends.
        dialog = createWaitDialog(contextActivity);
        mainActivity = (MainActivity) contextActivity;
        timerHandler = new Runnable() {
            public void run() {
                onTimer();
            }
        };
        ActionData[] datas = d.getActions();
        for (int i = 0; i < datas.length; i++)
            controllers.put(datas[i].getCode(), datas[i]);
        actions = new ToolbarControl(contextActivity);

        actions.setOnToolbarClickListener(new ToolbarControl.ClickListener() {
            @Override
            public void onClick(ToolbarControl sender, ToolbarClickEventArgs e) {
                onBtnPressHandler(sender, e);
            }
        });
        // ShowActions defaults to true when the preference has never been stored.
        SharedPreferences settings = contextActivity.getSharedPreferences("WMSURI", Context.MODE_PRIVATE);
        showActions = settings.getBoolean("ShowActions", true);
        ControlData[] controlsArray = d.getControls();
        for (int i = 0; i < controlsArray.length; i++) {
            addControl(controlsArray[i]);
        }
        // Any non-null sound file plays the fixed alarm resource; the file name itself is not used
        // here.
        if (getFormData().getSoundFile() != null) {
            playBeep(R.raw.alarm4);
        }
    }


    public Form getFormData() {
        return formData;
    }

    /**
     * Builds the toolbar from every recorded action, including hidden ones, which onCreate skips.
     * Does nothing once bInitialized is set by either path.
     */
    public void onShow() {
        if (!bInitialized) {
            for (ActionData data : controllers.values()) {
                addAction(data);
            }
            actions.setMaxRows(2);
            bottom_layout.addView(actions);
            bottom_layout.setVisibility(showActions ? LinearLayout.VISIBLE : LinearLayout.GONE);
            bInitialized = true;
        }
    }

    public boolean isInitialized() {
        return bInitialized;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the shared timer only when this form is a sync form (see setTimerState).
        setTimerState(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the timer for sync forms, then reapplies the title and control placement, since
        // the action bar setting may have changed while paused.
        setTimerState(true);
        applyActionBarMode();
    }

    /** Размещает каждый {@code showInActionBar*} контрол по текущему режиму
     *  ActionBar-флага: если флаг включён — контрол убирается из {@link #linearLayout};
     *  если выключен — возвращается в начало layout. Также синхронизирует
     *  заголовок/подзаголовок ActionBar с {@code showInActionBarTitle/Subtitle}. */
    public void applyActionBarMode() {
        if (mainActivity == null || getActivity() == null) return;
        if (linearLayout == null) return;
        boolean useActionBar = mainActivity.isUseActionBar();
        // First resets the title to the fixed text and the subtitle to the form label, then
        // overrides them with captured control values only in action bar mode.
        if (getActivity().getActionBar() != null && formData != null) {
            getActivity().getActionBar().setTitle("AZ.WMS");
            getActivity().getActionBar().setSubtitle(formData.getLabel());
            if (useActionBar) {
                if (showInActionBarTitle != null)
                    getActivity().getActionBar().setTitle(showInActionBarTitle);
                if (showInActionBarSubtitle != null)
                    getActivity().getActionBar().setSubtitle(showInActionBarSubtitle);
            }
        }
        for (BaseControl c : controls.values()) {
            ControlData cd = c.getControlData();
            // Hidden controls are never placed in the layout, so they are left alone in both
            // modes.
            if (cd.isHidden()) continue;
            if (!cd.isShowInActionBarTitle() && !cd.isShowInActionBarSubTitle()) continue;
            if (useActionBar) {
                android.view.ViewParent parent = c.getParent();
                // Removes the control only when linearLayout is its parent, so calling this
                // repeatedly is harmless.
                if (parent == linearLayout) {
                    linearLayout.removeView(c);
                }
            } else {
                if (c.getParent() != linearLayout) {
                    android.view.ViewParent parent = c.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(c);
                    }
                    // Inserts at index 0. If A and then B are re-added, A goes to 0, then B goes
                    // to 0, and the result is B, A at the top.
                    linearLayout.addView(c, 0);
                }
            }
        }
    }

    /**
     * state true starts the shared timer for a sync form, or stops any running timer for a
     * non-sync form. state false stops it only when this form is sync. A form without formData
     * (default constructor) is ignored.
     */
    public void setTimerState(boolean state) {
        if (formData == null) {
            return;
        }
        synchronized (TIMER_LOCK) {
            if (state) {
                if (getFormData().isSync()) {
                    // If another panel already enabled the timer, this call leaves it running and
                    // leaves timerListener pointing at that panel.
                    if (!timerEnabled) {
                        timerListener = this;

                        long delay = getFormData().getTimerInterval();
                        // Timer requires a positive period. An interval of 0 or less becomes 1 ms,
                        // which would otherwise throw IllegalArgumentException in
                        // scheduleAtFixedRate.
                        if (delay < 1) delay = 1;
                        sharedTask = new TimerTask() {
                            @Override
                            public void run() {
                                BasePanel listener;
                                // The listener is read under the lock, but onTimer is called
                                // outside it so its work does not hold TIMER_LOCK.
                                synchronized (TIMER_LOCK) {
                                    listener = timerListener;
                                }
                                if (listener != null) listener.onTimer();
                            }
                        };
                        // The first tick comes after one interval, and every tick runs on the
                        // timer thread, not the UI thread.
                        SHARED_TIMER.scheduleAtFixedRate(sharedTask, delay, delay);
                        timerEnabled = true;
                    }
                } else {
                    // A non-sync form cancels whichever panel's timer is running, so only sync
                    // forms poll.
                    stopSharedTimer();
                }
            } else {
                if (getFormData().isSync()) {
                    stopSharedTimer();
                }
            }
        }
    }

    /**
     * Caller must hold TIMER_LOCK. Resets all three shared fields, so the next setTimerState(true)
     * schedules a fresh task.
     */
    private static void stopSharedTimer() {
        if (sharedTask != null) {
            sharedTask.cancel();
            sharedTask = null;
        }
        timerEnabled = false;
        timerListener = null;
        // purge drops the cancelled task from the timer's queue right away rather than at its next
        // due time.
        SHARED_TIMER.purge();
    }

    /**
     * Runs on the timer thread. Each tick beeps, then runs every configured timer action code;
     * each match stops the timer and queues its request on the UI thread.
     */
    public void onTimer() {
        playBeep(R.raw.voicbeep);
        for (Object controller : getFormData().getTimerActions()) {
            execController(controller.toString());
        }

    }

    /**
     * Static nested class so it holds only the context, which must be a MainActivity. Cancelling
     * an alert re-enables the intent scanner that the error path disabled.
     */
    private static class DialogCancelListener implements DialogInterface.OnCancelListener {

        private final Context context;

        DialogCancelListener(Context context) {
            this.context = context;
        }

        @Override
        public void onCancel(DialogInterface arg0) {
            ((MainActivity) context).intent_scanner_enable();
        }

    }

    /**
     * Creates a new player for every beep. If create fails it returns null and the sound is
     * skipped silently.
     */
    private void playBeep(int rawResID) {
        if (contextActivity == null) return;
        MediaPlayer player = MediaPlayer.create(contextActivity, rawResID);
        if (player == null) return;
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        // плеер освобождается по окончании воспроизведения
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releasing on completion frees each player once its one sound has played, since
                // nothing else keeps a reference to it.
                mp.release();
            }
        });
        player.start();
    }

    /**
     * Compares against each action's action code, not its numeric code. Every matching action with
     * a numeric code stops the timer and queues its own request, so duplicate codes send several
     * requests.
     */
    public void execController(String command) {
        for (final ActionData c : controllers.values()) {
            if (c.getActionCode() != null && c.getActionCode().equals(command) && c.getCode() != null) {
                setTimerState(false);
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        BasePanel.this.execController(c);
                    }
                });
            }
        }
    }

    /**
     * Blocking, so it must be called off the UI thread. A parameter such as "qty.value" looks up
     * the control "qty". Parameters with no matching control are skipped. Each found control's
     * descriptor has its data overwritten with the control's current value before being added.
     */
    private Envelope execControllerTask(ActionData action)
            throws Exception {
        MethodPart mp = new MethodPart();
        // The action's numeric code must be non-null here; every caller checks this before
        // queueing.
        mp.setAction(action.getCode().longValue());
        if (currObj != null) mp.addObject(currObj);
        DataPart dp = new DataPart();

        String[] params = action.getParams();
        for (int i = 0; i < params.length; i++) {
            String a = params[i];
            if (params[i].indexOf(".") != -1) {
                a = params[i].substring(0, params[i].indexOf("."));
            }
            BaseControl ctr = getControl(a);
            if (ctr != null) {
                ControlData c = ctr.getControlData();
                c.setData(ctr.getValue());
                dp.addData(c);
            }
        }
        Envelope e = new Envelope();

        if (currObj != null) {
            ResponsePart rp = new ResponsePart();
            rp.setObject(currObj);
            e.setPart("response", rp);
        }
        e.setPart("method", mp);
        e.setPart("data", dp);
        e.setContext(contextActivity);
        // The call fills this same envelope, and the reply is read back from its "response" and
        // "form" parts.
        Connection.execInternal(e);
        return e;
    }

    private void execController(final ActionData action) {
        try {

            // The dialog is shown on the calling (UI) thread before the worker starts; every
            // outcome path calls dismissDialog.
            dialog.show();
            new Thread(new Runnable() {

                @Override
                public void run() {

                    try {
                        final Envelope e = execControllerTask(action);
                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    dismissDialog();
                                    ResponsePart rp = (ResponsePart) e.getPart("response");
                                    // A reply without a response part passes a null object on to
                                    // setForm.
                                    MethodObject retObj = rp != null ? rp.getObject() : null;
                                    Form form = (Form) e.getPart("form");
                                    MainActivity activity = (MainActivity) contextActivity;
                                    // For a closing action the current panel is removed before
                                    // setForm, and setForm is told the form was closed.
                                    if (action.isCloseForm()) activity.removeCurrentPanel();
                                    activity.setForm(form, retObj, action.isCloseForm());
                                } catch (Exception ex) {
                                    showError(ex);
                                }
                            }
                        });
                    } catch (final CommandProcessingException er) {
                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                dismissDialog();
                                // Handlers are looked up by the error code as a decimal string,
                                // e.g. code 12 looks up "12".
                                ExceptionHandler ex = formData.getExceptionHandler(String.valueOf(er.getCode()));

                                if (ex != null) {
                                    if (ex.isShowMessage()) {
                                        // The timer is paused and resumed around the alert. show()
                                        // returns at once, so polling resumes while the alert is
                                        // still on screen.
                                        setTimerState(false);
                                        ((MainActivity) contextActivity).intent_scanner_disable();
                                        AlertDialog.Builder b = new AlertDialog.Builder(contextActivity);
                                        b.setMessage(er.getMessage()).setTitle("Внимание!");
                                        Dialog dialog = b.create();
                                        dialog.setOnCancelListener(new DialogCancelListener(contextActivity));
                                        playBeep(R.raw.chord);
                                        dialog.show();
                                        setTimerState(true);
                                    }
                                    // The handler's follow-up action runs whether or not a message
                                    // was shown.
                                    if (ex.getActionCode() != null) {
                                        execController(ex.getActionCode());
                                    }
                                } else {
                                    // Errors with no registered handler fall back to the generic
                                    // alert.
                                    showError(er);
                                }
                            }
                        });
                    } catch (final Exception e) {
                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                showError(e);
                            }
                        });
                    }

                }
            }).start();

        } catch (Exception e) {
            showError(e);
        }
    }

    /**
     * Pauses the timer and disables the scanner intent until the alert is cancelled; the
     * DialogCancelListener re-enables the scanner.
     */
    private void showError(Exception e) {
        setTimerState(false);
        dismissDialog();
        ((MainActivity) contextActivity).intent_scanner_disable();
        AlertDialog.Builder b = new AlertDialog.Builder(contextActivity);
        b.setMessage(e.getMessage()).setTitle("Внимание!");
        Dialog dialog = b.create();
        dialog.setOnCancelListener(new DialogCancelListener(contextActivity));
        playBeep(R.raw.chord);
        dialog.show();
        setTimerState(true);
    }

    private static Dialog createWaitDialog(Context ctx) {
        LinearLayout ll = new LinearLayout(ctx);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(android.view.Gravity.CENTER_VERTICAL);
        // Padding is 20 dp in pixels; on a 2.0-density screen this gives 40 px.
        int pad = (int) (20 * ctx.getResources().getDisplayMetrics().density);
        ll.setPadding(pad, pad, pad, pad);
        ll.addView(new ProgressBar(ctx));
        TextView tv = new TextView(ctx);
        tv.setText("Wait...");
        tv.setPadding(pad, 0, 0, 0);
        ll.addView(tv);
        Dialog d = new Dialog(ctx);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(ll);
        // Not cancelable, so the back key cannot close it; only dismissDialog does.
        d.setCancelable(false);
        return d;
    }

    /** Тонирует фон кнопки в {@code tint} (MULTIPLY). Drawable мутируется,
     *  чтобы тинт не затронул другие view с общим состоянием фона. */
    private static void tintBackground(View btn, int tint) {
        Drawable bg = btn.getBackground();
        if (bg == null) return;
        Drawable m = bg.mutate();
        m.setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.MULTIPLY));
    }

    private Dialog dialog;

    /**
     * Swallows any exception from dismiss, so a dialog whose window is already gone does not break
     * the reply handling.
     */
    private void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();

        } catch (Exception ex) {
        }
    }

    /**
     * Keys match case-insensitively. Every matching action with a numeric code is queued. After
     * the loop, onAction is called once with the action code of the last matching action; a null
     * action code on that last match means onAction is not called.
     */
    public void execByKey(String key) {
        if (key != null) {
            String actionCode = null;
            for (final ActionData c : controllers.values()) {
                if (c.getKey() != null && c.getKey().equalsIgnoreCase(key)) {
                    if (c.getCode() != null)
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                BasePanel.this.execController(c);
                            }
                        });
                    actionCode = c.getActionCode();
                }
            }
            if (actionCode != null) onAction(actionCode);
        }
    }

    /**
     * Queues every action whose action code equals the button's and whose numeric code is set.
     */
    private void onBtnPressHandler(Object sender, ToolbarClickEventArgs e) {
        for (final ActionData c : controllers.values()) {
            if (c.getActionCode() != null && c.getActionCode().equals(e.getButton().getActionCode()) && c.getCode() != null)
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        BasePanel.this.execController(c);
                    }
                });
        }
        // onAction receives the button's action code even when a request was also queued for it.
        if (e.getButton().getActionCode() != null) {
            onAction(e.getButton().getActionCode());
        }
    }

    public Runnable getTimerHandler() {
        return timerHandler;
    }

    /**
     * Встраивает готовый контрол в форму: помещает его view в
     * {@link #linearLayout} (если контрол не hidden и не выводится в ActionBar)
     * и регистрирует по коду.
     */
    private void addControl(BaseControl control) {
        if (!control.getControlData().isHidden()) {
            boolean showInTitle = control.getControlData().isShowInActionBarTitle() || control.getControlData().isShowInActionBarSubTitle();
            if (!showInTitle || !mainActivity.isUseActionBar()) {
                linearLayout.addView(control);
            }
        }
        // Hidden and title-bar controls are still registered, so their values can be sent as
        // request parameters and receive barcodes.
        controls.put(control.getCode(), control);
    }

    /**
     * Создаёт контрол по типу дескриптора, вешает обработчики ввода и
     * добавляет его в форму. Неизвестный тип выводится меткой "тип/данные".
     */
    public void addControl(final ControlData cd) {
        if ("string".equals(cd.getType())) {
            TextControl tc = new TextControl(contextActivity, cd);
            // Text and number inputs both get the Done handler, so pressing Done submits that
            // field's submit code.
            attachDoneHandler((EditText) tc.getControl(), tc.getControlData());
            // The title text is taken once, at creation; later edits to the control do not update
            // it.
            if (tc.getControlData().isShowInActionBarTitle()) {
                showInActionBarTitle = tc.getValue();
            } else if (tc.getControlData().isShowInActionBarSubTitle()) {
                showInActionBarSubtitle = tc.getValue();
            }
            addControl(tc);
        } else if ("number".equals(cd.getType())) {
            NumControl m = new NumControl(contextActivity, cd);
            attachDoneHandler((NumberBox) m.getControl(), m.getControlData());
            addControl(m);
        } else if ("LabelControl".equals(cd.getType())) {
            LabelControl lc = new LabelControl(contextActivity, cd);
            if (lc.getControlData().isShowInActionBarTitle()) {
                showInActionBarTitle = lc.getValue();
            } else if (lc.getControlData().isShowInActionBarSubTitle()) {
                showInActionBarSubtitle = lc.getValue();
            }
            addControl(lc);
        } else if ("struct".equals(cd.getType())) {
            addControl(new ListControl(contextActivity, cd));
        } else if ("date".equals(cd.getType())) {
            addControl(new DateControl(contextActivity, cd));
        } else if ("button".equals(cd.getType())) {
            final ButtonControl bc = new ButtonControl(contextActivity, cd);
            // The button runs its submit code only when one is set; otherwise the click does
            // nothing.
            bc.getControl().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bc.getControlData().getSubmitCode() != null) {
                        execController(bc.getControlData().getSubmitCode());
                    }
                }
            });
            addControl(bc);

        } else if ("graphic".equals(cd.getType())) {
            addControl(new GraphicControl(contextActivity, cd));
        } else if ("container".equals(cd.getType())) {
            addControl(new ContainerControl(contextActivity, cd));
        } else if ("listbox".equals(cd.getType())) {
            addControl(new ScrollLabelControl(contextActivity, cd));
        } else if ("checkbox".equals(cd.getType())) {
            addControl(new CheckBoxControl(contextActivity, cd));
        } else if ("image".equals(cd.getType())) {
            addControl(new ImageControl(contextActivity, cd));
        } else if ("containerlist".equals(cd.getType())) {
            final ListViewControl lv = new ListViewControl(contextActivity, cd);
            ((ListView) lv.getControl()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (cd.getList() != null && cd.getList().size() > 0) {
                            // The click position indexes the descriptor's list directly.
                            // entryValue unwraps the element before it is cast to ListViewData,
                            // and the list view's value is set to that item's id.
                            Object dt = cd.getList().get(position);
                            ListViewData data = (ListViewData) entryValue(dt);
                            lv.setValue(data.getId());
                            if (lv.getControlData().getSubmitCode() != null) {
                                execController(lv.getControlData().getSubmitCode());
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while handling the click is reported as a short toast with
                        // the position, not an alert.
                        Toast.makeText(contextActivity, position + " Ошибка обработки события listView: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            });

            addControl(lv);
        } else {
            // An unknown type is shown as a label whose text is rewritten, e.g. type "foo" with
            // data "x" becomes "foo/x".
            cd.setData(cd.getType() + "/" + cd.getData());
            addControl(new LabelControl(contextActivity, cd));
        }
    }

    /**
     * Обработчик IME_ACTION_DONE для текстовых/числовых полей формы:
     * скрывает клавиатуру и запускает submit-контроллер поля.
     */
    private void attachDoneHandler(final TextView et, final ControlData cd) {
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled; other editor actions return false at once.
                if (actionId != android.view.inputmethod.EditorInfo.IME_ACTION_DONE) return false;
                Activity a = getActivity();
                // Falls back to the constructor context when the fragment is detached, so the
                // keyboard can still be hidden.
                if (a == null && contextActivity instanceof Activity) a = (Activity) contextActivity;
                if (a != null) {
                    InputMethodManager imm = (InputMethodManager) a.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                }
                if (cd.getSubmitCode() != null) {
                    execController(cd.getSubmitCode());
                }
                // Returns false even after handling, so the platform's default Done processing
                // still runs.
                return false;
            }
        });
    }

    /**
     * Tries a Map.Entry value first, then a public getValue() method, then a public field named
     * Value. If none applies, the object itself is returned, e.g. a plain String comes back
     * unchanged.
     */
    private Object entryValue(Object data) {
        if (data instanceof Map.Entry) return ((Map.Entry) data).getValue();
        try {
            return data.getClass().getMethod("getValue").invoke(data);
        } catch (Exception e) {
            try {
                return data.getClass().getField("Value").get(data);
            } catch (Exception e2) {
            }
        }
        return data;
    }

    /**
     * Returns null when no control was registered under that code.
     */
    protected BaseControl getControl(String name) {
        return controls.get(name);
    }

    /**
     * Hidden controls were never added to a view, so only visible ones are detached. Registered
     * actions and the toolbar are left as they are.
     */
    protected void clear() {
        for (BaseControl ctrl : new ArrayList<BaseControl>(controls.values())) {
            if (!ctrl.getControlData().isHidden()) {
                android.view.ViewParent parent = ctrl.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(ctrl);
                }
            }
        }
        controls.clear();
    }

    /**
     * Focus goes to the first visible control in form order whose setFocus returns true; if none
     * accepts, nothing gets focus.
     */
    public void setUserFocus() {
        for (BaseControl ctrl : controls.values()) {
            if (ctrl.getControlData().isHidden()) continue;
            if (ctrl.setFocus()) break;
        }


    }

    /**
     * Keyed by action code rather than numeric code, so a later registration with the same action
     * code replaces the earlier one.
     */
    public void registerAction(ActionData d) {
        controllers.put(d.getActionCode(), d);
    }

    protected void addAction(ActionData d) {
        // An action without a numeric code gets button ID 0.
        long code = d.getCode() != null ? d.getCode().longValue() : 0;
        ToolbarBtn btn = (ToolbarBtn) LayoutInflater.from(contextActivity)
                .inflate(R.layout.toolbarbtn_template, null);
        btn.setFocusable(false);
        btn.setText(d.getLabel());
        btn.setActionID(code);
        btn.setActionCode(d.getActionCode());
        if (d.getFontSize() > 0) btn.setTextSize(d.getFontSize());
        if (d.getFontColor() != null && d.getFontColor().length() > 0) {
            try {
                // A color string that Color.parseColor rejects leaves the default text color.
                btn.setTextColor(Color.parseColor(d.getFontColor()));
            } catch (Exception e) {
            }
        }
        // The font style is used as a Typeface style constant; 0 or less keeps the inflated style.
        if (d.getFontStyle() > 0) btn.setTypeface(null, d.getFontStyle());

        try {
            if (d.getBackGroundColor() != null && d.getBackGroundColor().length() > 0) {
                // фон кнопки тонируется backGroundColor через color-filter
                tintBackground(btn, Color.parseColor(d.getBackGroundColor()));
            } else
                tintBackground(btn, Color.parseColor("lightgray"));
        } catch (Exception e) {
        }

        actions.getButtons().add(btn);
    }

    /**
     * Controls are tried in form order. The first one that accepts the code, is editable or marked
     * except-barcode, and has a submit code runs it and ends the loop. Other accepting controls
     * only mark the code as processed, so several can receive it. If no control accepts it, the
     * error chord plays.
     */
    public void setBarCode(BarCodeData barCodeData) {
        boolean processed = false;
        for (BaseControl ctrl : controls.values()) {
            if (!ctrl.setBarCode(barCodeData)) continue;
            if ((!ctrl.getControlData().isReadOnly() || ctrl.getControlData().isExceptBarcode())
                    && ctrl.getControlData().getSubmitCode() != null) {
                processed = true;
                execController(ctrl.getControlData().getSubmitCode());
                break;
            }
            processed = true;
        }
        if (!processed) playBeep(R.raw.chord);

    }

    /**
     * True when any control, hidden ones included, lists at least one barcode type.
     */
    public boolean isScannerNeed() {
        for (BaseControl ctrl : controls.values()) {
            if (ctrl.getControlData().getBarTypes() != null && ctrl.getControlData().getBarTypes().size() > 0) return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment rebuilt by the system through the default constructor has no formData, so
        // everything below is skipped.
        if (formData != null) {
            if (getActivity() != null && getActivity().getActionBar() != null) {
                getActivity().getActionBar().setSubtitle(formData.getLabel());
                getActivity().getActionBar().setTitle("AZ.WMS");
            }

            // Кнопки действий создаются только при первом создании панели.
            if (savedInstanceState == null && !bInitialized) {
                for (ActionData data : controllers.values()) {
                    if (data.isHidden()) continue;
                    addAction(data);
                }
                actions.setMaxRows(2);
                actions.showToolbar(contextActivity);
                bottom_layout.addView(actions);
                bottom_layout.setVisibility(showActions ? LinearLayout.VISIBLE : LinearLayout.GONE);
                // The scroll area's bottom margin grows with the toolbar: 120 px for two rows, 70
                // px for one, 5 px when actions are hidden.
                if (showActions) {
                    if (actions.getTwoRows()) {
                        blpScroll.bottomMargin = 120;
                    } else {
                        blpScroll.bottomMargin = 70;
                    }
                } else {
                    blpScroll.bottomMargin = 5;
                }
                bInitialized = true;
                // установим фокус на первый доступный контрол
                setUserFocus();
            }
            // Подстановка showInActionBar* заголовков в ActionBar.
            if (mainActivity != null && mainActivity.isUseActionBar() && getActivity() != null && getActivity().getActionBar() != null) {
                if (showInActionBarTitle != null)
                    getActivity().getActionBar().setTitle(showInActionBarTitle);
                if (showInActionBarSubtitle != null)
                    getActivity().getActionBar().setSubtitle(showInActionBarSubtitle);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the layout built in the constructor; a panel made with the default constructor
        // returns null.
        return root_layout;
    }


    /**
     * The scroll view holds the vertical control list. The bottom bar is aligned to the parent's
     * bottom, and the scroll view's bottom margin is what keeps the two apart.
     */
    public void createLayout() {
        root_layout = new RelativeLayout(contextActivity);

        linearLayout = new LinearLayout(contextActivity);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        blpScroll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Starts at the one-row margin; onCreate recalculates it once the toolbar is built.
        blpScroll.bottomMargin = 70;
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setFocusable(false);
        ScrollView sv = new ScrollView(contextActivity);
        sv.setFocusable(false);
        sv.addView(linearLayout, llParams);
        root_layout.addView(sv, blpScroll);
        bottom_layout = new LinearLayout(contextActivity);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        root_layout.addView(bottom_layout, p);
    }

    /**
     * Launcher zxing-ScanContract: результат сканирования приходит как
     * {@link ScanIntentResult} с разобранными {@code contents} и {@code formatName}.
     */
    private final ActivityResultLauncher<ScanOptions> scanLauncher =
            registerForActivityResult(new ScanContract(), new ActivityResultCallback<ScanIntentResult>() {
                @Override
                public void onActivityResult(ScanIntentResult result) {
                    // A cancelled scan returns null contents and is ignored.
                    if (result.getContents() == null) return;
                    try {
                        BarCodeType type = mapBarCodeType(result.getFormatName());
                        setBarCode(new BarCodeData(result.getContents(), type));
                    } catch (Exception e) {
                        // Conversion or handling errors are shown directly in an alert, without
                        // touching the timer or scanner state.
                        new AlertDialog.Builder(contextActivity).setMessage(e.getMessage()).setTitle("Внимание!").create().show();
                    }
                }
            });

    /**
     * Each scan result arrives later through scanLauncher and then goes to setBarCode.
     */
    public void doScan() {
        // launcher можно запускать только у фрагмента, прикреплённого к активити
        if (!isAdded()) return;
        scanLauncher.launch(new ScanOptions());
    }

    /** Сопоставляет строковое имя формата ZXing с {@link BarCodeType};
     *  неизвестное имя → {@link BarCodeType#ANY}. */
    private BarCodeType mapBarCodeType(String zxingFormatName) {
        // A name such as "QR_CODE" is tried as is, then as "QRCODE". "ITF" maps to I2OF5 only when
        // neither form matches, and any other unmatched name gives ANY.
        if (zxingFormatName == null) return BarCodeType.ANY;
        try {
            return BarCodeType.valueOf(zxingFormatName);
        } catch (IllegalArgumentException e) {
            // Попытка по приведению к нашим именам (без подчёркиваний, ITF → I2OF5).
            try {
                return BarCodeType.valueOf(zxingFormatName.replace("_", ""));
            } catch (IllegalArgumentException ignored) {
                if ("ITF".equals(zxingFormatName)) return BarCodeType.I2OF5;
                return BarCodeType.ANY;
            }
        }
    }

    /** {@link Runnable#run()} на UI-треде: через {@code getActivity()} когда фрагмент
     *  attached, через {@code contextActivity} (кастованный в {@link Activity}) как
     *  fallback. */
    private void runOnUi(Runnable r) {
        // If the fragment is detached and the context is not an Activity, the runnable is dropped
        // without running.
        Activity a = getActivity();
        if (a == null && contextActivity instanceof Activity) a = (Activity) contextActivity;
        if (a != null) a.runOnUiThread(r);
    }


    /**
     * Empty hook for subclasses; it receives the action codes of toolbar buttons and matched keys.
     */
    protected void onAction(String code) {

    }
}
