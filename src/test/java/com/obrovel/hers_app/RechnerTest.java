/*
 * Tests two date calculators by driving their screens: the due-date screen and the limits screen.
 * Each test opens a screen from the main screen, types a date in the form day.month.year into its
 * input field, taps the compute button, and reads back the result and message fields. Refused
 * input sets a message, and the result field keeps whatever it showed before.
 */
package com.obrovel.hers_app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The German locale makes dates and messages appear in the form the assertions expect.
 */
@Config(qualifiers = "de-rDE")
public class RechnerTest extends AppTest {

    /**
     * Types into the input field and taps compute, the same two steps for both screens.
     */
    static void compute(Activity screen, String date) {
        ((EditText) screen.findViewById(R.id.editText1)).setText(date);
        click(screen, R.id.button1);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void dueDateIs281DaysLater() {
        GebRechActivity screen = open(R.id.button3, GebRechActivity.class);
        // Before any input the message field shows its prompt.
        assertEquals("Bitte Datum eingeben", text(screen, R.id.textView4));
        compute(screen, "01.01.2026");
        // Worked example: 1 January is day 1 of 2026, and day 1 + 281 = day 282, which is 9
        // October.
        assertEquals("09.10.2026", text(screen, R.id.textView3));
        assertEquals("", text(screen, R.id.textView4));
    }

    @Test
    public void limitsAreTheTenthDayTwelveWeeksAndNineMonthsLater() {
        GrenzenActivity screen = open(R.id.button9, GrenzenActivity.class);
        compute(screen, "31.05.2026");
        // Worked example: 31.05 + 10 days = 10.06, and 31.05 + 84 days = 23.08. Nine months on
        // from 31 May would be 31 February, so the output lands on 28.02.2027.
        assertEquals("10. Tag: 10.06.2026\n12 Wochen: 23.08.2026\n9 Monate: 28.02.2027\n", text(screen, R.id.textView3));
    }

    @Test
    public void wrongDateIsRefusedAndKeepsTheLastResult() {
        GebRechActivity gebRech = open(R.id.button3, GebRechActivity.class);
        compute(gebRech, "01.01.2026");
        compute(gebRech, "1.1.");
        assertEquals("Bitte korrektes Datum eingeben", text(gebRech, R.id.textView4));
        // The refused "1.1." leaves the earlier due date on screen.
        assertEquals("09.10.2026", text(gebRech, R.id.textView3));

        click(gebRech, R.id.button2);
        MainActivity main = next(gebRech, MainActivity.class);
        click(main, R.id.button9);
        GrenzenActivity grenzen = next(main, GrenzenActivity.class);
        compute(grenzen, "morgen");
        assertEquals("Bitte korrektes Datum eingeben", text(grenzen, R.id.textView4));
        // A freshly opened limits screen has never computed anything, so its result is still empty
        // after a refusal.
        assertEquals("", text(grenzen, R.id.textView3));
    }
}
