/*
 * Shows a menu screen of four buttons that each open a list screen and close this one; the options
 * menu and the Back key lead back to MainActivity or end the screen. onCreate loads the layout
 * before onInit wires the buttons, so the button fields are set before any click can reach
 * onClick.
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

public class FahrtenbuchActivity extends Activity implements View.OnClickListener {
	Button hausbesuche, kilometer, hbLoeschen, hbListe;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fahrtenbuch);
        onInit();
    }
    
    
    public void onInit(){
    	// Registers this screen as the shared current activity, which KmErfassenAendern uses as
    	// the context for its dialogs.
    	StandartVar.merkAktivity=this;
    	kilometer=(Button) this.findViewById(R.id.button1);
    	 kilometer.setOnClickListener(this);
    	hausbesuche=(Button) this.findViewById(R.id.button2);
    	 hausbesuche.setOnClickListener(this);
    	 
    	 hbLoeschen=(Button) this.findViewById(R.id.button3);
    	 hbLoeschen.setOnClickListener(this);
    	 
    	 hbListe=(Button) this.findViewById(R.id.button4);
    	 hbListe.setOnClickListener(this);

    }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.nurende, menu);
       return true;
 }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case R.id.beenden:{
    		// Clears the password flag on MainActivity before closing; the break leads to the
    		// final return false.
    		MainActivity.passwortChecked=false;
    		this.finish();
    		break;}
    	case R.id.hauptmenue:{
    		startActivity(new Intent(this, MainActivity.class));
    		this.finish();
    		return true;}
    	case R.id.hersHilfe:{
    		Uri uri = Uri.parse("http://www.hers-hilfe.example/hersapphilfe.html");
    		 startActivity(new Intent(Intent.ACTION_VIEW,uri));
    		return true;}

    		

    	}
    
    	// Items not handled here return false, so default menu handling applies.
    	return false;
    }

      public void onClick(View v) {
      	
      	// Ids are compared, not view objects; each match starts the target screen and then
      	// finishes this one, so it leaves the back stack.
      	if (v.getId()==hausbesuche.getId()){
      		startActivity(new Intent(this, ListeHBActivity.class));
      		this.finish();
      	}
      	
      	if (v.getId()==kilometer.getId()){
      		startActivity(new Intent(this, ListeKMActivity.class));
      		this.finish();
      	}

      	if (v.getId()==hbLoeschen.getId()){
      		startActivity(new Intent(this, ListeHBLoeschActivity.class));
      		this.finish();
      	}

      	if (v.getId()==hbListe.getId()){
      		startActivity(new Intent(this, ListeHBLoeschActivity.class));
      		this.finish();
      	}

      }
      
		 @Override
		 public boolean onKeyDown(int keyCode, KeyEvent event) {
			 // Back goes to MainActivity instead of the previous screen.
			 if (keyCode==KeyEvent.KEYCODE_BACK){
				 startActivity(new Intent(this, MainActivity.class));
				 this.finish();
				 return true;
			 }
				 
		     // Every other key keeps the default handling.
		     return super.onKeyDown(keyCode, event);
		 }

}
