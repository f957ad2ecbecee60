package com.obrovel.hers_app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists all stored telephone consultations sorted by date, with a header row before each date.
 * Tapping a row offers to delete it.
 */
public class ListeTelLoeschActivity extends ListActivity {

	// ArrayList<String> listItems = Liste mit Beratungen, nicht gruppiert,
	// aus dieser Liste wird listItems1 zusammengestellt
    ArrayList<String> listItems = new ArrayList<String>();  
    
    // ArrayList<String> listItems1 = Liste mit Beratungen,
	// (gruppiert nach Datum)
    ArrayList<String> listItems1 = new ArrayList<String>();
    
   
    //Adapter,der Zeichenketten teilt (Standard-Adapter)
    //um auf Daten ranzukommen
    ArrayAdapter<String> adapter;  
    
    //Zwischenferg um selektierten Eintrag zu speichern
    String erg;
    
    //Instanz der Routinen zum Lesen und Loeschen der telefonischen Beratungen
  	SpeicherHaendling speicherHaendlingTel;

    

  	/** Called when the activity is first created. */
  	@Override
  	public void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);

  		// Damit Merk-Activity in Standart-Var gemerkt wird
  		// bei jeder Activity unveraendert
  		StandartVar.merkAktivity = this;

  		// In Layout==R.layout.activity_liste_telloesch sind alle grafischen Elemente hinterlegt
  		setContentView(R.layout.activity_liste_telloesch);
				
		// SharedPreferences "TELEFON" enthalten die telefonischen Beratungen
		speicherHaendlingTel = new SpeicherHaendling(getSharedPreferences("TELEFON",0));

		fuellenMap();


		Toast.makeText(
				ListeTelLoeschActivity.this,
				 "Zum Löschen gewünschte Telefonberatung antippen" ,
				Toast.LENGTH_SHORT).show();
		

	}
	
	/**
	 * Rebuilds both lists from storage and attaches a new adapter. Both lists are cleared first,
	 * so repeated calls, such as after a deletion, do not duplicate rows.
	 */
	public void fuellenMap(){
		
		
		
		//ArrayAdapter nimmt item vom array listItems1 und speichert es in die row
		//listItems1 werden mit Dates beim on draw gezeichnet
		adapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_list_item_1,
				listItems1);
		//Adapter wird gesetzt
		setListAdapter(adapter);
		
		listItems.clear();
		listItems1.clear();
		// Each row is one key from the map returned by leseTelefonArray().
		for (Object namen : speicherHaendlingTel.leseTelefonArray().keySet().toArray()) {
    		listItems.add(namen.toString());
    	}
		
		// Sorts only by isoDatum. Collections.sort is stable, so entries on the same date keep
		// their key-set order, which a map does not fix.
		Collections.sort(listItems, new SortierenItems()); 
		
		

		
		// vor jedem neuen Datum wird eine Ueberschriftszeile eingefuegt
		String merkDatum="";
		// A header is added whenever an entry's isoDatum differs from the previous entry's. This
		// gives one header per date only because the list is sorted above.
		for (String eintrag : listItems) {
			if (!merkDatum.equals(DatumsRoutinen.isoDatum(eintrag))){
				listItems1.add("**** " + DatumsRoutinen.normalDatum(eintrag) + " ****");	
				merkDatum = DatumsRoutinen.isoDatum(eintrag);
			}
			listItems1.add(eintrag);
		}
		
		
        
	}
	/* Hier wird eine telefonische Beratung angeklickt,
    * um sie zu loeschen
    */   
	@Override
	public void onListItemClick(ListView l, View v, int position, final long id) {
		 erg = l.getItemAtPosition(position).toString(); 
		 // A date header row is no consultation, so tapping it offers nothing to delete.
		 if (erg.startsWith("**** ")) return;
		 loescheTelefon(erg);
		  
		
	} // ende onListItemClick    
	
	
	/*
     * "nurende" vergibt dazu noch die Moeglichkeit, 
     * um in Menue wegzuspringen
     */
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.nurende, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    Intent myIntent;  // myIntent ist nur zum um Unterseite oeffnen
	    Uri myUri;       // myUri nur zum um Unterseite oeffnen
	    
	    switch (item.getItemId()) {
	      // Clears the password flag before finishing. The break reaches return false.
	      case R.id.beenden:
	    	  MainActivity.passwortChecked = false;
	    	  finish();
	    	  break;
	      
	      case R.id.hauptmenue:
		    	myIntent = new Intent(this, MainActivity.class);
		    	startActivity(myIntent);
		        finish();
		        return true;
		        
	      case R.id.hersHilfe:
	    	  //Hilfeseite im Browser oeffnen
	    	  myUri = Uri.parse("http://www.app-hilfe.example/hersapphilfe.html");
	    	  myIntent = new Intent(Intent.ACTION_VIEW, myUri);
	    	  startActivity(myIntent);
	    	  return true;
	    }
	    return false;
	}
 
	
	// sortiert die Eintraege nach ihrem ISO-Datum
	public class SortierenItems implements Comparator<String>{
		  /**
		   * Compares the isoDatum strings character by character, not as parsed dates.
		   */
		  public int compare(String a, String b) {
			  return DatumsRoutinen.isoDatum(a).compareTo(DatumsRoutinen.isoDatum(b));
		  }
	}
	
	private void loescheTelefon(final String uebTelefon) {
        //Parameter uebTelefon ist von onListItemClick uebergeben

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Löschen");
       
        alert.setMessage("Telefonische Beratung:" + uebTelefon + " löschen ?");

        //positive Button loescht
        //negative bedeutet, dass nicht geloescht wird und Alert geht zu
        
        

        alert.setPositiveButton("Löschen", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                // Removes the entry from storage. The rebuild below then makes the list match
                // storage again.
                speicherHaendlingTel.loeschTelefon(uebTelefon);
                
                
                
                //Listen werden leer gemacht und wieder gefuellt
                fuellenMap();
                
                Toast.makeText(ListeTelLoeschActivity.this,"gelöscht:" + uebTelefon,
                        Toast.LENGTH_SHORT).show();
            }

        });



        alert.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                Toast.makeText(ListeTelLoeschActivity.this,"Löschen abgebrochen",Toast.LENGTH_SHORT).show();
            }

        });

        alert.show();

        
        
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
