/*
 * Opens a dialog for entering or changing the kilometres of one day, saves them through
 * SpeicherHaendling and adds new days to a shown list. All state is static: each call stores its
 * arguments in static fields that the button listener reads later. The dialog is built on
 * StandartVar.merkAktivity, which a screen must have set first. Bad input shows a toast and opens
 * the dialog again with the original arguments.
 */
package com.obrovel.hers_app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class KmErfassenAendern {
	static SpeicherHaendling speicherHaendling;
	static ArrayList<String> listItems;
	static ArrayAdapter<String> adapter;
	static EditText tag; 
	static EditText kilometer;
	
	public static void erfassenAendern(final String uebDatum, SpeicherHaendling mSpeicherH, ArrayList<String> myList, ArrayAdapter<String> myAdapter )
	{
		speicherHaendling=mSpeicherH;
		listItems= myList ;
		adapter= myAdapter;
		
		AlertDialog.Builder ad = new AlertDialog.Builder(StandartVar.merkAktivity);
		 ad.setTitle("Tageskilometererfassung");
		 ad.setMessage("Bitte Tag und Kilometer erfassen");

		 LayoutInflater inflater = LayoutInflater.from(StandartVar.merkAktivity);
		 View namenView = inflater.inflate(R.layout.promptkm, null);
		 tag = (EditText)namenView.findViewById(R.id.editTextDialogName);
		 kilometer = (EditText)namenView.findViewById(R.id.editTextDialogVorname);
		 
		 // With a date given, the dialog edits that day and preloads its stored kilometres;
		 // without one it is a new entry.
		 if (uebDatum!=null)
		 { 
			 tag.setText(uebDatum);
			 kilometer.setText(speicherHaendling.leseTag(uebDatum));
		 }
		 else{
			 // The default is the day the dialog opens.
			 tag.setText(DATE_FORMAT.format(new Date()));
		 }
		 
		 ad.setView(namenView);
		 
		 ad.setPositiveButton("Speichern", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					String kmString="";
					String tagString=tag.getText().toString();
			    	try {
						// DATE_FORMAT is strict, so an out-of-range day such as 32 fails.
						myDate=DATE_FORMAT.parse(tagString) ;

					}catch (Exception ie){
					  try {

							// The exception is caught at once only to carry the message to the
							// toast; the reopened dialog starts from uebDatum, not from what was
							// typed.
							throw(new Exception("Datum ist nicht korrekt"));
								

						}catch (Exception xe){
							Toast.makeText(StandartVar.merkAktivity, xe.getMessage(), Toast.LENGTH_SHORT).show();
							erfassenAendern(uebDatum, speicherHaendling, listItems, adapter);
							return;}
					
					}
				try{
						kmString=kilometer.getText().toString();
						// A decimal comma becomes a dot, e.g. 12,5 becomes 12.5; parseFloat only
						// checks the value, and the dot form is what gets saved.
						kmString=kmString.replace(",",".");
						Float.parseFloat(kmString);
				
						
					}catch (Exception ie){
					  try {

							throw(new Exception("Bitte korrekte Strecke eingeben"));
								

						}catch (Exception xe){
							Toast.makeText(StandartVar.merkAktivity, xe.getMessage(), Toast.LENGTH_SHORT).show();
							erfassenAendern(uebDatum, speicherHaendling, listItems, adapter);
							return;}
					
					}
			try{
						// Formatting the parsed date again writes day and month with two digits,
						// e.g. a typed 1 becomes 01, so one day always maps to one key.
						tagString= DATE_FORMAT.format(myDate.getTime());
						// ist es ein vorhandener Eintrag? Dann muss in der Liste nicht der Index hinzugekommen werden
						if (speicherHaendling.leseTag(tagString).equalsIgnoreCase("")) {
							// An empty stored value marks a new day, so only then is it added to
							// the list; an existing day is just written again.
							if (listItems!=null) listItems.add(tagString);
						}
						speicherHaendling.schreibeTag(tagString, kmString);
						adapter.notifyDataSetChanged();
						return; //weitergehen
						
					}catch (Exception e){ // Wenn das Erfassen nicht klappt, 
					                     // dann Fehler melden und Erfassung komplett wiederholen
						
									Toast.makeText(StandartVar.merkAktivity, e.getMessage(), Toast.LENGTH_SHORT).show();
									erfassenAendern(uebDatum, speicherHaendling, listItems, adapter);
									
								}
					

				}

			});
			
			  ad.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							
							
						}
				  });
 
			   ad.show();
	
	}
	
	 static Date myDate= new Date();
	 /**
	  * Strict parsing is set in the static block below, which runs when the class loads, before
	  * any dialog.
	  */
	 private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
	 static { DATE_FORMAT.setLenient(false); }
}
