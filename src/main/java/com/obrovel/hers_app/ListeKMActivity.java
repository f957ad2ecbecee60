/*
 * Lists the day keys of the "KMSPEICHERN" kilometre store and hands taps and the add button to
 * KmErfassenAendern, together with the shared list and adapter so it can update the display. A
 * tapped day is passed as its key, and a new entry is requested with null. The menu and the back
 * key lead to other activities.
 */
package com.obrovel.hers_app;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

// Liste der bestehenden kilometereintraege (FAHRTENBUCH)
public class ListeKMActivity extends ListActivity {

	ArrayAdapter<String> adapter;
	ArrayList<String> listItems = new ArrayList<String>();
	SpeicherHaendling speicherHaendling;

	String erg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StandartVar.merkAktivity = this; // Merken fuer Ruecksprung von PIN
		setContentView(R.layout.activity_liste_km);

		// A plain adapter: unlike the other lists, a refresh here has no side effects.
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, listItems);
		setListAdapter(adapter);

		// SharedPreferences
		speicherHaendling = new SpeicherHaendling(getSharedPreferences(
				"KMSPEICHERN", 0));

		// Auslesen der Daten und Ausgabe in die ListView

		for (Object o : (speicherHaendling.leseTageArray()).keySet().toArray()) {
			// Only the day keys are shown, not the kilometre values, in the iteration order of the
			// map's keySet.
			listItems.add(o.toString());
		}

	}

	/**
	 * Tag tippen zum Aendern
	 */
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		// gewaehlte Portion holen
		erg = parent.getItemAtPosition(position).toString();
		// The tapped day text is the key; the list and adapter let the helper update the display.
		KmErfassenAendern.erfassenAendern(erg, speicherHaendling, listItems,
				adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.nurende, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.beenden:
			MainActivity.passwortChecked = false;
			finish();
			break;
		case R.id.hersHilfe:
			Intent launchbro = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.app-hilfe.example/hilfe.html"));
			startActivity(launchbro);
			return true;
		case R.id.hauptmenue:
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return true;
		default:
			break;
		}
		return false;
	}

	/*
	 * + Neuer Eintrag
	 */
	public void addItems(View v) {
		// A null day asks KmErfassenAendern for a new entry rather than a change to an existing
		// one.
		KmErfassenAendern.erfassenAendern(null, speicherHaendling, listItems,
				adapter);
	}

	/**
	 * Back goes to FahrtenbuchActivity and finishes this screen; returning true stops the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Zurueck Taste fuehrt zum Fahrtenbuch
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, FahrtenbuchActivity.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
