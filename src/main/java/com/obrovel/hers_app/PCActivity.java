/*
 * Runs the PC data exchange off the UI thread. onPreExecute shows a progress dialog, and
 * doInBackground passes its parameters to toPC, which expects seven SpeicherHaendling objects in a
 * fixed order and calls PCHaendling.pcAustausch. The outcome is stored with schreibeMeldung, and
 * on failure the same message is also shown as a toast.
 */
package com.obrovel.hers_app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

public class PCActivity extends AsyncTask {
	Context context;
	ProgressDialog progress;
	MainActivity aktivitaet;

	public PCActivity(Context context) // Constructor
	{
		this.context = context;
		// The context must be a MainActivity; any other type makes this cast throw
		// ClassCastException.
		aktivitaet = (MainActivity) context;

	}

	/**
	 * Expected order of daten: general store, days, names, visits, phone calls, addresses, phone
	 * numbers per name.
	 */
	public void toPC(final Object[] daten) {

		SpeicherHaendling speicherHaendling = (SpeicherHaendling) daten[0];
		SpeicherHaendling tagHaendling = (SpeicherHaendling) daten[1];
		SpeicherHaendling nameHaendling = (SpeicherHaendling) daten[2];
		SpeicherHaendling hausbesuchHaendling = (SpeicherHaendling) daten[3];
		SpeicherHaendling telefonHaendling = (SpeicherHaendling) daten[4];
		SpeicherHaendling adrHaendling = (SpeicherHaendling) daten[5];
		SpeicherHaendling telNameHaendling = (SpeicherHaendling) daten[6];

		try {
			new PCHaendling().pcAustausch(
					speicherHaendling.leseKilometerMuss(), tagHaendling,
					nameHaendling, hausbesuchHaendling, telefonHaendling,
					adrHaendling, telNameHaendling);

			speicherHaendling.schreibeMeldung("Schreiben erfolgreich");
		} catch (Exception e) {
			e.printStackTrace();

			speicherHaendling.schreibeMeldung("USB-Vorbereitung zur Übertragung an PC: "
					+ e.getMessage());
			// toPC runs on the background thread, so the toast is posted to the UI thread through
			// the activity.
			aktivitaet.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, speicherHaendling.leseMeldung(),
							Toast.LENGTH_LONG).show();
				}
			});
		}
		// Lösche Markierung
		speicherHaendling.loeschMerker();

		// Reached after both success and failure, as is the loeschMerker call just before it.
		progress.dismiss();
	}

	@Override
	protected Object doInBackground(Object... daten) {
		toPC(daten);
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progress = new ProgressDialog(context);
		progress.setMessage("Übertragung läuft");
		progress.show();

	}

}
