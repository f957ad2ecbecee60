package com.obrovel.hers_app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

// dies list Activity-Klasse fuer Telefonberatung

public class ListeTelActivity extends ListActivity {

	/**
	 * The adapter is built on this same list object, so NeueAendernFrau and SucheFrau change the
	 * shown rows by editing it and then notifying the adapter.
	 */
	ArrayList<String> listItems = new ArrayList<String>();// Array-List fuer
															// Speicherung
															// der Namen

	ArrayAdapter<String> adapter; // Adapter,der Zeichenketten teilt Standard-

	// Instanzen von Speicherhaendler-Klasse 
	// um VALUE-Werte abzufragen und zu speichern
	SpeicherHaendling speicherHaendling;
	/**
	 * Opens the "TELEFON" preferences, where the telephone consultations per woman are read and
	 * written.
	 */
	SpeicherHaendling speicherHaendlingTel;

	SpeicherHaendling speicherHaendlingAdr; // und zum Speichern und abfragen
											// von Adresse
	SpeicherHaendling speicherTelNrSpeichern; // und zum Speichern und abfragen
												// von Telefonnummer
	SpeicherHaendling speicherTelNameSpeichern; // und zum Speichern und
												// abfragen von Telefonname

	// instanz der Routinen zum neuen erfassen und aendern einer Frau
	NeueAendernFrau neueAendernFrau;

	// instanz der Routinen zum suchen einer Frau
	SucheFrau sucheFrau;
	
	// diese Attribute werden zwischendurch gebraucht
	String erg; // fuer zwischenferg
	EditText datumfeld; // fuer Datumsfeld in Alert
	String datum; // fuer Datum
	Date aktDate; // fuer aktuelles Datum

	// Formatter fuer Datum
	private final static DateFormat DATE_FORMAT = new SimpleDateFormat(
		 "dd.MM.yyyy HH:mm");

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Damit Merk-Activity in Standart-Var gemerkt wird bei jeder Activity
		StandartVar.merkAktivity = this;

		// In Layout==R.layout.activity_liste_tel sind alle grafischen Elemente
		// hinterlegt
		setContentView(R.layout.activity_liste_tel);

