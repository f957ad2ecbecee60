/*
 * Covers the main screen: the PIN, which is set and then asked for in a dialog at start; the menu
 * switches for the PIN and for required kilometres; the pending message; deleting all data; web
 * pages; answered phone calls turned into consultations; and where the back key and menus lead.
 * The PIN and both switches are kept in the HERS-APP store. MainActivity.passwortChecked records
 * whether the current run is unlocked, and ending the app through the menu clears it, so the
 * following start() asks again. Calls are simulated by feeding call states to the registered
 * PhoneStateListener, and each step idles the main looper before the checks.
 */
package com.obrovel.hers_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    /**
     * The latest dialog's message, which tells which question it is asking.
     */
    static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    @Test
    public void pinIsSetTwiceThenAskedAtEachStart() {
        MainActivity main = startUnlocked();
        // The PIN is stored as typed under the key PIN, and the unlocked screen opens a screen
        // from button3.
        assertEquals(PIN, store(main, "HERS-APP").getString("PIN", ""));
        click(main, R.id.button3);
        next(main, GebRechActivity.class);

        // Ending through the menu clears the unlocked flag, so the next start asks for the PIN
        // once rather than twice.
        menu(main, R.id.beenden);
        assertFalse(MainActivity.passwortChecked);
        start();
        assertEquals("Bitte Passwort eingeben", message());
        dialogText(R.id.editTextPasswort, PIN);
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(MainActivity.passwortChecked);
    }

    @Test
    public void emptyOrWrongPinIsRefused() {
        MainActivity main = start();
        // Confirming an empty PIN is refused with a toast.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Bitte Passwort eingeben", ShadowToast.getTextOfLatestToast());
        dialogText(R.id.editTextPasswort, PIN);
        click(AlertDialog.BUTTON_POSITIVE);
        // A differing repeat is refused and only the repeat is asked again. The first entry is
        // kept, so the next matching entry stores the PIN.
        dialogText(R.id.editTextPasswort, "1111");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Passwortwiederholung weicht ab, bitte nochmal!", ShadowToast.getTextOfLatestToast());
        assertEquals("Bitte Passwort wiederholen", message());
        dialogText(R.id.editTextPasswort, PIN);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(PIN, store(main, "HERS-APP").getString("PIN", ""));

        menu(main, R.id.beenden);
        // A wrong PIN leaves the dialog asking and the app locked.
        MainActivity locked = start();
        dialogText(R.id.editTextPasswort, "1111");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Passwort falsch, Anwendung neu starten!", ShadowToast.getTextOfLatestToast());
        assertEquals("Bitte Passwort eingeben", message());
        assertFalse(MainActivity.passwortChecked);
        // A locked app opens nothing.
        click(locked, R.id.button3);
        assertEquals("Anwendung gesperrt, bitte neu Starten und Passwort eingeben", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(locked).getNextStartedActivity());
        assertTrue(locked.isFinishing());
    }

    @Test
    public void changingThePinNeedsTheOldOne() {
        MainActivity main = startUnlocked();
        menu(main, R.id.beenden);
        start();
        dialogText(R.id.editTextPasswort, "1111");
        // The PIN dialog's negative button starts a PIN change, which first needs the old PIN.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Passwort falsch, Anwendung neu starten!", ShadowToast.getTextOfLatestToast());

        // Once the old PIN is accepted, the new one is asked twice like a first PIN; it is stored
        // and the app is unlocked.
        dialogText(R.id.editTextPasswort, PIN);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Bitte neues Passwort eingeben", message());
        dialogText(R.id.editTextPasswort, "2222");
        click(AlertDialog.BUTTON_POSITIVE);
        dialogText(R.id.editTextPasswort, "2222");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("2222", store(main, "HERS-APP").getString("PIN", ""));
        assertTrue(MainActivity.passwortChecked);
    }

    @Test
    public void menuSwitchesThePinAndTheKilometreCheckOffAndOn() {
        MainActivity main = startUnlocked();
        // The kilometre switch writes N to KilometerMuss, and switching it back leaves the key
        // reading as empty.
        menu(main, R.id.kilometer);
        assertEquals("Kilometer nicht mehr Pflicht", ShadowToast.getTextOfLatestToast());
        assertEquals("N", store(main, "HERS-APP").getString("KilometerMuss", ""));
        menu(main, R.id.kilometer);
        assertEquals("Kilometer wieder Pflicht", ShadowToast.getTextOfLatestToast());
        assertEquals("", store(main, "HERS-APP").getString("KilometerMuss", ""));

        // With the PIN switched off, the next start unlocks without a dialog.
        menu(main, R.id.password);
        assertEquals("Password nicht mehr einzugeben", ShadowToast.getTextOfLatestToast());
        menu(main, R.id.beenden);
        start();
        assertTrue("no PIN asked", MainActivity.passwortChecked);

        // This start is already unlocked, so the menu can switch the PIN back on; after ending,
        // the following start asks again.
        main = start();
        menu(main, R.id.password);
        assertEquals("Password wieder Pflicht", ShadowToast.getTextOfLatestToast());
        menu(main, R.id.beenden);
        start();
        assertFalse(MainActivity.passwortChecked);
        assertEquals("Bitte Passwort eingeben", message());
    }

    @Test
    public void pendingMessageIsShownOnceAtTheNextTap() {
        MainActivity main = startUnlocked();
        // A message stored through SpeicherHaendling in HERS-APP is shown on its own screen at the
        // next button tap, in place of the screen that button opens.
        new SpeicherHaendling(store(main, "HERS-APP")).schreibeMeldung("Schreiben erfolgreich");
        click(main, R.id.button3);
        MessageActivity shown = next(main, MessageActivity.class);
        assertEquals("Schreiben erfolgreich", ((android.widget.TextView) shown.findViewById(R.id.textView4)).getText().toString());

        // After coming back, the same button opens its own screen, so the message is shown once.
        click(shown, R.id.button2);
        MainActivity again = next(shown, MainActivity.class);
        click(again, R.id.button3);
        next(again, GebRechActivity.class);
    }

    @Test
    public void deleteAllAsksThenClearsTheRecordedData() {
        MainActivity main = startUnlocked();
        String[] cleared = {"KMSPEICHERN", "NAMESPEICHERN", "HAUSBESUCH", "TELEFON"};
        // Each of the four stores gets an entry, and the address store gets one too, to show which
        // stores are emptied.
        for (String name : cleared) store(main, name).edit().putString("k", "v").commit();
        store(main, "ADRSPEICHERN").edit().putString("kort", "Berlin").commit();

        click(main, R.id.button6);
        // Declining keeps every entry.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Löschen abgebrochen", ShadowToast.getTextOfLatestToast());
        for (String name : cleared) assertEquals(name, "v", store(main, name).getString("k", ""));

        click(main, R.id.button6);
        assertEquals("Wollen Sie wirklich alle erfassten Daten löschen ?", message());
        // Confirming empties the four stores and leaves the address store.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Alle Daten gelöscht", ShadowToast.getTextOfLatestToast());
        for (String name : cleared) assertTrue(name, store(main, name).getAll().isEmpty());
        assertEquals("Berlin", store(main, "ADRSPEICHERN").getString("kort", ""));
    }

    @Test
    public void webPagesOpenInTheBrowser() {
        MainActivity main = startUnlocked();
        // The button and each menu item start one ACTION_VIEW intent for a web page.
        click(main, R.id.button1);
        assertView(main, "http://www.publisher.example/software/Vertrag012018.pdf");
        menu(main, R.id.hersHilfe);
        assertView(main, "http://www.vendor.example/hersapphilfe.html");
        menu(main, R.id.autor);
        assertView(main, "http://www.publisher.example");
        menu(main, R.id.datenSchutz);
        assertView(main, "http://www.vendor.example/datenschutz.html");
    }

    static void assertView(Activity activity, String address) {
        // getNextStartedActivity takes the intent off the queue, so the next call checks the one
        // started after it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(address, intent.getDataString());
    }

    static PhoneStateListener callListener(Activity activity) {
        // The listener registered with the TelephonyManager, read from its Robolectric shadow.
        return shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getListener();
    }

    /** An answered call that ends, as Android reports it to the listener. */
    static void answeredCall(Activity activity, String number) {
        // Ringing carries the caller's number, off-hook marks the call as answered, and idle ends
        // it. Idling the looper then lets the question dialog appear.
        PhoneStateListener listener = callListener(activity);
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, number);
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "");
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, number);
        idle();
    }

    @Test
    public void answeredCallOfAKnownNumberIsRecordedAtOnce() {
        MainActivity main = startUnlocked();
        // A number already linked to a name in TELNAMESPEICHERN is shown by that name in the
        // question, and confirming records a consultation at once.
        new SpeicherHaendling(store(main, "TELNAMESPEICHERN")).schreibeTelName("Muster,Anna", "0301234");
        answeredCall(main, "0301234");
        assertEquals("Anruf als Telefonberatung erfassen ? (Muster,Anna)", message());
        click(AlertDialog.BUTTON_POSITIVE);
        // The key holds the current time, so it is matched by pattern: name, semicolon,
        // day.month.year, then hour:minute.
        String key = store(main, "TELEFON").getAll().keySet().iterator().next();
        assertTrue(key, key.matches("Muster,Anna;\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));
    }

    @Test
    public void answeredCallOfAnUnknownNumberIsAssignedInTheConsultationList() {
        MainActivity main = startUnlocked();
        // An unknown number appears in the question itself. Confirming opens the consultation
        // list; choosing a woman there links the number to her under Tel plus the number and
        // records one consultation.
        new SpeicherHaendling(store(main, "NAMESPEICHERN")).schreibeName("Muster,Anna", "neu");
        answeredCall(main, "0309999");
        assertEquals("Anruf als Telefonberatung erfassen ? (0309999)", message());
        click(AlertDialog.BUTTON_POSITIVE);
        ListeTelActivity list = next(main, ListeTelActivity.class);
        tapRow(list, 0);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Muster,Anna", store(main, "TELNAMESPEICHERN").getString("Tel0309999", ""));
        assertEquals(1, store(main, "TELEFON").getAll().size());
    }

    @Test
    public void callIsDroppedOnCancelAndARingAloneAsksNothing() {
        MainActivity main = startUnlocked();
        AlertDialog pinDialog = dialog();
        PhoneStateListener listener = callListener(main);
        // Ringing followed by idle without off-hook counts as unanswered: the latest dialog is
        // still the PIN dialog, so no question was shown.
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "0309999");
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "0309999");
        idle();
        assertSame(pinDialog, dialog());

        // Cancelling the question after an answered call stores an empty Telefon entry in
        // TELNRSPEICHERN; reading "" instead of the default x proves the key is present. Nothing
        // is recorded and no screen opens.
        answeredCall(main, "0309999");
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("", store(main, "TELNRSPEICHERN").getString("Telefon", "x"));
        assertTrue(store(main, "TELEFON").getAll().isEmpty());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backKeyAndMenusLeadHomeOrEndAndLock() {
        MainActivity main = startUnlocked();
        // Each pair is a screen and the screen its back key must start.
        Class<?>[][] backTo = {
                {ServerActivity.class, MainActivity.class}, {MessageActivity.class, MainActivity.class},
                {GebRechActivity.class, MainActivity.class}, {GrenzenActivity.class, MainActivity.class},
                {FahrtenbuchActivity.class, MainActivity.class}, {ListeKMActivity.class, FahrtenbuchActivity.class},
                {ListeHBActivity.class, FahrtenbuchActivity.class}, {ListeHBLoeschActivity.class, FahrtenbuchActivity.class},
                {TelefonActivity.class, MainActivity.class}, {ListeTelActivity.class, TelefonActivity.class},
                {ListeTelLoeschActivity.class, TelefonActivity.class}, {MapsActivity.class, MainActivity.class},
                {CardActivity.class, MainActivity.class}};
        for (Class<?>[] pair : backTo) {
            // Each screen is built on its own and must start its target and finish on back.
            Activity screen = Robolectric.buildActivity(pair[0].asSubclass(Activity.class)).setup().get();
            back(screen);
            assertEquals(pair[0].getSimpleName(), pair[1].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }

        // Here hauptmenue leads to the main screen, and beenden clears the unlocked flag.
        GrenzenActivity grenzen = Robolectric.buildActivity(GrenzenActivity.class).setup().get();
        menu(grenzen, R.id.hauptmenue);
        assertEquals(MainActivity.class.getName(), shadowOf(grenzen).getNextStartedActivity().getComponent().getClassName());
        menu(grenzen, R.id.beenden);
        assertFalse(MainActivity.passwortChecked);

        // The flag is set again because beenden just cleared it.
        MainActivity.passwortChecked = true;
        // Back on the main screen asks first: declining keeps the screen open, and confirming
        // finishes it and locks the app.
        back(main);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        back(main);
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertFalse(MainActivity.passwortChecked);
    }
}
