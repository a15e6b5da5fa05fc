/*
 * Drives MainActivity under Robolectric through its device inputs: the scanner broadcast, a paired
 * Bluetooth SPP device, the camera scanner, photo capture, the settings screen and the About
 * dialog. Each test gets an activity (built directly or through the Terminal helpers), feeds input
 * through the Android shadows, and lets queued work run with Screen.settle or Screen.waitUntil.
 * Only then does it check the panel's controls, the shown texts, toasts, the server stub's request
 * log or the sounds. The sounds setup runs before every test and collects each MediaPlayer shadow
 * the app creates, and played() searches that list. SppDevice is registered for the whole class,
 * so the test can reach the socket the app opens.
 */
package ru.az.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import az.terminal.R;

/** Jobs 10 to 14 and 16: scanner broadcast, Bluetooth, camera scan, photos, settings screen, About. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DevicesTest.SppDevice.class)
public class DevicesTest {

    /** Hands the test the socket that the app opens to the paired device. */
    @Implements(BluetoothDevice.class)
    public static class SppDevice extends ShadowBluetoothDevice {
        /**
         * Static because Robolectric, not the test, creates the shadow instance;
         * bluetoothScannerFeedsTheTopPanel polls this field until it holds a connected socket.
         */
        static BluetoothSocket socket;

        /**
         * The app's call for an insecure socket is routed to the shadow's ordinary RFCOMM socket
         * creation. The result is stored before it is returned, so the test writes into the same
         * socket's input stream that the app reads.
         */
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return socket = createRfcommSocketToServiceRecord(uuid);
        }
    }

    /**
     * Filled by the create listener set in sounds(), one entry per MediaPlayer the app creates
     * during the test, in creation order.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void sounds() {
        // Every data source reports a 100 ms duration and no preparation delay, so the app's
        // players can be prepared and started under the shadow rather than failing on unknown
        // media.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Without this listener the test would have no handle on the players the app creates, and
        // played() would always be false.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
    }

    /**
     * True when any collected player was loaded from the given raw resource and is STARTED or
     * PLAYBACK_COMPLETED. Accepting both states keeps the check independent of whether the 100 ms
     * playback has already ended.
     */
    private boolean played(int sound) {
        return players.stream().anyMatch(p -> p.getSourceResId() == sound && (p.getState() == ShadowMediaPlayer.State.STARTED
                || p.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED));
    }

    @Test
    public void broadcastScannerFillsTheMatchingControlAndSubmitsIt() {
        // The first scan carries the code as UTF-8 bytes and the second as a String, so both forms
        // of the barcode_string extra are covered; "Q1500" lands in QTY.
        MainActivity activity = Terminal.receipt();
        activity.sendBroadcast(new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", "Q1500".getBytes(StandardCharsets.UTF_8)));
        Screen.settle();
        // QTY has no submit code; unfocused, it shows the value grouped
        assertEquals("1500", activity.getCurrentPanel().getControl("QTY").getValue());

        activity.sendBroadcast(new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", "D12\u001d34"));
        Screen.settle();
        assertTrue(Screen.texts(activity).toString(), Screen.texts(activity).contains("Документ 12<GS>34: строк 0, итого 0"));

        // The request count is taken before the unmatched scan: "X999" fits no control, so the
        // chord sound plays and the log must not grow.
        int requests = Terminal.stub().log().size();
        activity.sendBroadcast(new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", "X999"));
        Screen.settle();
        assertTrue(played(R.raw.chord));
        assertEquals(requests, Terminal.stub().log().size());
    }

    @Test
    public void bluetoothScannerFeedsTheTopPanel() throws Exception {
        // BlueTooth is switched on in the live settings and BLUETOOTH_CONNECT is granted before
        // the activity starts; with no bonded device yet, startup ends in the "SPP device not
        // found." toast.
        SettingsDraft.live(RuntimeEnvironment.getApplication()).edit().putBoolean("BlueTooth", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter.getDefaultAdapter().enable();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        // The toast is polled for rather than read right after setup.
        Screen.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("SPP device not found.", ShadowToast.getTextOfLatestToast());

        // Bonding one device and cycling pause and resume makes the app search again, and this
        // time it opens its socket through SppDevice.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
        main.pause().resume();
        // Once the socket is connected, "20petrova" and a newline are written into the socket's
        // input feeder; the user control ends up holding "petrova", the same as for the broadcast
        // scan in the settings test.
        Screen.waitUntil(() -> SppDevice.socket != null && SppDevice.socket.isConnected());
        ((ShadowBluetoothSocket) org.robolectric.shadow.api.Shadow.extract(SppDevice.socket)).getInputStreamFeeder()
                .write("20petrova\n".getBytes(StandardCharsets.UTF_8));
        Screen.waitUntil(() -> "petrova".equals(activity.getCurrentPanel().getControl("user").getValue()));
        assertEquals("petrova", activity.getCurrentPanel().getControl("user").getValue());
        // An accepted scan plays the beep, where the unmatched broadcast scan played the chord.
        assertTrue(played(R.raw.beep));
    }

    @Test
    public void cameraScanReachesThePanelWithTheMappedType() {
        // With PhotoScanner on, VolumeDown starts the ZXing embedded CaptureActivity for a result.
        // A cancelled result must leave the form as it was, still showing "Итого: 0".
        SettingsDraft.live(RuntimeEnvironment.getApplication()).edit().putBoolean("PhotoScanner", true).commit();
        MainActivity activity = Terminal.receipt();
        Screen.key(activity, "VolumeDown");
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
        Screen.settle();
        assertTrue(Screen.texts(activity).contains("Итого: 0"));

        Screen.key(activity, "VolumeDown");
        scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // SCAN_RESULT and SCAN_RESULT_FORMAT are the extras the capture activity returns; a
        // CODE_128 code starting with D must reach the same control that the broadcast scan
        // reached.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "D4321").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        Screen.settle();
        assertTrue(Screen.texts(activity).toString(), Screen.texts(activity).contains("Документ 4321: строк 0, итого 0"));
    }

    /**
     * NATIVE graphics make Bitmap.compress write real JPEG bytes, which the app must decode and
     * send on as WEBP.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoIsSentAsWebpBase64() throws Exception {
        // Without the camera feature, F11 only shows the "no camera" toast; once
        // FEATURE_CAMERA_ANY is set, it starts ACTION_IMAGE_CAPTURE with an output URI from the
        // app's FileProvider.
        MainActivity activity = Terminal.mainMenu();
        Screen.click(activity, "Фото");
        Screen.key(activity, "F11");
        assertEquals("Камера не обнаружена.", ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Screen.key(activity, "F11");
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        android.net.Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("az.terminal.fileprovider", uri.getAuthority());
        // The test plays the camera's part: it resolves the URI's last segment in the app's
        // external Pictures directory and writes a 1200×1600 blue JPEG there before returning
        // RESULT_OK.
        File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment());
        Bitmap picture = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Screen.settle();
        // The byte count is matched with \d+ rather than fixed; the text must name WEBP and shot
        // number 1, and the photo file must be deleted once it has been sent.
        String info = Screen.texts(activity).get(0);
        assertTrue(info, info.matches("Получено \\d+ байт, формат WEBP, снимок №1 \\(новый\\)"));
        assertFalse(photo.exists());
    }

    @Test
    public void settingsScreenEditsADraftThatApplyWrites() {
        // The settings menu item starts PrefActivity, and the test builds that activity from the
        // very intent that was started.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        shadowOf(activity).clickMenuItem(R.id.id_settings);
        Intent open = shadowOf(activity).getNextStartedActivity();
        PrefActivity prefs = Robolectric.buildActivity(PrefActivity.class, open).setup().get();
        PrefFragment screen = (PrefFragment) prefs.getSupportFragmentManager().findFragmentById(R.id.pref_container);
        ListPreference profile = screen.findPreference("ScanIntentProfile");
        EditTextPreference action = screen.findPreference("ScanIntentAction");
        EditTextPreference extra = screen.findPreference("ScanIntentExtra");
        // The profile list and the two text fields are linked. Choosing "newland" fills in its
        // action and extra. Changing the action to "android.intent.action.SCANRESULT" matches no
        // profile, so the profile becomes null. Then setting the extra to "value" makes the pair
        // match "idata", which is selected again.
        assertEquals("default", profile.getValue());
        profile.setValue("newland");
        assertEquals("nlscan.action.SCANNER_RESULT", action.getText());
        assertEquals("SCAN_BARCODE1", extra.getText());
        action.setText("android.intent.action.SCANRESULT");
        assertNull(profile.getValue());
        extra.setText("value");
        assertEquals("idata", profile.getValue());
        ((EditTextPreference) screen.findPreference("Name")).setText("Склад 3");
        ((EditTextPreference) screen.findPreference("LoginString")).setText("http://127.0.0.1:1/WMS/login");
        ((CheckBoxPreference) screen.findPreference("HideStatusBar")).setChecked(true);
        // All edits so far went to the draft: live has no Name until Apply, which finishes
        // PrefActivity and writes the draft into the live preferences.
        SharedPreferences live = SettingsDraft.live(activity);
        assertFalse(live.contains("Name"));
        prefs.findViewById(R.id.pref_apply).performClick();
        assertTrue(prefs.isFinishing());
        assertEquals("android.intent.action.SCANRESULT", live.getString("ScanIntentAction", null));
        assertTrue(live.getBoolean("HideStatusBar", false));

        // Pausing and resuming makes the main activity read the live settings again: the status
        // bar is hidden, the new Name is shown, the servers control holds the new URL, and
        // broadcasts with the new action and extra are received.
        main.pause().resume();
        Screen.settle();
        assertFalse(androidx.core.view.ViewCompat.getRootWindowInsets(activity.getWindow().getDecorView())
                .isVisible(androidx.core.view.WindowInsetsCompat.Type.statusBars()));
        assertTrue(Screen.texts(activity).contains("Склад 3"));
        assertEquals("http://127.0.0.1:1/WMS/login", activity.getCurrentPanel().getControl("servers").getValue());
        activity.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", "20petrova"));
        Screen.settle();
        assertEquals("petrova", activity.getCurrentPanel().getControl("user").getValue());

        // A second session that ends with Cancel must leave the live Name at "Склад 3".
        shadowOf(activity).clickMenuItem(R.id.id_settings);
        prefs = Robolectric.buildActivity(PrefActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        screen = (PrefFragment) prefs.getSupportFragmentManager().findFragmentById(R.id.pref_container);
        ((EditTextPreference) screen.findPreference("Name")).setText("Склад 4");
        prefs.findViewById(R.id.pref_cancel).performClick();
        assertTrue(prefs.isFinishing());
        assertEquals("Склад 3", live.getString("Name", null));
    }

    @Test
    public void aboutShowsNameCompanyVersionAndComponents() {
        // The About dialog lists the app name, the company and the version "1.0 (1)", then a
        // components list that includes AndroidX and ZXing Android Embedded.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.help);
        AlertDialog about = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(about);
        assertEquals("О программе", shadowOf(about).getTitle().toString());
        String text = Screen.texts(about.getWindow().getDecorView()).toString();
        assertTrue(text, text.contains("AZ.WMS\nКомпания: AZ\nВерсия: 1.0 (1)\n\nКомпоненты:\nAndroidX"));
        assertTrue(text, text.contains("ZXing Android Embedded"));
    }
}
