package ru.az.terminal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: does the host's part for the app, as the launcher does. It points the LoginString
 * setting at -Dwms.url when given, starts MainActivity, then plays the user's input from -Dsteps
 * ("|"-separated: type:CODE=TEXT into a form field, key:F10 / key:Return / key:VolumeDown, click:TEXT
 * on a view showing that text, scan:CODE as the scanner's broadcast). After the start and each step
 * it prints the texts shown (and any alert) and saves the screen as target/screen-N.png.
 * Run: mvn test -Dtest=Launch [-Dwms.url=...] [-Dsteps=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        String url = System.getProperty("wms.url");
        if (url != null && !url.isEmpty())
            SettingsDraft.live(RuntimeEnvironment.getApplication()).edit().putString("LoginString", url).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.settle();
        show(activity, 0, "start");
        String steps = System.getProperty("steps", "");
        int n = 0;
        for (String step : steps.split("\\|")) {
            if (step.isEmpty()) continue;
            String arg = step.substring(step.indexOf(':') + 1);
            if (step.startsWith("type:")) {
                String code = arg.substring(0, arg.indexOf('='));
                Screen.type(activity, code, arg.substring(code.length() + 1));
            } else if (step.startsWith("key:")) {
                Screen.key(activity, arg);
            } else if (step.startsWith("click:")) {
                Screen.click(activity, arg);
            } else if (step.startsWith("scan:")) {
                activity.sendBroadcast(new Intent(activity.getScanBroadcastAction()).putExtra(activity.getScanBroadcastExtra(), arg));
            }
            Screen.settle();
            show(activity, ++n, step);
        }
    }

    private static void show(MainActivity activity, int n, String step) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File png = new File("target/screen-" + n + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + step + " -> " + png);
        System.out.println("   title: " + activity.getActionBar().getTitle() + " / " + activity.getActionBar().getSubtitle());
        System.out.println("   shown: " + Screen.texts(activity));
        if (Screen.alert() != null) System.out.println("   alert: " + Screen.alert());
    }
}
