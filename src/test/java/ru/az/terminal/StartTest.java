/*
 * Tests, under Robolectric, what starting MainActivity leaves in place. The first test starts it
 * as the launcher does and reads the screen for the login form. The second swaps in a recording
 * default uncaught-exception handler before setup and restores the old one afterwards, so that
 * handler swap does not leak into other tests.
 */
package ru.az.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheLoginForm() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted to the main looper during setup, so the form's views exist before
        // their texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = Screen.texts(activity);
        assertTrue(texts.toString(), texts.containsAll(List.of("Пароль", "Оператор", "Сервер", "WMS", "Вход", "Отмена")));
        assertEquals("AZ.WMS", activity.getActionBar().getTitle());
        assertTrue(activity.getCurrentPanel() instanceof LoginForm);
    }

    @Test
    public void anUncaughtErrorReachesTheSystemHandlerThatEndsTheApp() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> ended = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> ended.add(e));
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // The handler fetched after setup is whatever the activity left as default, and it
            // must pass the error on to the recorder with a message that begins with the original
            // text and then the exception's string.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("сбой"));
            assertEquals(1, ended.size());
            assertTrue(ended.get(0).getMessage(), ended.get(0).getMessage().startsWith("сбой java.lang.IllegalStateException: сбой"));
        } finally {
            // Without this restore, later tests would keep the recording lambda as the
            // process-wide handler.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
