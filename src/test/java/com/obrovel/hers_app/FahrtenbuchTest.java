/*
 * Exercises the travel log through the screens a user reaches from the main screen's button4. The
 * kilometre list stores one distance per day in KMSPEICHERN. The visit lists group home visits
 * from HAUSBESUCH under day headers that show that day's kilometres. Each test checks both the
 * rows shown and the stored entries.
 */
package com.obrovel.hers_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FahrtenbuchTest extends AppTest {

    /**
     * Fills the day and distance fields of the latest dialog and confirms it; the day goes into
     * the field that holds a surname in the women's dialogs.
     */
    static void kmDialog(String day, String km) {
        dialogText(R.id.editTextDialogName, day);
        dialogText(R.id.editTextDialogVorname, km);
        click(AlertDialog.BUTTON_POSITIVE);
    }

    static String dialogText(int id) {
        return ((EditText) dialog().findViewById(id)).getText().toString();
    }

    /**
     * button1 of the travel-log screen opens the kilometre list.
     */
    ListeKMActivity kmList() {
        FahrtenbuchActivity fahrtenbuch = open(R.id.button4, FahrtenbuchActivity.class);
        click(fahrtenbuch, R.id.button1);
        return next(fahrtenbuch, ListeKMActivity.class);
    }

    /** The home-visit list with one woman in it. */
    ListeHBActivity visitList() {
        // button2 leads to the visit list, where women are added and visits assigned.
        FahrtenbuchActivity fahrtenbuch = open(R.id.button4, FahrtenbuchActivity.class);
        click(fahrtenbuch, R.id.button2);
        ListeHBActivity visits = next(fahrtenbuch, ListeHBActivity.class);
        addWoman(visits, "Muster", "Anna", "10117", "Berlin", "Musterweg 1");
        return visits;
    }

    @Test
    public void kilometresAreAddedAndChangedByDay() {
        ListeKMActivity list = kmList();
        click(list, R.id.addBtn);
        // A day typed without leading zeros is stored zero-padded and keyed by the day, and the
        // decimal comma is stored as a point.
        kmDialog("5.3.2026", "12,5");
        assertEquals(1, rows(list));
        assertEquals("05.03.2026", row(list, 0));
        assertEquals("12.5", store(list, "KMSPEICHERN").getString("05.03.2026", ""));

        // Tapping a day reopens the dialog filled with its stored values. Saving the same day
        // overwrites the entry, so the row count stays at one.
        tapRow(list, 0);
        assertEquals("05.03.2026", dialogText(R.id.editTextDialogName));
        assertEquals("12.5", dialogText(R.id.editTextDialogVorname));
        kmDialog("05.03.2026", "20");
        assertEquals(1, rows(list));
        assertEquals("20", store(list, "KMSPEICHERN").getString("05.03.2026", ""));
    }

    @Test
    public void wrongDayOrDistanceIsRefused() {
        ListeKMActivity list = kmList();
        click(list, R.id.addBtn);
        // A slash-separated day and a word as distance are each refused with a toast, and nothing
        // is stored.
        kmDialog("3/5/2026", "10");
        assertEquals("Datum ist nicht korrekt", ShadowToast.getTextOfLatestToast());
        kmDialog("05.03.2026", "zehn");
        assertEquals("Bitte korrekte Strecke eingeben", ShadowToast.getTextOfLatestToast());
        assertTrue(store(list, "KMSPEICHERN").getAll().isEmpty());
        assertEquals(0, rows(list));
    }

    @Test
    public void visitListShowsDaysWithKilometresAndDeletesATappedVisit() {
        ListeHBActivity visits = visitList();
        // Two visits on different days are assigned with the dialog's default choices, the later
        // day first.
        assignFirst(visits, "05.03.2026 10:30");
        assignFirst(visits, "04.03.2026 09:00");
        back(visits);
        FahrtenbuchActivity fahrtenbuch = next(visits, FahrtenbuchActivity.class);
        click(fahrtenbuch, R.id.button3);
        ListeHBLoeschActivity list = next(fahrtenbuch, ListeHBLoeschActivity.class);
        // Each day gets a header row followed by its visits. Days are sorted ascending even though
        // the later one was entered first. A header without stored kilometres says so.
        assertEquals(4, rows(list));
        assertEquals("**** 04.03.2026 **** (keine Kilometer erfasst) ", row(list, 0));
        assertEquals("Muster,Anna;04.03.2026 09:00;WB;Anf;Wegegeld", row(list, 1));
        assertEquals("**** 05.03.2026 **** (keine Kilometer erfasst) ", row(list, 2));

        // Tapping a header opens the kilometre dialog for that day; saving updates both the header
        // text and KMSPEICHERN.
        tapRow(list, 0);
        assertEquals("04.03.2026", dialogText(R.id.editTextDialogName));
        kmDialog("04.03.2026", "15");
        assertEquals("**** 04.03.2026 **** (15km)", row(list, 0));
        assertEquals("15", store(list, "KMSPEICHERN").getString("04.03.2026", ""));

        // Tapping a visit asks before deleting. The negative button keeps every row; the positive
        // one removes the visit and its now empty day header, so four rows become two.
        tapRow(list, 1);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(4, rows(list));
        tapRow(list, 1);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, rows(list));
        assertEquals("Muster,Anna;05.03.2026 10:30;WB;Anf;Wegegeld", row(list, 1));
        assertEquals(1, store(list, "HAUSBESUCH").getAll().size());
    }

    @Test
    public void visitAddedFromTheVisitListLeadsBackToIt() {
        ListeHBActivity visits = visitList();
        // Back from the visit list starts the travel-log screen.
        back(visits);
        FahrtenbuchActivity fahrtenbuch = next(visits, FahrtenbuchActivity.class);
        // button4 opens the same deletion list, which is empty here because no visit was assigned.
        click(fahrtenbuch, R.id.button4);
        ListeHBLoeschActivity list = next(fahrtenbuch, ListeHBLoeschActivity.class);
        assertEquals(0, rows(list));

        click(list, R.id.addBtn);
        // Adding from the deletion list opens the visit list. Assigning a visit there leads back
        // to the deletion list instead of the travel log, and the return flag is cleared
        // afterwards.
        ListeHBActivity add = next(list, ListeHBActivity.class);
        assignFirst(add, "06.03.2026 08:00");
        list = next(add, ListeHBLoeschActivity.class);
        assertEquals(2, rows(list));
        assertFalse(StandartVar.getMerkRuecksprung());

        // Declining the visit leads back as well.
        click(list, R.id.addBtn);
        add = next(list, ListeHBActivity.class);
        // Cancelling the visit dialog also leads back to the deletion list.
        tapRow(add, 0);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, rows(next(add, ListeHBLoeschActivity.class)));
    }
}
