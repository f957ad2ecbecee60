/*
 * Checks how women are entered, searched and changed in the name lists, and how home services and
 * phone consultations are recorded for them. Names are kept in NAMESPEICHERN and addresses in
 * ADRSPEICHERN, under the name plus a field suffix. Services go to HAUSBESUCH and consultations to
 * TELEFON, each keyed by strings that the assertions spell out in full.
 */
package com.obrovel.hers_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FrauenTest extends AppTest {

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The women's list from the main menu. */
    ListeHBActivity women() {
        // The namenListe menu item opens the list used to assign home services.
        MainActivity main = startUnlocked();
        menu(main, R.id.namenListe);
        return next(main, ListeHBActivity.class);
    }

    /**
     * The consultation list is behind the phone screen's button2, and the phone screen is reached
     * from the main screen's button5.
     */
    ListeTelActivity consultationList() {
        TelefonActivity telefon = open(R.id.button5, TelefonActivity.class);
        click(telefon, R.id.button2);
        return next(telefon, ListeTelActivity.class);
    }

    @Test
    public void womanIsAddedWithAddressFoundByTheStartOfHerNameAndChanged() {
        ListeHBActivity list = women();
        addWoman(list, "Muster", "Anna", "10117", "Berlin", "Musterweg 1");
        // A new woman is stored as Nachname,Vorname with the value neu. Her row shows the name,
        // then an indented line with PLZ, Ort and street.
        assertEquals("neu", store(list, "NAMESPEICHERN").getString("Muster,Anna", ""));
        assertEquals("Muster,Anna\n     10117 Berlin, Musterweg 1", row(list, 0));
        addWoman(list, "Beispiel", "Berta", "", "", "");

        // A lowercase start of her surname finds her and hides the other woman.
        click(list, R.id.suchBtn);
        dialogText(R.id.editTextDialogName, "mus");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, rows(list));
        assertEquals("Muster,Anna\n     10117 Berlin, Musterweg 1", row(list, 0));

        // Change mode makes the next tap open her dialog with the name field disabled. Saving
        // marks the name aendern, writes the new Ort and keeps the PLZ.
        click(list, R.id.adraenddBtn);
        assertEquals("Änderungsmodus aktiviert, Frau antippen", toast());
        tapRow(list, 0);
        assertFalse(dialog().findViewById(R.id.editTextDialogName).isEnabled());
        dialogText(R.id.editTextDialogOrt, "Potsdam");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("aendern", store(list, "NAMESPEICHERN").getString("Muster,Anna", ""));
        assertEquals("Potsdam", store(list, "ADRSPEICHERN").getString("Muster,Annaort", ""));
        assertEquals("10117", store(list, "ADRSPEICHERN").getString("Muster,Annaplz", ""));
    }

    @Test
    public void nameAndFirstNameAreRequiredAndNotTakenTwice() {
        ListeTelActivity list = consultationList();
        // An empty surname and a first name of only a space are both refused, so blank input
        // counts as missing.
        addWoman(list, "", "Anna", "", "", "");
        assertEquals("Bitte Name eingeben", toast());
        addWoman(list, "Muster", " ", "", "", "");
        assertEquals("Bitte Vorname eingeben", toast());
        assertTrue(store(list, "NAMESPEICHERN").getAll().isEmpty());

        // A second entry with the same name is refused and the first address stays.
        addWoman(list, "Muster", "Anna", "10117", "Berlin", "Musterweg 1");
        addWoman(list, "Muster", "Anna", "20095", "Hamburg", "");
        assertEquals("Name bereits vorhanden", toast());
        assertEquals("Berlin", store(list, "ADRSPEICHERN").getString("Muster,Annaort", ""));

        // Searching with nothing typed is refused with the same message as adding without a name.
        click(list, R.id.suchBtn);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Bitte Name eingeben", toast());
    }

    @Test
    public void serviceIsRecordedWithDateKindPhaseAndTravelAllowance() {
        ListeHBActivity list = women();
        addWoman(list, "Muster", "Anna", "10117", "Berlin", "Musterweg 1");
        tapRow(list, 0);
        // The service dialog names the woman. The typed time without leading zeros is stored
        // zero-padded, and the two radio buttons and the unchecked box choose the kind, the phase
        // and no travel allowance.
        assertEquals("Frau Muster,Anna Leistung zuordnen ?", shadowOf(dialog()).getMessage().toString());
        dialogText(R.id.editTextDialogName, "5.3.2026 9:05");
        ((RadioButton) dialog().findViewById(R.id.radio4)).setChecked(true);
        ((RadioButton) dialog().findViewById(R.id.radio3)).setChecked(true);
        ((CheckBox) dialog().findViewById(R.id.checkBox1)).setChecked(false);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Frau Muster,Anna Berat am 05.03.2026 09:05 zugeordnet", toast());
        // The whole record is the HAUSBESUCH key: name, date with time, kind, phase and allowance,
        // joined by semicolons.
        assertTrue(store(list, "HAUSBESUCH").contains("Muster,Anna;05.03.2026 09:05;Berat;Ende;kein Wegegeld"));

        tapRow(list, 0);
        // The neutral button lists her recorded services without the name, each ending in a
        // newline.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("05.03.2026 09:05;Berat;Ende;kein Wegegeld\n", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void phoneConsultationIsRecordedListedByDayAndDeleted() {
        ListeTelActivity list = consultationList();
        addWoman(list, "Muster", "Anna", "10117", "Berlin", "Musterweg 1");
        assignFirst(list, "05.03.2026 10:30");
        assertEquals("Frau Muster,Anna telefonische Beratung am 05.03.2026 10:30 zugeordnet", toast());
        // Tapping her again lists her earlier consultations before asking. The negative button
        // adds nothing, so TELEFON keeps one entry.
        tapRow(list, 0);
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("bisherige telefonische Beratungen:\n05.03.2026 10:30\n"));
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, store(list, "TELEFON").getAll().size());

        back(list);
        TelefonActivity telefon = next(list, TelefonActivity.class);
        click(telefon, R.id.button3);
        ListeTelLoeschActivity byDay = next(telefon, ListeTelLoeschActivity.class);
        // The deletion list shows a header for each day and each consultation below it; deleting
        // the only consultation also removes its header.
        assertEquals(2, rows(byDay));
        assertEquals("**** 05.03.2026 ****", row(byDay, 0));
        assertEquals("Muster,Anna;05.03.2026 10:30", row(byDay, 1));
        tapRow(byDay, 1);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, rows(byDay));
        assertTrue(store(list, "TELEFON").getAll().isEmpty());
    }

    @Test
    public void serviceOrConsultationWithoutACorrectDateIsRefused() {
        ListeHBActivity list = women();
        addWoman(list, "Muster", "Anna", "", "", "");
        tapRow(list, 0);
        // An empty date is refused before any parsing. Text that does not parse shows the parse
        // exception's message, and cancelling records nothing.
        dialogText(R.id.editTextDialogName, "");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Bitte Datum/Zeit eingeben", toast());
        dialogText(R.id.editTextDialogName, "morgen");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Unparseable date: \"morgen\"", toast());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Keine Leistung erfasst", toast());
        assertTrue(store(list, "HAUSBESUCH").getAll().isEmpty());

        menu(list, R.id.hauptmenue);
        MainActivity main = next(list, MainActivity.class);
        click(main, R.id.button5);
        TelefonActivity telefon = next(main, TelefonActivity.class);
        click(telefon, R.id.button2);
        ListeTelActivity tel = next(telefon, ListeTelActivity.class);
        tapRow(tel, 0);
        // The consultation dialog refuses a blank date, and a date without year and time, the same
        // way the service dialog does.
        dialogText(R.id.editTextDialogName, " ");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Bitte Datum/Zeit eingeben", toast());
        dialogText(R.id.editTextDialogName, "5.3.");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Unparseable date: \"5.3.\"", toast());
        assertTrue(store(list, "TELEFON").getAll().isEmpty());
    }

    @Test
    public void routePlannerOpensAMapForTheWomansAddress() {
        // Tapping a woman in the route planner starts an ACTION_VIEW whose map query is built from
        // street, PLZ and Ort.
        MapsActivity maps = open(R.id.button7, MapsActivity.class);
        addWoman(maps, "Muster", "Anna", "10117", "Berlin", "Musterweg 1");
        tapRow(maps, 0);
        MainActivityTest.assertView(maps, "https://maps.google.de/maps?q=Musterweg 1,+10117+Berlin,+Germany&z=12");

        // After her PLZ and Ort are changed in change mode, the query uses the stored new values
        // and keeps the street.
        click(maps, R.id.adraenddBtn);
        tapRow(maps, 1);
        dialogText(R.id.editTextDialogPLZ, "14467");
        dialogText(R.id.editTextDialogOrt, "Potsdam");
        click(AlertDialog.BUTTON_POSITIVE);
        tapRow(maps, 0);
        MainActivityTest.assertView(maps, "https://maps.google.de/maps?q=Musterweg 1,+14467+Potsdam,+Germany&z=12");
    }
}
