/*
 * Runs the SMB exchange with the PC off the UI thread. onPreExecute shows a progress dialog,
 * doInBackground hands its arguments to toPC, and toPC calls SmbHaendling.smbAustausch and records
 * a success or error message through the first storage object. The constructor's context must be a
 * MainActivity, because it is cast and later used to post the error toast on the UI thread.
 */
package com.obrovel.hers_app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

public class SmbActivity extends AsyncTask<Object, Void, Void> {

	ProgressDialog progress;
    Context context;
    MainActivity aktivitaet;

	   /**
	    * A context that is not a MainActivity fails here with a ClassCastException.
	    */
	   public SmbActivity(Context act) { 
	        context=act;
	        aktivitaet = (MainActivity) act;
	   } 
		
	public void toPC(Object... args){

		// The argument order is fixed: eight SpeicherHaendling objects. Index 0 supplies server
		// address, user, password and the kilometre flag and receives the message, followed by
		// days, names, house visits, phone, addresses, phone names and cards.
		SpeicherHaendling speicherHaendling = (SpeicherHaendling) args[0];
    	SpeicherHaendling speicherHaendlingTage = (SpeicherHaendling) args[1];
    	SpeicherHaendling speicherHaendlingName = (SpeicherHaendling) args[2];
    	SpeicherHaendling speicherHaendlingHausbesuch = (SpeicherHaendling) args[3];
    	SpeicherHaendling speicherHaendlingTel = (SpeicherHaendling) args[4];
    	SpeicherHaendling speicherHaendlingAdr = (SpeicherHaendling) args[5];
    	SpeicherHaendling speicherHaendlingTelName = (SpeicherHaendling) args[6];
    	SpeicherHaendling speicherHaendlingKarten = (SpeicherHaendling) args[7];
    	
    	try {
    		new SmbHaendling().smbAustausch(speicherHaendling.leseIP(),speicherHaendling.leseUser(),speicherHaendling.lesePasswort(),
    				speicherHaendling.leseKilometerMuss(),speicherHaendling, speicherHaendlingTage,
    				speicherHaendlingName, speicherHaendlingHausbesuch, speicherHaendlingTel,
    				speicherHaendlingAdr,speicherHaendlingTelName,speicherHaendlingKarten);
			speicherHaendling.schreibeMeldung("Schreiben erfolgreich");
		} catch (Exception e) {
			e.printStackTrace();
			speicherHaendling.schreibeMeldung("SMB-Übertragung an PC: "+e.getMessage() +"\n -> Bei Connect-Fehler bitte WLAN, Servereinstellungen und auf SMB prüfen.");
		    // A Toast has to be shown on the UI thread, so the stored error message is posted
		    // through the activity.
		    aktivitaet.runOnUiThread(new Runnable() {
				public void run() {
		        	Toast.makeText(context, speicherHaendling.leseMeldung(),
		                    Toast.LENGTH_LONG).show();
				}
			});
		}
	   	// This runs after success and after failure alike. dismiss needs the dialog created in
	   	// onPreExecute, so toPC has to be reached through execute and not called directly.
	   	speicherHaendling.loeschMerker();
	   	progress.dismiss();
	}	

    @Override
	protected Void doInBackground(Object... arg) {
    	toPC(arg);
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
