/*
 * Shows the stored entries from the "NAMESPEICHERN" preferences as a list and lets the user assign
 * a service record to a tapped entry, or edit that entry once address-edit mode is armed. A tap
 * goes to onListItemClick, which sends it either to NeueAendernFrau or to frauZuordnen.
 * frauZuordnen builds a dialog with a date field, radio buttons and a travel-money checkbox, and
 * on confirmation writes a semicolon-joined record to the "HAUSBESUCH" store. The flag
 * hbGeschrieben and the return flag in StandartVar are checked together in
 * CustomAdapter.notifyDataSetChanged, which then jumps back to ListeHBLoeschActivity instead of
 * refreshing. The back key, the menu items and the button handlers start other activities and
 * finish this one.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

// Liste der vorhandenen Frauen zur moeglichen Zuordnung der Leistung
public class ListeHBActivity extends ListActivity {

	/**
	 * Each of the three handles wraps one SharedPreferences file opened in onCreate: names here,
	 * service records next, addresses last.
	 */
	SpeicherHaendling speicherHaendling;
	SpeicherHaendling speicherHaendlingHausbesuch;
	SpeicherHaendling speicherHaendlingAdr;

	NeueAendernFrau neueAendernFrau;
	SucheFrau sucheFrau;

	/**
	 * Reassigned on every frauZuordnen call and read later by that dialog's button listeners, so
	 * they always refer to the most recently opened dialog.
	 */
	EditText datumfeld;
	String datum;
	/**
	 * Time the dialog was opened; it is passed as the second argument to schreibeHausbesuch, while
	 * datum holds the time the user typed.
	 */
	Date aktDate;
	/**
	 * The same pattern fills the date field and parses it back, so typed text must keep the
	 * day.month.year hour:minute layout.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat(
			"dd.MM.yyyy HH:mm");
	CheckBox wegebox;

	/**
	 * Looked up again from each new prompt layout; the Ja handler turns the checked buttons into
	 * service and phase codes.
	 */
	RadioButton radio0;
	RadioButton radio1;
	RadioButton radio2;
	RadioButton radio3;
	RadioButton radio4;
	RadioButton radio5;
	RadioButton radio6;

	/**
	 * First line of the tapped entry, trimmed; it starts each saved record and is the key for
	 * reading past records.
	 */
	String erg;
	ArrayAdapter<String> adapter;
	/**
	 * Backing list handed, together with adapter, to NeueAendernFrau and SucheFrau so they can
	 * change what is shown.
	 */
	ArrayList<String> listItems = new ArrayList<String>();
	/**
	 * Reset to false before each new action and set true after a save or a "nein" answer;
	 * CustomAdapter only redirects while it is true.
	 */
	boolean hbGeschrieben = false; // bremse fuer ruecksprung
	boolean adrAendern = false; // mode frauen adresse bearbeiten

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StandartVar.merkAktivity = this; // Merken fuer Ruecksprung von PIN
												// Index
		setContentView(R.layout.activity_liste_hb);

		// Using CustomAdapter means every notifyDataSetChanged call, including calls from the
		// helper classes, goes through the redirect check.
		adapter = new CustomAdapter<String>(this,
				android.R.layout.simple_list_item_1, listItems);

		setListAdapter(adapter);

		// Laden Namensdatei
		speicherHaendling = new SpeicherHaendling(getSharedPreferences(
				"NAMESPEICHERN", 0));

		// Laden Hausbesuchsdatei
		speicherHaendlingHausbesuch = new SpeicherHaendling(
				getSharedPreferences("HAUSBESUCH", 0));

		// Laden Adressen
		speicherHaendlingAdr = new SpeicherHaendling(getSharedPreferences(
				"ADRSPEICHERN", 0));

		// Auslesen der Daten und Ausgabe in die ListView

		Iterator<?> it = speicherHaendling.leseNameArray().iterator();
		// Copies each stored name as text, in the order leseNameArray yields them.
		while (it.hasNext()) {
			listItems.add(it.next().toString());
		}

		// Lesen/schreiben einer Frau nummer/name
		neueAendernFrau = new NeueAendernFrau(this, speicherHaendling,
				speicherHaendlingAdr);
		// Suche einer oder mehrerer Frauen
		sucheFrau = new SucheFrau(this, speicherHaendling, speicherHaendlingAdr);
	}

	/**
	 * Klick auf bestehende Frau, wenn nicht in Adrdressaenderung vorgemerkt
	 * dann Hausbesuch erfassen
	 */
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		// gewaehlte Portion holen, Nummer oder Name(Strasse)
		if (adrAendern) {
			// Edit mode expects entries as "Name, Vorname" with optional further lines.
			// "Muster, Anna\nStrasse" yields name "Muster" and vorname "Anna". Without a comma,
			// kom is -1 and substring(0, -1) throws.
			String frau = parent.getItemAtPosition(position).toString();
			int kom = frau.indexOf(",");
			String name = frau.substring(0, kom).trim();
			String vorname = frau.substring(kom + 1).trim();
			int cr = vorname.indexOf("\n");
			if (cr != -1)
				vorname = vorname.substring(0, cr).trim(); // alles nach einem \n
														// wird abgeschnitten
			hbGeschrieben = false; // fuer muendlichen Mode
			// The true argument marks the edit case; addItems passes false with empty names to
			// create a new entry.
			neueAendernFrau.erfasseAendernFrau(name, vorname, true, listItems,
					adapter);
			parent.setId(position);
		} else {
			hbGeschrieben = false; // fuer muendlichen Mode
			frauZuordnen(parent, v, position, id);
		}
		// Cleared after every tap, so edit mode covers a single tap only.
		adrAendern = false;

	}

	/**
	 * Dialog zum Zuordnen Hausbesuch, beschwerde, Beratung, Vorbesuch,
	 * Vorsorge...
	 */
	private void frauZuordnen(final ListView parent, final View v,
			final int position, final long id) {
		// gewaehlte Portion holen, Nummer oder Name(Strasse)
		String frau = parent.getItemAtPosition(position).toString();
		// Only text before the first newline identifies the entry, e.g. "Muster, Anna\nStrasse"
		// gives erg "Muster, Anna".
		int kom = frau.indexOf("\n");
		if (kom == -1) {
			erg = parent.getItemAtPosition(position).toString().trim();
		} else {
			// Alles ab \n wird abgeschnitten
			erg = parent.getItemAtPosition(position).toString()
					.substring(0, kom).trim();
		}

		// The current time pre-fills the date field each time the dialog opens.
		aktDate = new Date();
		datum = DATE_FORMAT.format(aktDate.getTime());
		AlertDialog.Builder alertDialogBuilderSave = new AlertDialog.Builder(
				this);
		alertDialogBuilderSave.setTitle("Leistung zuordnen");

		LayoutInflater li = LayoutInflater.from(this);
		// A fresh layout per call, so the widget fields are rebound to this dialog's views.
		View promptsView = li.inflate(R.layout.prompthb, null);

		datumfeld = (EditText) promptsView.findViewById(R.id.editTextDialogName);
		datumfeld.setText(datum);

		radio0 = (RadioButton) promptsView.findViewById(R.id.radio0);
		radio1 = (RadioButton) promptsView.findViewById(R.id.radio1);
		radio5 = (RadioButton) promptsView.findViewById(R.id.radio5);
		radio6 = (RadioButton) promptsView.findViewById(R.id.radio6);

		radio4 = (RadioButton) promptsView.findViewById(R.id.radio4);
		radio2 = (RadioButton) promptsView.findViewById(R.id.radio2);
		radio3 = (RadioButton) promptsView.findViewById(R.id.radio3);

		wegebox = (CheckBox) promptsView.findViewById(R.id.checkBox1);
		// Travel money is preselected and must be unticked to record "kein Wegegeld".
		wegebox.setChecked(true);

		alertDialogBuilderSave.setView(promptsView);
		
		alertDialogBuilderSave.setMessage("Frau " + erg
				+ " Leistung zuordnen ?");
		// Pressing a dialog button closes the dialog, so the handler first reopens the assignment
		// dialog and then shows the history dialog on top of it.
		alertDialogBuilderSave.setNeutralButton("Bisherige Leistungen",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						frauZuordnen(parent, v, position, id); // Zuordnungsdialog erneut anzeigen
						// Dialog ohne Abfrage anzeigen nur mit Leistungen
						AlertDialog.Builder alertDialogBuilderSave = new AlertDialog.Builder(
								ListeHBActivity.this);
						alertDialogBuilderSave.setTitle("Leistungsliste");
						String sl1="";
						// Past records for erg are joined one per line; with none, the message is
						// empty.
						for (Object s : speicherHaendlingHausbesuch
								.leseHausbesucheArray(erg)) {
							sl1 = sl1 + s + "\n";
						}
						alertDialogBuilderSave.setMessage(sl1);
						alertDialogBuilderSave.setPositiveButton(
								"Schließen",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								});
						alertDialogBuilderSave.show();
					}
		});
		alertDialogBuilderSave.setPositiveButton("Ja",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {

						try {

							// A blank field throws here, and the catch below shows the message as
							// a toast.
							if (datumfeld.getText().toString()
									.trim()
									.equalsIgnoreCase("")) {
								throw new Exception(
										"Bitte Datum/Zeit eingeben");
							}
							// A ParseException for text that does not match the pattern also lands
							// in the catch; reformatting stores the value in the exact pattern
							// layout.
							Date dat = DATE_FORMAT
									.parse(datumfeld
											.getText()
											.toString()
											.trim());
							datum = DATE_FORMAT
									.format(dat
											.getTime());
							// Defaults used when none of the later checks match; each following
							// check overwrites the service code, and only radio3 changes the phase
							// to "Ende".
							String leistung = "WB";
							String phase = "Anf";
							String strweg = "Wegegeld";
							if (wegebox.isChecked() == false)
								strweg = "kein Wegegeld";
							// Anzeigen zB beschwerde
							if (radio1.isChecked() == true)
								leistung = "Beschw";
							if (radio4.isChecked() == true)
								leistung = "Berat";
							if (radio5.isChecked() == true)
								leistung = "Vorbesuch";
							if (radio6.isChecked() == true)
								leistung = "Vorsorge";
							// The stored record is erg;datum;leistung;phase;strweg, e.g. "Muster,
							// Anna;<date time>;Berat;Anf;Wegegeld".
							if (radio3.isChecked() == true)
								phase = "Ende";
							// speichern
							speicherHaendlingHausbesuch
									.schreibeHausbesuch(
											erg
													+ ";"
													+ datum
													+ ";"
													+ leistung
													+ ";"
													+ phase
													+ ";"
													+ strweg,
											DATE_FORMAT
													.format(aktDate
															.getTime()));
							Toast.makeText(
									ListeHBActivity.this,
									"Frau "
											+ erg
											+ " "
											+ leistung
											+ " am "
											+ datum
											+ " zugeordnet",
									Toast.LENGTH_SHORT)
									.show();
							// Must be set before the notifyDataSetChanged call that follows, or
							// CustomAdapter would refresh instead of returning to
							// ListeHBLoeschActivity.
							hbGeschrieben = true; // fuer
													// muendlichen
													// Mode

							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							// Catches both the blank-field and the parse failure; the reopened
							// dialog is pre-filled with the current time again, not with the
							// rejected text.
							Toast.makeText(
									ListeHBActivity.this,
									e.getMessage(),
									Toast.LENGTH_SHORT)
									.show();
							// bei falscher Eingabe bleibt
							// Dialog stehen
							frauZuordnen(parent, v, position,
									id);
						}
					}
				});
		// Setting hbGeschrieben lets return mode go back to the record list even though nothing
		// was saved.
		alertDialogBuilderSave.setNegativeButton("nein",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						Toast.makeText(
								ListeHBActivity.this,
								"Keine Leistung erfasst",
								Toast.LENGTH_SHORT)
								.show();
						hbGeschrieben = true;
						if (StandartVar.getMerkRuecksprung())// nur im
																// Ruecksprung-Modus
																// aktualisieren
							adapter.notifyDataSetChanged();
					}
				});
		alertDialogBuilderSave.show();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.endeundloeschen, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every case except beenden returns true; beenden breaks out and reaches return false.
		switch (item.getItemId()) {
		case R.id.beenden:
			MainActivity.passwortChecked = false;
			finish();
			break;
		// Opens the record list and closes this screen, so back navigation does not return here.
		case R.id.loescheneintrag:
			startActivity(new Intent(this, ListeHBLoeschActivity.class));
			finish();
			return true;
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
	 * Neue Frau hinzufuegen oder bearbeiten
	 */
	public void addItems(View v) {
		// Empty names and the false flag make NeueAendernFrau create a new entry rather than edit
		// one.
		hbGeschrieben = false; // fuer muendlichen Mode
		neueAendernFrau.erfasseAendernFrau("", "", false, listItems, adapter);

	}

	/*
	 * Frau suchen
	 */
	public void suchFrau(View v) {
		hbGeschrieben = false; // fuer muendlichen Mode
		// Starts the search with an empty search string; SucheFrau updates the list through
		// listItems and adapter.
		sucheFrau.suchen("", listItems, adapter);
	}

	/*
	 * Adressen bearbeiten
	 */
	public void adrAendItems(View v) {
		// Only arms the flag; the next onListItemClick uses it and clears it.
		adrAendern = true;
		Toast.makeText(ListeHBActivity.this,
				"Änderungsmodus aktiviert, Frau antippen",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Adapter whose refresh can instead leave this screen when a record has just been handled in
	 * return mode.
	 */
	public class CustomAdapter<T> extends ArrayAdapter<T> {
		public CustomAdapter(Context context, int resource,
				List<T> listItems1) {
			super(context, resource, listItems1);
		}

		@Override
		public void notifyDataSetChanged() {

			// The return flag is cleared before the new activity starts, so later refreshes behave
			// normally; StandartVar.merkAktivity was set to this activity in onCreate.
			if (StandartVar.getMerkRuecksprung() && hbGeschrieben) { // nur
																		// fuer
																		// mündliche
																		// Erfassung
																		// Hausbesuch
				StandartVar.setMerkRuecksprung(false);
				// zurueck zur Idex listLoesch
				startActivity(new Intent(StandartVar.merkAktivity,
						ListeHBLoeschActivity.class));
				finish();
			} else {
				// Outside return mode, or when no record was handled, a normal list refresh
				// happens.
				super.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Back goes to FahrtenbuchActivity, and returning true stops the default back handling.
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
