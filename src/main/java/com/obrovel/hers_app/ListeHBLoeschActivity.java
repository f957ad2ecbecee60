/*
 * Lists all stored service records from "HAUSBESUCH", sorted by date and time, with a header line
 * before each new day that shows that day's kilometres from "KMSPEICHERN". fuellenMap rebuilds the
 * shown list from storage; it runs from onCreate, after a deletion and inside every adapter
 * refresh. Tapping a header opens kilometre editing for that day through KmErfassenAendern, and
 * tapping a record asks to delete it. addLeist sets the return flag and opens ListeHBActivity,
 * which comes back here after a record is assigned.
 */
package com.obrovel.hers_app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

// Liste der bestehenden Hausbesuche sie koennen geloescht werden
public class ListeHBLoeschActivity extends ListActivity {

	/**
	 * One handle for the service records and one for the per-day kilometres.
	 */
	SpeicherHaendling speicherHaendlingHausbesuch;
	SpeicherHaendling speicherKmSpeichern;
	/**
	 * listItems holds the sorted raw records; listItems1 is what the list shows, with the day
	 * headers inserted.
	 */
	ArrayList<String> listItems = new ArrayList<String>();
	ArrayList<String> listItems1 = new ArrayList<String>();
	ArrayAdapter<String> adapter;

	String erg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StandartVar.merkAktivity = this; // Merken fuer Ruecksprung von PIN
												// Index
		setContentView(R.layout.activity_liste_hbloesch);

		// Hausbesuchsdatei
		speicherHaendlingHausbesuch = new SpeicherHaendling(
				getSharedPreferences("HAUSBESUCH", 0));
		speicherKmSpeichern = new SpeicherHaendling(getSharedPreferences(
				"KMSPEICHERN", 0));

		fuellenMap();

		Toast.makeText(
				ListeHBLoeschActivity.this,
				"Zum Löschen gewünschte Leistung antippen oder zur Kilometereingabe Datum antippen",
				Toast.LENGTH_SHORT).show();
	}

	/*
	 * Datentransfer in listItems
	 */

	public void fuellenMap() {

		// A new adapter is created and attached on every rebuild, so the field always points to
		// the adapter in use.
		adapter = new CustomAdapter<String>(this,
				android.R.layout.simple_list_item_1, listItems1);
		setListAdapter(adapter);

		// Both lists are emptied so a rebuild never keeps stale rows.
		listItems.clear(); // alle alten Eintrage
		listItems1.clear();

		// SharedPreferences in listItems uebernehmen
		Iterator<?> it = speicherHaendlingHausbesuch
				.leseHausbesucheArray().iterator();
		while (it.hasNext()) {
			listItems.add(it.next().toString());
		}

		Comparator<String> comparator = new SortierenItems();
		Collections.sort(listItems, comparator);
		// Dickes Datum Trenner reinbringen
		String datum = "";
		Iterator<String> it1 = listItems.iterator();
		while (it1.hasNext()) {
			String hbeintrag = it1.next();

			// A header is added whenever the day changes; after sorting, each day gets exactly
			// one, and the empty start value gives the first record its header.
			if (!(datum.equals(DatumsRoutinen.isoDatum(hbeintrag)))) {
				// Kilometer holen und anfuegen
				String km = speicherKmSpeichern.leseTag(DatumsRoutinen
						.normalDatum(hbeintrag));
				// An empty result from leseTag means no kilometres are stored for that day.
				if (km.equals(""))
					km = " (keine Kilometer erfasst) ";
				else
					km = " (" + km + "km)";
				// onListItemClick depends on this layout: four asterisks, a space, then the
				// 10-character date.
				listItems1.add("**** " + DatumsRoutinen.normalDatum(hbeintrag)+" ****"+km);
				datum = DatumsRoutinen.isoDatum(hbeintrag);
			}
			listItems1.add(hbeintrag);
		}
	}

	/**
	 * Leistungseintrag tippen Loeschen/Fahrtenbuch KM
	 */
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		// gewaehlte Portion holen
		erg = parent.getItemAtPosition(position).toString();
		// Header rows start with "****", and substring(5, 15) takes the date that follows "**** ".
		if (erg.substring(0, 4).equals("****"))
			// Fahrtenbuch Kilometeraenderung
			KmErfassenAendern.erfassenAendern(erg.substring(5,5+10),
					speicherKmSpeichern, null, adapter);
		else
			loescheHausbesuch(erg);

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

	private void loescheHausbesuch(final String uebHausbesuch) {
		// Abfrage Hausbsuch im Speicher loeschen oder abbrechen
		AlertDialog.Builder alertDialogBuilderSave = new AlertDialog.Builder(
				this);
		alertDialogBuilderSave.setTitle("Löschen");
		alertDialogBuilderSave.setMessage("Leistung:" + uebHausbesuch
				+ " löschen ?");

		alertDialogBuilderSave.setPositiveButton("Löschen",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The full record text identifies what to delete; fuellenMap then reloads
						// the list from storage.
						speicherHaendlingHausbesuch
								.loeschHausbesuch(uebHausbesuch);
						fuellenMap();
						Toast.makeText(ListeHBLoeschActivity.this,
								"gelöscht:" + uebHausbesuch, Toast.LENGTH_SHORT)
								.show();

					}
				});
		alertDialogBuilderSave.setNegativeButton("Abbrechen",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(ListeHBLoeschActivity.this,
								"Löschen abgebrochen", Toast.LENGTH_SHORT)
								.show();

					}
				});
		alertDialogBuilderSave.show();

	}

	/**
	 * Every refresh reloads from storage first, so changes KmErfassenAendern makes through this
	 * adapter show up with new kilometre headers.
	 */
	public class CustomAdapter<T> extends ArrayAdapter<T> {
		public CustomAdapter(Context context, int resource, List<T> listItems1) {
			super(context, resource, listItems1);
		}

		@Override
		public void notifyDataSetChanged() {

			fuellenMap();
			super.notifyDataSetChanged();
		}
	}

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

	/**
	 * Neue Leistung erfassen, danach Ruecksprung in diese Liste
	 */
	public void addLeist(View v) {
		// The flag tells ListeHBActivity's adapter to come back here after a record is handled.
		StandartVar.setMerkRuecksprung(true);
		startActivity(new Intent(this, ListeHBActivity.class));
		finish();
	}

	/**
	 * The sort key is the iso date followed by the text starting 11 characters after the first
	 * semicolon, which for a record written by ListeHBActivity is "
	 * HH:mm;leistung;phase;wegegeld"; rows are therefore ordered by day, then by time.
	 */
	public class SortierenItems implements Comparator<String> {

		@Override
		public int compare(String w1, String w2) {
			String l1 = "";
			String l2 = "";

			l1 = DatumsRoutinen.isoDatum(w1)
					+ w1.substring(w1.trim().indexOf(";") + 11);
			l2 = DatumsRoutinen.isoDatum(w2)
					+ w2.substring(w2.trim().indexOf(";") + 11);
			return l1.compareTo(l2);
		}
	}
}
