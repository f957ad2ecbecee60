/*
 * Lists the entries of the NAMESPEICHERN store and, on a tap, opens a Google Maps search for the
 * address stored for that entry in ADRSPEICHERN. The add, search and change buttons delegate to
 * NeueAendernFrau and SucheFrau, which get the same list and adapter to update. The change button
 * sets adrAendern, so the next tap edits the entry instead of navigating. Back and the main-menu
 * item return to MainActivity.
 */
package com.obrovel.hers_app;

import android.app.ListActivity;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MapsActivity extends ListActivity {

	/**
	 * Backing list of the adapter; the helper objects add to and change it, then refresh through
	 * the adapter.
	 */
	ArrayList<String> listItems=new ArrayList<String>();
	ArrayAdapter<String>adapter;
	SpeicherHaendling speicherHaendling,speicherHaendlingTel,speicherHaendlingAdr;
	String erg,datum;
    Date aktDate;
    /**
     * One-shot mode: the next list tap clears it before editing.
     */
    boolean adrAendern=false;
    NeueAendernFrau neueAendernFrau;
    SucheFrau sucheFrau;
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered as the current screen, so MainActivity's call question can appear here.
        StandartVar.merkAktivity = this;
        setContentView(R.layout.activity_maps);
        adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,listItems);
        setListAdapter(adapter);        
        speicherHaendling=new SpeicherHaendling(getSharedPreferences("NAMESPEICHERN",0));
        speicherHaendlingTel=new SpeicherHaendling(getSharedPreferences("TELEFON",0));        
        speicherHaendlingAdr=new SpeicherHaendling(getSharedPreferences("ADRSPEICHERN",0));       
        // Each stored name entry becomes one row, shown through its toString text.
        for (Object ob:speicherHaendling.leseNameArray()) {
         	listItems.add(ob.toString());
        }
        neueAendernFrau=new NeueAendernFrau(this, speicherHaendling, speicherHaendlingAdr);
        sucheFrau=new SucheFrau(this, speicherHaendling, speicherHaendlingAdr);
    }
    
    public void onListItemClick(ListView l,View v,int position,long id) {
    	// handle click here
    	int posi=l.getItemAtPosition(position).toString().indexOf("\n");
    	if (adrAendern) {
    	   adrAendern=false;
    	   String adr=l.getItemAtPosition(position).toString();
 	       // Rows must contain a comma here: with none, indexOf returns -1 and substring throws.
 	       // Example: "Name, Vorname\nmore" gives name "Name" and first name "Vorname".
 	       int posi2=adr.indexOf(",");
 	       String name=adr.substring(0,posi2).trim();
 	       String rest=adr.substring(posi2+1).trim();
 	       int posi1=rest.indexOf("\n");
 	       String vorname="";
 	       if (posi1!=-1) vorname=rest.substring(0,posi1).trim();
 	       else vorname=rest;
    	   // true marks a change of an existing entry rather than a new one.
    	   neueAendernFrau.erfasseAendernFrau(name, vorname, true,listItems,adapter);
    	}
	    else {
    	// The lookup key is the first line, trimmed; e.g. "Name, Vorname\nmore" gives "Name,
    	// Vorname".
    	if (posi==-1) erg=l.getItemAtPosition(position).toString().trim();
    	else erg=l.getItemAtPosition(position).toString().substring(0, posi).trim();
		aktDate = new Date();
        datum=DATE_FORMAT.format(aktDate.getTime());
    	// The town, postcode and street are looked up in the address store by that key.
    	String ort=speicherHaendlingAdr.leseOrt(erg);
    	String plz=speicherHaendlingAdr.lesePlz(erg);
    	// strasse plz ort übergeben
  		Uri uri = Uri.parse("https://maps.google.de/maps?q="+speicherHaendlingAdr.leseStr(erg)
    	+",+"+plz+"+"+ort+",+Germany&z=12");
		// The street, postcode and town are joined into a map search at zoom level 12, opened in
		// whatever app handles the link.
		Intent it  = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(it);
	    }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.nurende, menu);
		return true;
	}
		
	public boolean onOptionsItemSelected(MenuItem item) {	
         switch (item.getItemId()) {
         	  case R.id.hersHilfe: {
	  		 		 Uri uri = Uri.parse("http://www.vendor.example/hersapphilfe.html");
	  		 		 Intent it  = new Intent(Intent.ACTION_VIEW,uri);
	  		 		 startActivity(it);   
	  		 		 return true;		 		  
  		    }
         	  case R.id.beenden: {
		    			// Clearing the flag makes the next MainActivity start ask for the PIN
		    			// again.
		    			MainActivity.passwortChecked=false;
			    		finish();
			    		// Breaks after finishing, so false is returned.
			    		break;
		    }
    		  case R.id.hauptmenue: {
    			  Intent it=new Intent(this,MainActivity.class);
    			  startActivity(it);
    			  finish();
    			  return true;
    		  }		 
         }
         return false;
	}

	/**
	 * Takes a View, the signature a layout onClick handler needs; opens the capture dialog for a
	 * new entry.
	 */
	public void addItems(View v) {
		// frau erfassen
		neueAendernFrau.erfasseAendernFrau("", "", false,listItems,adapter);		
	}
	
	/**
	 * Starts a search with an empty term; SucheFrau updates the list through the adapter.
	 */
	public void suchFrau(View v) {
		// frau suchen
		sucheFrau.suchen("", listItems, adapter);
	}

	public void adrAendItems(View v) {
		// adress ändern
		adrAendern=true;
		Toast.makeText(this, "Änderungsmodus aktiviert, Frau antippen", Toast.LENGTH_SHORT).show();
	}    

	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back always goes to a fresh main screen instead of the previous activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
  		 	Intent uebergabe=new Intent(this,MainActivity.class);
			startActivity(uebergabe);
			finish();	    
       	   return true;
		   }
        else return super.onKeyDown(keyCode,event);
    }
}
