/*
 * Lets the user edit the server address, user name and password kept in the private "HERS-APP"
 * preferences through SpeicherHaendling. onInit fills the three fields from storage and makes this
 * activity the button's click handler. A click writes the trimmed values back and returns to
 * MainActivity, while the back key returns without saving.
 */
package com.obrovel.hers_app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class ServerActivity extends Activity implements View.OnClickListener{

	SpeicherHaendling speicherHaendling;
	Button button;
	EditText editText;
	EditText userText;
	EditText passwortText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server);
		onInit();
	}

	public void onInit(){
		// Puts this instance into the static StandartVar.merkAktivity field each time the screen
		// is created.
		StandartVar.merkAktivity = this;
		speicherHaendling = new SpeicherHaendling(getSharedPreferences("HERS-APP", MODE_PRIVATE));
		editText = (EditText) findViewById(R.id.editText1);
		editText.setText(speicherHaendling.leseIP());
	   	userText = (EditText) findViewById(R.id.editText2);
    	userText.setText(speicherHaendling.leseUser());
    	passwortText = (EditText) findViewById(R.id.editText3);
    	passwortText.setText(speicherHaendling.lesePasswort());
    	button = (Button) findViewById(R.id.button1);		
		button.setOnClickListener(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.server, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		speicherHaendling.schreibeIP(editText.getText().toString().trim());
		speicherHaendling.schreibeUser(userText.getText().toString().trim());
		speicherHaendling.schreibePasswort(passwortText.getText().toString().trim());
	    Intent intent = new Intent(ServerActivity.this, MainActivity.class);
	    startActivity(intent);
	    // finish removes this screen from the back stack, so going back from MainActivity does not
	    // return here.
	    finish();		
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back leaves without writing the fields, so unsaved edits are dropped; returning true
	    // consumes the key, so the default back handling does not also run.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {	    	
   	    	Intent myIntent = new Intent(ServerActivity.this, MainActivity.class);
   	    	startActivity(myIntent);
    	    finish();
 	        return true;
	    } else
	    	return super.onKeyDown(keyCode, event);
	}	
}