		// ArrayAdapter nimmt item vom array listItems und speichert es in die
		// row
		// listItems werden mit Frauennamen beim on draw gezeichnet
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, listItems);
		// Adapter wird gesetzt
		setListAdapter(adapter);

		// instanz fuer Speicherhaendling um Attribut VALUE zu lesen und zu
		// speichern
		speicherHaendling = new SpeicherHaendling(getSharedPreferences(
				"NAMESPEICHERN", 0));
		speicherHaendlingTel = new SpeicherHaendling(getSharedPreferences(
				"TELEFON", 0));

		speicherHaendlingAdr = new SpeicherHaendling(getSharedPreferences(
				"ADRSPEICHERN", 0));
		speicherTelNrSpeichern = new SpeicherHaendling(getSharedPreferences(
				"TELNRSPEICHERN", 0));
		speicherTelNameSpeichern = new SpeicherHaendling(getSharedPreferences(
				"TELNAMESPEICHERN", 0));

		// In listItems werden die Frauennamen gespeichert
		// fuer es wrd ein ArrayList benutzt
		for (Object namen : speicherHaendling.leseNameArray()) {
			listItems.add(namen.toString());
		}

		// Neue Instanz von Klasse
		// um vorhandene Frau upzudaten oder neue zu erfassen
		neueAendernFrau = new NeueAendernFrau(this, speicherHaendling,
				speicherHaendlingAdr);
		sucheFrau = new SucheFrau(this, speicherHaendling,
					speicherHaendlingAdr);

	}

	@Override
	public void onListItemClick(ListView l, View v, final int position,
			long id) {
		// hier ist Item gecklickt worden
		// Parameter werden unveraendert an frauZuordnen gegeben,
		// damit frauZuordnen rekursiv aufgerufen werden kann
		frauZuordnen(l, v, position, id);

	} // ende onListItemClick

	/**
	 * Takes the name from the clicked row and opens the dialog for assigning a consultation. The
	 * catch block calls this method again with the same arguments, so every failed input opens a
	 * fresh dialog.
	 */
	private void frauZuordnen(final ListView l, final View v,
			final int position, final long id) {

		// zwischen Ferg ist die gewaehlte Auswahl
		// indexOf ergibt die Position des Zeilenumbruchs, vor dem der Name
		// steht
		int speicherplatz = l.getItemAtPosition(position).toString()
				.indexOf("\n");

		// A row such as "Anna\nsecond line" gives "Anna". A row with no line break is used whole,
		// trimmed.
		if (speicherplatz == -1) {
			// Wenn kein Zeilenumbruch gefunden wurde, ist der ganze Eintrag
			// der Name
			// in erg wird Name gespeichert
			erg = l.getItemAtPosition(position).toString().trim();
		} else {
			// ansonsten muss der Name nur mit substring abgeschnitten werden
			erg = l.getItemAtPosition(position).toString()
					.substring(0, speicherplatz).trim();
		}

		// Dialog wird geoeffnet um Datum/Zeit der Telefonberatung
		// zu erfassen
		aktDate = new Date(); // in aktDate ist aktuelles Datum

		// The field is prefilled with the current time in the pattern dd.MM.yyyy HH:mm. The user
		// may overwrite it before confirming.
		datum = DATE_FORMAT.format(aktDate.getTime());
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Telefonische Beratung zuordnen");
		// View wird definiert unter Verwendung des Klassen-eigenen
		// LayoutInflater
		// Inflate nimmt das vorgegebene XML-Objekt und wandelt es um in View
		// Objekt
		LayoutInflater factory = LayoutInflater.from(this);
		View textEntryView = factory.inflate(R.layout.prompttel, null);

		// Both datumfeld and aktDate are fields, so the listener reads them from the most recently
		// opened dialog. A reopened dialog replaces both.
		datumfeld = (EditText) textEntryView.findViewById(R.id.editTextDialogName);
		datumfeld.setText(datum);
		
		alert.setView(textEntryView);
		

		String bereitsterfasst = "";
		// Each earlier consultation for this name goes on its own line in the message.
		for (String erfasst : speicherHaendlingTel.leseTelefonArray(erg)) {
			bereitsterfasst = bereitsterfasst + erfasst + "\n";
		}
		// Nachricht wird vorgegeben
		alert.setMessage("bisherige telefonische Beratungen:" + "\n"
				+ bereitsterfasst + "\n" + "Frau " + erg
				+ " telefonische Beratung zuordnen ?");

		// positive Button stellt Ja dar
		// negative bedeutet, dass nichts gespeichert wird und
		// Alert geht zu

		alert.setPositiveButton("Ja", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				try {

					// Empty or blank input is turned into an exception so that it takes the same
					// path as unparsable input: toast, then the dialog opens again.
					if (datumfeld.getText().toString().trim().equalsIgnoreCase("")) {
						throw new Exception("Bitte Datum/Zeit eingeben");
					}

					// Text that does not start with the pattern makes parse throw.
					// SimpleDateFormat is lenient by default, so an out-of-range day or hour rolls
					// over instead of failing. Formatting again stores the normalised result.
					Date datumzwi = DATE_FORMAT.parse(datumfeld.getText().toString().trim());
					datum = DATE_FORMAT.format(datumzwi.getTime());
					
					// The first argument joins the name and the entered date with ";". The second
					// is the time the dialog was opened, not the entered date.
					speicherHaendlingTel.schreibeTelefon(erg + ";" + datum, DATE_FORMAT.format(aktDate.getTime()));
					
					// Links the name to the telephone number currently stored in TELNRSPEICHERN.
					speicherTelNameSpeichern.schreibeTelName(erg,
							speicherTelNrSpeichern.leseTelNr());

					adapter.notifyDataSetChanged();

					Toast.makeText(
							ListeTelActivity.this,
							"Frau " + erg + " telefonische Beratung am "
									+ datum + " zugeordnet", Toast.LENGTH_SHORT)
							.show();
				} catch (Exception ex) {

					Toast.makeText(ListeTelActivity.this, ex.getMessage(),
							Toast.LENGTH_SHORT).show();

					// Dialog wird bei fehlerhafter Eingabe erneut geoeffnet
					frauZuordnen(l, v, position, id);
				}

			}// ende onclick
		});

		// negative Button stellt Nein dar

		alert.setNegativeButton("nein", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

				Toast.makeText(ListeTelActivity.this,
						"Keinen telefonische Beratung erfasst",
						Toast.LENGTH_SHORT).show();
			}
		});
		// show() returns at once; saving happens only in the "Ja" listener.
		alert.show();
	}// ende Methode frauZuordnen

	/* "endeundloeschen" vergibt dazu noch die Moeglichkeit,
	* um in Menue wegzuspringen
	*/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present
		getMenuInflater().inflate(R.menu.endeundloeschen, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent myIntent; // myIntent ist nur zum um Unterseite oeffnen
		Uri myUri; // myUri nur zum um Unterseite oeffnen

		switch (item.getItemId()) {
		case R.id.beenden:
			// Clears the password flag before finishing. The break reaches return false, unlike
			// the other cases.
			MainActivity.passwortChecked = false;
			finish();
			break;

		// This activity finishes after starting the next one, so it does not stay on the back
		// stack.
		case R.id.hauptmenue:
			myIntent = new Intent(this, MainActivity.class);
			startActivity(myIntent);
			this.finish();
			return true;

		case R.id.loescheneintrag:
			// wie bei Hauptmenue
			myIntent = new Intent(this, ListeTelLoeschActivity.class);
			startActivity(myIntent);
			this.finish();
			return true;

		case R.id.hersHilfe:
			// Hilfeseite im Browser oeffnen
			myUri = Uri.parse("http://www.app-hilfe.example/hersapphilfe.html");
			myIntent = new Intent(Intent.ACTION_VIEW, myUri);
			startActivity(myIntent);
			return true;
		}
		return false;
	}

	/**
	 * The list and adapter are handed over so that a newly recorded woman appears in this list at
	 * once.
	 */
	public void addItems(View v) {

		// die Methode zum Erfassen einer neuen Frau
		// mit leeren Strings und Button-Boolean wird neueAendernFrau
		// aufgerufen
		neueAendernFrau.erfasseAendernFrau("", "", false, this.listItems,
				this.adapter);

	}

	/* Hier wird nach einer Frau gesucht
	 */
	public void suchFrau(View v) {
		sucheFrau.suchen("",this.listItems, this.adapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens TelefonActivity and finishes this activity instead of using the default back
		// navigation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent myIntent = new Intent(this, TelefonActivity.class);
			startActivity(myIntent);
			this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	
}
