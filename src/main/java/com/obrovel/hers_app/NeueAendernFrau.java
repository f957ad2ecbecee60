/*
 * Shows a dialog for entering a new woman or changing the address of an existing one. Entries are
 * keyed by the trimmed name and first name joined with a comma. speicherHaendling stores that key
 * with "neu" or "aendern", and speicherHaendlingAdr stores postcode, place and street under the
 * same key. After a save, the caller's listItems and adapter are rebuilt. If a check fails, the
 * error is shown as a toast and the dialog opens again with the entered names.
 */
package com.obrovel.hers_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

public class NeueAendernFrau {
	Activity activity;
	SpeicherHaendling speicherHaendling;
	SpeicherHaendling speicherHaendlingAdr;
	EditText namensfeld;
	EditText vornamensfeld;
	EditText plzfeld;
	EditText ortfeld;
	/**
	 * The five field references are overwritten on each call, and the click listener reads them,
	 * so they always point at the dialog built most recently.
	 */
	EditText strfeld;

	public NeueAendernFrau(Activity activity,
			SpeicherHaendling speicherHaendling,
			SpeicherHaendling speicherHaendlingAdr) {
		this.activity = activity;
		this.speicherHaendling = speicherHaendling;
		this.speicherHaendlingAdr = speicherHaendlingAdr;
	}

	/**
	 * name and vorname prefill the dialog, aendern selects change mode, and listItems and adapter
	 * are the caller's list, which is refilled after a successful save.
	 */
	public void erfasseAendernFrau(final String name, final String vorname,
			final boolean aendern, final ArrayList<String> listItems,
			final ArrayAdapter<String> adapter) {

		// Erfassen oder aendern Frau mit Adresse
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		if (aendern) {
			alert.setTitle("Bitte Adresse ändern");
		} else {
			alert.setTitle("Bitte Frau eingeben");
		}

		View promptsView = LayoutInflater.from(activity).inflate(
				R.layout.prompt, null);

		namensfeld = (EditText) promptsView
				.findViewById(R.id.editTextDialogName);
		vornamensfeld = (EditText) promptsView
				.findViewById(R.id.editTextDialogVorname);
		plzfeld = (EditText) promptsView
				.findViewById(R.id.editTextDialogPLZ);
		ortfeld = (EditText) promptsView
				.findViewById(R.id.editTextDialogOrt);
		strfeld = (EditText) promptsView
				.findViewById(R.id.editTextDialogStr);

		namensfeld.setText(name);
		vornamensfeld.setText(vorname);
		if (aendern) {
			// In change mode the name fields are locked because together they form the storage
			// key, and an edit would save under a different key.
			namensfeld.setEnabled(false);
			vornamensfeld.setEnabled(false);
			// Vorbelegen Adresse
			String key = namensfeld.getText().toString().trim() + ","
					+ vornamensfeld.getText().toString().trim();
			// Example: name " Muster " and first name "Anna" give the key "Muster,Anna", and the
			// address fields are prefilled from that key.
			plzfeld.setText(speicherHaendlingAdr.lesePlz(key));
			ortfeld.setText(speicherHaendlingAdr.leseOrt(key));
			strfeld.setText(speicherHaendlingAdr.leseStr(key));
		}

		alert.setView(promptsView);

		alert.setPositiveButton("Speichern",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							// Input is trimmed before the empty check, so a field holding only
							// spaces counts as missing; the exception message becomes the toast
							// text in the catch below.
							if (namensfeld.getText().toString().trim()
									.equalsIgnoreCase("")) {
								throw new Exception("Bitte Name eingeben");
							}
							if (vornamensfeld.getText().toString().trim()
									.equalsIgnoreCase("")) {
								throw new Exception("Bitte Vorname eingeben");
							}
							String key = namensfeld.getText().toString().trim()
									+ ","
									+ vornamensfeld.getText().toString().trim();
							// Only a new entry is rejected when leseTag returns a non-empty value
							// for the key; change mode skips this check.
							if (!aendern) {
								if (!speicherHaendling.leseTag(key)
										.equalsIgnoreCase("")) {

									throw new Exception("Name bereits vorhanden");
								}
							}

							if (aendern) {
								speicherHaendling.schreibeName(key, "aendern");
							} else {
								speicherHaendling.schreibeName(key, "neu");
							}
							speicherHaendlingAdr.schreibeOrt(key, ortfeld
									.getText().toString().trim());
							speicherHaendlingAdr.schreibePLZ(key, plzfeld
									.getText().toString().trim());
							speicherHaendlingAdr.schreibeStr(key, strfeld
									.getText().toString().trim());

							// The list is cleared and refilled. The saved key comes first, with
							// its address on an indented second line, followed by every entry from
							// leseNameArray.
							listItems.clear();

							listItems.add(key
									+ "\n     "
									+ speicherHaendlingAdr.adrString(key));
							for (Object nn : speicherHaendling
									.leseNameArray()) {
								listItems.add(nn.toString());
							}
							adapter.notifyDataSetChanged();

						} catch (Exception e) {
							// On retry only the names are passed back. The address fields are
							// refilled from the store in change mode and start empty for a new
							// entry.
							Toast.makeText(activity, e.getMessage(),
									Toast.LENGTH_SHORT).show();
							erfasseAendernFrau(
									namensfeld.getText().toString().trim(),
									vornamensfeld.getText().toString().trim(),
									aendern, listItems, adapter);
						}
					}
				});

		alert.setNegativeButton("Abbrechen",
				new DialogInterface.OnClickListener() {
					// Cancelling stores nothing and leaves the list untouched.
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});

		alert.show();
	}

}
