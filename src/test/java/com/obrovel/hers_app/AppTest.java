package com.obrovel.hers_app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as its launcher does, MainActivity behind its PIN, and goes on the way a user
 * goes: buttons, menus, dialogs, list taps and the back key.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String PIN = "4711";

    @Before
    public void freshStart() {
        // The app keeps these in static fields, which outlive one test in the same process.
        MainActivity.passwortChecked = false;
        StandartVar.setMerkRuecksprung(false);
        // Background tasks run at once, so a test sees what they leave.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** First start: the new PIN, typed twice. */
    MainActivity startUnlocked() {
        MainActivity main = start();
        dialogText(R.id.editTextPasswort, PIN);
        click(AlertDialog.BUTTON_POSITIVE);
        dialogText(R.id.editTextPasswort, PIN);
        click(AlertDialog.BUTTON_POSITIVE);
        return main;
    }

    static SharedPreferences store(Activity activity, String name) {
        return activity.getSharedPreferences(name, 0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void dialogText(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    static void click(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    static void tapRow(Activity activity, int position) {
        ListView list = activity.findViewById(android.R.id.list);
        list.performItemClick(null, position, position);
        idle();
    }

    static String row(Activity activity, int position) {
        ListView list = activity.findViewById(android.R.id.list);
        return list.getItemAtPosition(position).toString();
    }

    static int rows(Activity activity) {
        return ((ListView) activity.findViewById(android.R.id.list)).getCount();
    }

    /** The screen that the given one started, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A new woman through the list screen's "Neue Frau" button and its dialog. */
    static void addWoman(Activity list, String name, String vorname, String plz, String ort, String str) {
        click(list, R.id.addBtn);
        dialogText(R.id.editTextDialogName, name);
        dialogText(R.id.editTextDialogVorname, vorname);
        dialogText(R.id.editTextDialogPLZ, plz);
        dialogText(R.id.editTextDialogOrt, ort);
        dialogText(R.id.editTextDialogStr, str);
        click(AlertDialog.BUTTON_POSITIVE);
    }

    /** Taps the list's first woman and confirms the service or consultation dialog for a date and time. */
    static void assignFirst(Activity list, String when) {
        tapRow(list, 0);
        dialogText(R.id.editTextDialogName, when);
        click(AlertDialog.BUTTON_POSITIVE);
    }

    /** Opens a screen from the main screen's button. */
    <T extends Activity> T open(int button, Class<T> screen) {
        MainActivity main = startUnlocked();
        click(main, button);
        return next(main, screen);
    }
}
