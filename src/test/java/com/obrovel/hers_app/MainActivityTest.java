package com.obrovel.hers_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    @Test
    public void pinIsSetTwiceThenAskedAtEachStart() {
        MainActivity main = startUnlocked();
        click(main, R.id.button3);
        next(main, GebRechActivity.class);

        menu(main, R.id.beenden);
        assertFalse(MainActivity.passwortChecked);
        start();
        assertEquals("Bitte Passwort eingeben", shadowOf(dialog()).getMessage().toString());
        dialogText(R.id.editTextPasswort, PIN);
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(MainActivity.passwortChecked);
    }
}
