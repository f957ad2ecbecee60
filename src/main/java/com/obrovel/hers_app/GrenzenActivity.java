/*
 * Takes a date typed in German medium format and shows three dates derived from it, 10 days, 84
 * days and 9 months later, one per line. The input field is disabled while the text is built and
 * enabled again afterwards. A parse error shows a message and leaves the previous result in place.
 * Navigation through the second button, the options menu and the Back key works as in
 * GebRechActivity.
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

public class GrenzenActivity extends Activity implements View.OnClickListener {
	Button button ;
	Button zurueck ;
	TextView editTextneu;
	EditText editText;
	TextView meldung;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grenzen);
        onInit();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
       getMenuInflater().inflate(R.menu.nurende, menu);
       return true;
   }

    
    public void onInit(){
    	// Makes this screen the shared current activity before the views are looked up.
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
            formatter = DateFormat.getDateInstance(DateFormat.MEDIUM,Locale.GERMAN);
            date = new Date();
            try {
           
                // DateFormat.parse reads from the start of the text and ignores anything after a
                // valid date; lenient parsing rolls out-of-range days over.
                date = formatter.parse(editText.getText().toString());
            } catch (Exception ie) {
				// This return comes before the disable, so the field stays enabled after bad
				// input.
				meldung.setText("Bitte korrektes Datum eingeben");
				return;
			}
            editText.setEnabled(false);
            meldung.setText("");
           
            Calendar myC = Calendar.getInstance();

            // Each offset starts again from the entered date, because add changes the calendar in
            // place; without the reset the offsets would add up.
            myC.setTime(date);
            myC.add(Calendar.DATE, 10);
          	String myText="10. Tag: "+DateFormat.getDateInstance().format(myC.getTime())+"\n";
           	
            myC.setTime(date);
            // 84 days is 12 weeks of 7 days.
            myC.add(Calendar.DATE, 84);
           	myText=myText+"12 Wochen: "+DateFormat.getDateInstance().format(myC.getTime())+"\n";
          	
            myC.setTime(date);
            // Adding months keeps the day of month where it can and otherwise clamps it, e.g. day
            // 31 landing in a 30-day month gives day 30.
            myC.add(Calendar.MONTH, 9);
          	myText=myText+"9 Monate: "+DateFormat.getDateInstance().format(myC.getTime())+"\n";
          	
           	editTextneu.setText(myText);
           	editText.setEnabled(true);
           	
    		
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
    		// Clears MainActivity's password flag before closing; the break ends in return false.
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
		 // Back returns to MainActivity.
		 if (keyCode==KeyEvent.KEYCODE_BACK){
			 startActivity(new Intent(this, MainActivity.class));
			 this.finish();
			 return true;
		 }
			 
	     return super.onKeyDown(keyCode, event);
	 }

   
}
