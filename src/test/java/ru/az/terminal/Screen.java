package ru.az.terminal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Test and start helper: lets the app's threads finish and reads what the screen shows. */
final class Screen {
    private Screen() {
    }

    /** Runs the main looper until requests sent on background threads have come back. */
    static void settle() {
        int[] quiet = {0}; // checks in a row with none of the app's request threads alive
        waitUntil(() -> {
            boolean busy = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.isAlive() && !t.isDaemon() && t.getName().startsWith("Thread-"));
            quiet[0] = busy ? 0 : quiet[0] + 1;
            return quiet[0] > 3;
        });
    }

    /** Runs the main looper while the app's timer or Bluetooth threads work, until the condition holds. */
    static void waitUntil(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The texts of the visible views on the activity's window, in layout order. */
    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /** The message of the alert on screen, or null. */
    static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
    }

    /** The user types text into the field of the form control with that code. */
    static void type(MainActivity activity, String code, String text) {
        EditText field = (EditText) activity.getCurrentPanel().getControl(code).getControl();
        field.requestFocus();
        field.setText(text);
    }

    /** The user presses and lets go of a key: F1..F12, Return or VolumeDown. */
    static void key(MainActivity activity, String name) {
        int key = name.equals("Return") ? KeyEvent.KEYCODE_ENTER : name.equals("VolumeDown")
                ? KeyEvent.KEYCODE_VOLUME_DOWN : KeyEvent.KEYCODE_F1 + Integer.parseInt(name.substring(1)) - 1;
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        settle();
    }

    /** The user taps the view that shows this text. */
    static void click(Activity activity, String text) {
        View v = find(activity, text);
        if (v == null) throw new AssertionError("nothing shows " + text + ": " + texts(activity));
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.getParent() instanceof AdapterView) { // a row of a list: the list takes the tap
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int position = list.getPositionForView(c);
                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                break;
            }
            if (c.performClick()) break;
        }
        settle();
    }

    static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
