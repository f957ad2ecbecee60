/*
 * Shows the main menu, locks it behind a PIN kept in shared preferences, and watches the phone's
 * call state so that a finished call can be recorded as a telephone consultation. onCreate calls
 * onInit, which binds the buttons, opens one SpeicherHaendling per preference file, runs the PIN
 * dialogs while the static passwortChecked flag is false, and registers a call listener. Each
 * button and menu action first passes messagecheck, which hands over to MessageActivity while a
 * message is pending, and then pruefeBerechtigung, which closes the screen unless the PIN was
 * accepted. Many actions start another activity and finish this one. Exiting through the menu or
 * the back dialog clears passwortChecked, so the next start asks for the PIN again.
 */
package com.obrovel.hers_app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class MainActivity extends Activity implements View.OnClickListener {
		
	/**
	 * One button per main-menu entry, bound to its layout id in onInit; onClick tells them apart
	 * by id.
	 */
	Button geb012013,pcButton,loeschButton,fahrtenbuch,telefonberatung,
	routenplaner,grenzen,karteButton,gebrechButton;
    /**
     * Each wrapper reads a different SharedPreferences file, opened in onInit; the pc button
     * passes most of them to SmbActivity.
     */
    SpeicherHaendling speicherHaendling,speicherKmSpeichern,speicherNameSpeichern,
    speicherHBSpeichern,speicherTelSpeichern,speicherAdrSpeichern,
    speicherTelNrSpeichern,speicherTelNameSpeichern,speicherHaendlingZaehler;
    Date aktDate;
	/**
	 * Static, so it survives this activity being finished and recreated when the user returns from
	 * other screens; the exit paths set it back to false, which forces the PIN prompt on the next
	 * launch.
	 */
	static Boolean passwortChecked=false;
	/**
	 * Static and filled in onInit; it stays null if the package lookup fails.
	 */
	static PackageInfo pinfo;
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	EditText passwortfeld;
	private TelephonyManager telephonyManager;
	/** Static, so a new main screen can stop the listener that the one before it registered. */
	private static PhoneStateListener phoneStateListener;
	/**
	 * Last call state the listener saw; on IDLE it tells an answered call (OFFHOOK before) apart
	 * from one that only rang.
	 */
	private int merkState=0;
	/**
	 * Number of the last answered call, read by frage; empty when neither the listener nor the
	 * call log gives one.
	 */
	private String merkTel="";
	TextView meldung;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);setContentView(R.layout.activity_main);
		onInit();
	}

	public void onInit() {
		// Registers this screen as the current one, so frage can build its dialog on it from the
		// listener callback.
		StandartVar.merkAktivity=this;
		geb012013=(Button)findViewById(R.id.button1);geb012013.setOnClickListener(this);
		pcButton=(Button)findViewById(R.id.button2);pcButton.setOnClickListener(this);
		loeschButton=(Button)findViewById(R.id.button6);loeschButton.setOnClickListener(this);
		karteButton=(Button)findViewById(R.id.button8);karteButton.setOnClickListener(this);
		gebrechButton=(Button)findViewById(R.id.button3);gebrechButton.setOnClickListener(this);
		fahrtenbuch=(Button)findViewById(R.id.button4);fahrtenbuch.setOnClickListener(this);
		telefonberatung=(Button)findViewById(R.id.button5);telefonberatung.setOnClickListener(this);
		routenplaner=(Button)findViewById(R.id.button7);routenplaner.setOnClickListener(this);
		grenzen=(Button)findViewById(R.id.button9);grenzen.setOnClickListener(this);
		// Mode 0 is Context.MODE_PRIVATE; each name is a separate preference file shared with the
		// other screens that open it.
		speicherHaendling=new SpeicherHaendling(getSharedPreferences("HERS-APP",0));
		speicherKmSpeichern=new SpeicherHaendling(getSharedPreferences("KMSPEICHERN",0));
		speicherNameSpeichern=new SpeicherHaendling(getSharedPreferences("NAMESPEICHERN",0));
		speicherHBSpeichern=new SpeicherHaendling(getSharedPreferences("HAUSBESUCH",0));
		speicherTelSpeichern=new SpeicherHaendling(getSharedPreferences("TELEFON",0));
		speicherAdrSpeichern=new SpeicherHaendling(getSharedPreferences("ADRSPEICHERN",0));
		speicherTelNrSpeichern=new SpeicherHaendling(getSharedPreferences("TELNRSPEICHERN",0));
		speicherTelNameSpeichern=new SpeicherHaendling(getSharedPreferences("TELNAMESPEICHERN",0));
		speicherHaendlingZaehler=new SpeicherHaendling(getSharedPreferences("COUNT",0));
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        // password abfrage
        if (!passwortChecked) passwort_check();
        meldung=(TextView)findViewById(R.id.textView1); 
        // anrufabfangen
        telephonyManager= (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);   
        // Without this, each return to the main screen would add one more listener, and each would
        // raise its own question after a call.
        if (phoneStateListener!=null) telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        phoneStateListener = new PhoneStateListener(){
        	@Override  
           public void onCallStateChanged(int state, String incomingNumber){              
              StringBuilder strBuf = new StringBuilder();
              strBuf.append("\nNummer:\t"+incomingNumber+"\nStatus:\t");
    		  // RINGING leaves merkState unchanged, so a missed call (IDLE, RINGING, IDLE) never
    		  // reaches the question.
    		  switch(state){
                // Zustand 1: Es klingelt
                case TelephonyManager.CALL_STATE_RINGING:                              
                    // building string
                    strBuf.append("Klingeln");                                
                    break;
                 case TelephonyManager.CALL_STATE_OFFHOOK:  
                	 // Wir gehen ran
                	merkState=state;
                    strBuf.append("Anruf angenommen");                     
                    break;
                case TelephonyManager.CALL_STATE_IDLE: 
                	// Anruf beendet                	
                    strBuf.append("Aufgelegt / Standardzustand");
                    // Only an OFFHOOK to IDLE change records the call; e.g. IDLE, RINGING, OFFHOOK
                    // (merkState 2), IDLE matches here and calls frage.
                    if (merkState==TelephonyManager.CALL_STATE_OFFHOOK) {
                    	merkState=state;
                    	// The platform may pass an empty number; the call log is then tried
                    	// instead.
                    	if (!incomingNumber.trim().equals("")) merkTel=incomingNumber.trim();
                    	else {
                    		// No number from an earlier call is kept when the call log gives none.
                    		merkTel="";
                    		// Pauses 500 ms on the listener's thread before querying the call log;
                    		// an interruption only shortens the wait.
                    		try {Thread.sleep(500);}
                    		catch(InterruptedException e){
                    		}
                        	String[] strFelder = { android.provider.CallLog.Calls.NUMBER };
                        	try {                        	
                                // Sorted newest first, so row 0 is the latest log entry. A missing
                                // call-log permission, an empty log or a null number all end in
                                // the empty catch and leave merkTel empty.
                                Cursor cursor = getContentResolver().query(
                                		CallLog.Calls.CONTENT_URI,
                                        strFelder, 
                                        null,
                                        null, 
                                        CallLog.Calls.DATE + " desc");
                                 cursor.moveToFirst();
                                 if(!cursor.getString(0).trim().equals("")) merkTel=cursor.getString(0).trim();                                  
                                 cursor.close();
                            } catch (Exception ex) { }
                    	}
                    	// Asked after every answered call, whether or not a number was found.
                    	frage();
                    }
                    // Set on every IDLE, so the next call starts from the idle state.
                    merkState=state;                                      
                    break;
    		  }
           }
        };
        // Registrieren für Anrufe
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}       

	// frage ob als Telefonberatung erfassen
    public void frage() {
    	// erst mal name holen falls es eine adress Nr ist
    	String name=speicherTelNameSpeichern.leseTelName(merkTel);
        // Built on whichever screen last stored itself in StandartVar, which may be another
        // activity such as MapsActivity.
        final AlertDialog.Builder builder = new AlertDialog.Builder(StandartVar.merkAktivity);
	    builder.setTitle("Frage");
	    String anzeige="";
	    // The label prefers the stored name for the number, then the bare number, and stays empty
	    // when neither exists.
	    if (!name.equals("")) anzeige="("+name+")";
	    else if (!merkTel.equals("")) anzeige="("+merkTel+")";	    
	    builder.setMessage("Anruf als Telefonberatung erfassen ? "+anzeige);
	    builder.setPositiveButton("Erfassen", new DialogInterface.OnClickListener() {
	    	public void onClick(final DialogInterface dialog, final int which) {	    		
	    		// A number with a known name is saved at once under the key "name;dd.MM.yyyy
	    		// HH:mm", with the same date text as its value.
	    		if (!name.equals("")) {
		    		aktDate = new Date();
		            String dateString = DATE_FORMAT.format(aktDate.getTime());
		            speicherTelSpeichern.schreibeTelefon(name+";"+dateString,DATE_FORMAT.format(aktDate.getTime()));	    		    		
	    		}
       		else {
       			// An unknown number is stored for ListeTelActivity to use, and the main screen is
       			// replaced by that list.
       			speicherTelNrSpeichern.schreibeTelNr(merkTel);
	    		Intent weiter=new Intent(StandartVar.merkAktivity,ListeTelActivity.class);
	    		startActivity(weiter);
	    		finish();
       		}
	        }
	    });
    	builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
	        public void onClick(final DialogInterface dialog, final int which) {	        	
	        	// Cancelling stores an empty number in place of any earlier one.
	        	speicherTelNrSpeichern.schreibeTelNr("");
	        }
     	});
        // Showing throws if the screen behind StandartVar.merkAktivity is no longer shown; the
        // exception is dropped and no question appears.
        try {builder.show();}
        catch(Exception ex) {}
	}

	// password einlesen und prüfen
	private void passwort_check() {
		// passwort defaultmässig muss, es kann aber abgestellt werden
		if ("".equals(speicherHaendling.lesePasswortMuss())) {
			// An empty PasswortMuss value means a PIN is required. With no PIN stored, one is set
			// up; otherwise it is asked for. Any other value (passwordMuss writes "N") unlocks
			// without asking.
			if ("".equals(speicherHaendling.lesePin())) erfassePasswort(null);
			else pruefePasswort();
		}
	    else passwortChecked=true;
	}

	/**
	 * Called with null to ask for a new PIN, then with that entry to ask for the repeat. show does
	 * not wait, so the returned text is the field's content right after the dialog opens; callers
	 * ignore it.
	 */
	private String erfassePasswort(final String uebPasswort) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Passwort");
	    if (uebPasswort==null) builder.setMessage("Bitte neues Passwort eingeben");
	    else builder.setMessage("Bitte Passwort wiederholen");
	    LayoutInflater inflater = LayoutInflater.from(this);
	    final View view = inflater.inflate(R.layout.promptpw, null); 
	    // passwortfeld is shared: each new dialog replaces it, and the click handlers read the one
	    // set last.
	    passwortfeld = (EditText) view.findViewById(R.id.editTextPasswort); 
	    builder.setView(view); 
	    builder.setPositiveButton("Speichern", new DialogInterface.OnClickListener() {
	        public void onClick(final DialogInterface dialog, final int which) {
	        	try {
	        	// An empty entry shows a toast and reopens the same step.
	        	if (passwortfeld.getText().toString().trim().equalsIgnoreCase(""))
	        		throw (new Exception("Bitte Passwort eingeben"));
	        	else {
	        		if (uebPasswort!=null) {
	        			// Letter case is ignored, so "abc" confirms "ABC".
	        			if (uebPasswort.equalsIgnoreCase(passwortfeld.getText().toString().trim())) {
	        			}
	        		    else throw (new Exception("Passwortwiederholung weicht ab, bitte nochmal!"));	        			
	        		}
	        		else {
	        			// The repeat dialog stores the PIN and unlocks once both entries match.
	        			erfassePasswort(passwortfeld.getText().toString().trim());
	        			return;
	        		}
	        		// The PIN is saved only after the repeat matches, and only then is the screen
	        		// unlocked.
	        		speicherHaendling.schreibePin(passwortfeld.getText().toString().trim());
	        		passwortChecked=true;        	        		        	
	        	}
	        	}
	        	catch(Exception ex) {
	        	Toast.makeText(MainActivity.this,ex.getMessage(),Toast.LENGTH_SHORT).show();
	        	// Reopens the same step: after a mismatch only the repeat is asked again, while an
	        	// empty first entry asks for a new PIN again.
	        	erfassePasswort(uebPasswort);
	        	}
	        }
	    });
	    // With no negative button, dismissing the dialog leaves passwortChecked false, and every
	    // later action closes the screen.
	    builder.show();
	    return passwortfeld.getText().toString().trim();	   
	}
	
	private String pruefePasswort() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Passwort");
	    builder.setMessage("Bitte Passwort eingeben");
	    LayoutInflater inflater = LayoutInflater.from(this);
	    final View view = inflater.inflate(R.layout.promptpw, null); 
	    passwortfeld = (EditText) view.findViewById(R.id.editTextPasswort); 
	    builder.setView(view); 
	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        public void onClick(final DialogInterface dialog, final int which) {
	        	try {
	        		// Unlocks only when the entry equals the stored PIN.
	        		passwortDialogCheck();
	        		passwortChecked=true;        		 	        	
	        	}
	        	catch(Exception ex) {
	        	Toast.makeText(MainActivity.this,ex.getMessage(),Toast.LENGTH_SHORT).show();
	        	// A wrong or empty entry shows the reason and reopens this prompt.
	        	pruefePasswort();
	        	}
	        }
	    });
	    // Changing the PIN first needs the current one; the new PIN then goes through
	    // erfassePasswort, which also unlocks.
	    builder.setNegativeButton("Passwort ändern", new DialogInterface.OnClickListener() {
	        public void onClick(final DialogInterface dialog, final int which) {
	        	try {
	        		passwortDialogCheck();
	        		erfassePasswort(null);
	        	}
	        	catch(Exception ex) {
	        	Toast.makeText(MainActivity.this,ex.getMessage(),Toast.LENGTH_SHORT).show();
	        	pruefePasswort();
	        	}
	        }
	    });
	    builder.show();
	    return passwortfeld.getText().toString().trim();	   
	}

	/**
	 * Compares the trimmed entry with the stored PIN, ignoring case; the exception text is shown
	 * as the caller's toast.
	 */
	private void passwortDialogCheck() throws Exception {
        if (passwortfeld.getText().toString().trim().equalsIgnoreCase(""))
    		throw (new Exception("Bitte Passwort eingeben"));
        else {
        	if (!passwortfeld.getText().toString().trim().equalsIgnoreCase(speicherHaendling.lesePin())) 
        		throw (new Exception("Passwort falsch, Anwendung neu starten!"));
        }
	}
	
	/**
	 * On false the callers finish the screen, so a locked app closes on its first action.
	 */
	private Boolean pruefeBerechtigung() {
	   if (!passwortChecked) {
		   Toast.makeText(this, "Anwendung gesperrt, bitte neu Starten und Passwort eingeben", Toast.LENGTH_SHORT).show();
		   return false;
	   }
	   else return true;
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// When messagecheck returns false it has already started MessageActivity and finished this
		// screen.
		if (messagecheck()) {
		   if (!pruefeBerechtigung()) finish();
		   else {
		   // Separate ifs rather than else-if; the view ids are distinct, so at most one branch
		   // runs.
		   if (v.getId()==geb012013.getId()) {
		 		 // Opens a web document in whatever app handles ACTION_VIEW; the main screen stays
		 		 // open.
		 		 Uri uri = Uri.parse("http://www.publisher.example/software/Vertrag012018.pdf");	  		
				 Intent it  = new Intent(Intent.ACTION_VIEW,uri);
				 startActivity(it);   
		 	}
		 	if (v.getId()==gebrechButton.getId()) {
		 			Intent weiter=new Intent(this,GebRechActivity.class);
		    		startActivity(weiter);
		    		finish();
		 	}
		 	if (v.getId()==fahrtenbuch.getId()) {
	    			Intent weiter=new Intent(this,FahrtenbuchActivity.class);
		    		startActivity(weiter);
		    		finish();
		 	}
		 	if (v.getId()==telefonberatung.getId()) {
	    			Intent weiter=new Intent(this,TelefonActivity.class);
		    		startActivity(weiter);
		    		finish();
		 	}
		 	if (v.getId()==routenplaner.getId()) {
	    			Intent weiter=new Intent(this,MapsActivity.class);
		    		startActivity(weiter);
		    		finish();
		 	}
		 	if (v.getId()==grenzen.getId()) {
    			Intent weiter=new Intent(this,GrenzenActivity.class);
	    		startActivity(weiter);
	    		finish();
		 	}
		 	if (v.getId()==karteButton.getId()) {
    			Intent weiter=new Intent(this,CardActivity.class);
	    		startActivity(weiter);
	    		finish();
		 	}
		 	if (v.getId()==loeschButton.getId()) {
		 			loescheGesamt();
		 	}
		 	if (v.getId()==pcButton.getId()) {
		 	    // alle erfassten Daten auf den Server übertragen
		 		speicherHaendling.schreibeMerker();
		 		// Without a stored server address, the user is sent to ServerActivity to enter one
		 		// before uploading.
		 		if (speicherHaendling.leseIP().equalsIgnoreCase("")) {
		 			Toast.makeText(this, "Erst Server/IP vergeben, dann wiederholen", Toast.LENGTH_SHORT).show();
		 			Intent weiter=new Intent(this,ServerActivity.class);
		    		startActivity(weiter);
		    		finish();
		 		}
		 		else {
		 	        // SmbActivity gets this activity plus the storage wrappers listed below.
		 	        SmbActivity copy=new SmbActivity(this);
		 		    copy.execute(speicherHaendling,speicherKmSpeichern,speicherNameSpeichern,
		 	        speicherHBSpeichern,speicherTelSpeichern,speicherAdrSpeichern,speicherTelNameSpeichern,
		 	        speicherHaendlingZaehler);
		 		}
		 	}		 	
		 }		
		}
	 }
	 
	 @SuppressWarnings("deprecation")
	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {	
		if (messagecheck()) {
			if (!pruefeBerechtigung()) finish();
			   else {
	         switch (item.getItemId()) {
	              case R.id.server: {
	     		     Intent weiter=new Intent(this,ServerActivity.class);
	    		     startActivity(weiter);
	    		     finish();
	    		     return true;
	              }	    		  
	    		  case R.id.namenListe:{
	      		       Intent weiter=new Intent(this,ListeHBActivity.class);
	      		       startActivity(weiter);
	      		       finish();
	      		       return true;		    		  
	    		  }
	    		  case R.id.kilometer: {
	 	               kilometerMuss();
	 	               return true;    			    			    	
	              }	    		  
	    		  case R.id.hersHilfe: {
  		 		 Uri uri = Uri.parse("http://www.vendor.example/hersapphilfe.html");
  		 		 Intent it  = new Intent(Intent.ACTION_VIEW,uri);
  		 		 startActivity(it);   
  		 		 return true;		 		  
  		    	  }
	    		  case R.id.autor: {
			 		 Uri uri = Uri.parse("http://www.publisher.example");	  		
					 Intent it  = new Intent(Intent.ACTION_VIEW,uri);
					 startActivity(it);   
					 return true;		 		  
	    	  }
	    		  case R.id.password: {
	    		       passwordMuss();
	    		       return true;  
	    		  }
	    		  case R.id.beenden: {
		    			passwortChecked=false;
			    		finish();
			    		// Breaks out after finishing, so false is returned; clearing the flag
			    		// forces the PIN prompt on the next start.
			    		break;
		    	  }
	    		  case R.id.datenSchutz: {
	     		       Uri uri = Uri.parse("http://www.vendor.example/datenschutz.html");	  		
	     			   Intent it  = new Intent(Intent.ACTION_VIEW,uri);
	     	  		   startActivity(it);   
	     	  		   return true;		 		  
	    		  }
   		    }
			   }
	        // Reached for ids not handled above and for beenden.
	        return false;
		}
	    else return false;		
	}
	
	/**
	 * Toggles PasswortMuss between "" (PIN required) and "N" (not required); passwort_check reads
	 * it at the next locked start.
	 */
	private void passwordMuss() {
		  Toast toast;
		  if ("".equals(speicherHaendling.lesePasswortMuss())) {			  
			  speicherHaendling.schreibePasswortMuss("N"); 
			  toast = Toast.makeText(this, "Password nicht mehr einzugeben", Toast.LENGTH_SHORT);			  
		  }
		  else {
			  speicherHaendling.schreibePasswortMuss("");
			  toast = Toast.makeText(this, "Password wieder Pflicht", Toast.LENGTH_SHORT);				  
		  }
		  toast.show();
	}
	
	/**
	 * Toggles KilometerMuss between "" (required) and "N" (not required), in the same way as
	 * passwordMuss.
	 */
	private void kilometerMuss() {
		  Toast toast;
		  if ("".equals(speicherHaendling.leseKilometerMuss())) {			  
			  speicherHaendling.schreibeKilometerMuss("N"); 
			  toast = Toast.makeText(this, "Kilometer nicht mehr Pflicht", Toast.LENGTH_SHORT);			  
		  }
		  else {
			  speicherHaendling.schreibeKilometerMuss("");
			  toast = Toast.makeText(this, "Kilometer wieder Pflicht", Toast.LENGTH_SHORT);				  
		  }
		  toast.show();
	}      
    
	/**
	 * Clears only the KMSPEICHERN, NAMESPEICHERN, HAUSBESUCH and TELEFON stores; addresses, number
	 * and name lists, the counter and the main settings are kept.
	 */
	private void loescheGesamt() {
	 	// abfrage ob wirklich ?
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Löschen");
	    builder.setMessage("Wollen Sie wirklich alle erfassten Daten löschen ?");
	    builder.setPositiveButton("Löschen", new DialogInterface.OnClickListener() {
	        public void onClick(final DialogInterface dialog, final int which) {
	    		speicherKmSpeichern.loeschen();
	    		speicherNameSpeichern.loeschen();
	    		speicherHBSpeichern.loeschen();
	    		speicherTelSpeichern.loeschen();
	    		Toast.makeText(MainActivity.this, "Alle Daten gelöscht", Toast.LENGTH_SHORT).show();
	        }
	    });
	    builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
	        public void onClick(final DialogInterface dialog, final int which) {
	    		Toast.makeText(MainActivity.this, "Löschen abgebrochen", Toast.LENGTH_SHORT).show();
	        }
	    });
	    builder.show();
	 	 }
	
    /**
     * Back asks before closing, and "Ja" clears the unlock flag. Back, and any key after
     * messagecheck has redirected, return true; other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    if (messagecheck()) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { 	   	    	
     	   // abfrage ob Progobeenden
  	       final AlertDialog.Builder builder = new AlertDialog.Builder(this);
  	       builder.setTitle("Sie haben die Zurück Taste gedrückt");
  	       builder.setMessage("Möchten Sie das Programm wirklich beenden?");
  	       builder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
  	          public void onClick(final DialogInterface dialog, final int which) {
  	        	 passwortChecked=false;
  	        	 finish();
  	         }
  	       });
  	       builder.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
  	          public void onClick(final DialogInterface dialog, final int which) {  	        	
  	         }
  	       });
  	       builder.show();  	         
        }
        else return super.onKeyDown(keyCode,event);
	   }
        return true;
      }

	/**
	 * A pending message that is not blank replaces this screen with MessageActivity; null or blank
	 * lets the action go ahead.
	 */
	private boolean messagecheck() {
	   if (speicherHaendling.leseMeldung()==null || speicherHaendling.leseMeldung().trim().equals("")) return true;
	   Intent uebergabe=new Intent(this,MessageActivity.class);
	   startActivity(uebergabe);
	   finish();
	   return false;
	}
}
