/*
 * Takes a date typed in German medium format, adds 281 days and shows the result, with a status
 * line for input errors. The other button and the Back key return to MainActivity, and the options
 * menu opens ServerActivity or the help page, or closes the screen. onInit runs after
 * setContentView because it looks up the views.
 */
package com.obrovel.hers_app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GebRechActivity extends Activity implements View.OnClickListener {
	Button button ;
	Button zurueck ;
	TextView editTextneu;
	EditText editText;
	TextView meldung;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gebrech);
        onInit();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
       getMenuInflater().inflate(R.menu.nurende, menu);
       return true;
   }

    
    public void onInit(){
    	// Records this screen as the shared current activity for code that needs a context.
    	StandartVar.merkAktivity=this;
    	button=(Button) this.findViewById(R.id.button1);
    	button.setOnClickListener(this);
    	zurueck=(Button) this.findViewById(R.id.button2);
    	zurueck.setOnClickListener(this);
    	editText= (EditText) this.findViewById(R.id.editText1);
    	editTextneu=(TextView) this.findViewById(R.id.textView3);
    	meldung=(TextView) this.findViewById(R.id.textView4);
    	meldung.setText("Bitte Datum eingeben");
    }

    
    @Override
    public void onClick(View v) {
    	
    	if (v.getId()==button.getId()){
    		
    		DateFormat formatter;
       	 	Date date;
            // The parser expects the German medium style, with day, month and year separated by
            // dots; it is lenient by default, so a day such as 32 rolls into the next month.
            formatter = DateFormat.getDateInstance(DateFormat.MEDIUM,Locale.GERMAN);
            date = new Date();
            try {

                date = formatter.parse(editText.getText().toString());
            } catch (Exception ie) {
				// On a parse failure the message is shown and the method returns, so the previous
				// result stays.
				meldung.setText("Bitte korrektes Datum eingeben");
				return;
			}
            meldung.setText("");
            
            Calendar myC = Calendar.getInstance();
            myC.setTime(date);
            
            // Calendar.add carries across month and year ends; 281 days is 40 weeks and one day.
            myC.add(Calendar.DATE, 281);
           	// The output uses the device's default locale and style, so it can look different from
           	// the input format.
           	String myText=DateFormat.getDateInstance().format(myC.getTime());
           	
           	editTextneu.setText(myText);
            
    		
    	}
    	
    	if (v.getId()==zurueck.getId()){
  
    		startActivity(new Intent(this, MainActivity.class));
    		this.finish();
    		
      	}


    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case R.id.beenden:{
    		// Clears MainActivity's password flag and closes; the break leads to the final return
    		// false.
    		MainActivity.passwortChecked=false;
    		this.finish();
    		break;}
    	case R.id.hauptmenue:{
    		startActivity(new Intent(this, MainActivity.class));
    		this.finish();
    		return true;}
    	case R.id.server:{
    		startActivity(new Intent(this, ServerActivity.class));
    		this.finish();
    		return true;}
    	case R.id.hersHilfe:{
    		Uri uri = Uri.parse("http://www.hers-hilfe.example/hersapphilfe.html");
    		 startActivity(new Intent(Intent.ACTION_VIEW,uri));
    		return true;}

    		

    	}
    
    	return false;
    }
    
    
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back returns to MainActivity instead of the previous screen.
		 if (keyCode==KeyEvent.KEYCODE_BACK){
			 startActivity(new Intent(this, MainActivity.class));
			 this.finish();
			 return true;
		 }
			 
	     return super.onKeyDown(keyCode, event);
	 }

   
}
