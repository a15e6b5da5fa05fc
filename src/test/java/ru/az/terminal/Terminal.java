package ru.az.terminal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;

import wms.WmsStub;

/** Test helper: the stand-in WMS server on a free port, and the app started and logged in to it. */
final class Terminal {
    private static WmsStub stub;

    private Terminal() {
    }

    static synchronized WmsStub stub() {
        if (stub == null) {
            try {
                stub = new WmsStub(0, Paths.get("stubs/wms/data"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return stub;
    }

    /** Starts MainActivity as the launcher does, with the login form's server set to the stub. */
    static MainActivity start() {
        SettingsDraft.live(RuntimeEnvironment.getApplication()).edit()
                .putString("LoginString", "http://127.0.0.1:" + stub().port() + "/WMS/login").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.settle();
        return activity;
    }

    static MainActivity login(String user, String password) {
        MainActivity activity = start();
        Screen.type(activity, "user", user);
        Screen.type(activity, "password", password);
        Screen.key(activity, "Return");
        return activity;
    }

    /** Logged in as ivanov, on the main menu. */
    static MainActivity mainMenu() {
        return login("ivanov", "1234");
    }

    /** A new receipt form, the stand-in's form with every control type. */
    static MainActivity receipt() {
        MainActivity activity = mainMenu();
        Screen.click(activity, "Приёмка");
        return activity;
    }
}
