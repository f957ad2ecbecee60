/*
 * Shows a message stored through SpeicherHaendling in the "HERS-APP" preferences, then leads the
 * user back to MainActivity. onInit records this activity in StandartVar.merkAktivity, displays
 * the text from leseMeldung and calls loeschMeldung straight after it. The zurueck button, the
 * device back key and the hauptmenue menu item all start MainActivity and finish this activity.
 * The server item opens ServerActivity instead, and beenden clears MainActivity.passwortChecked
 * before finishing.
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

public class MessageActivity extends Activity implements View.OnClickListener {
	SpeicherHaendling speicherHaendling;
	Button zurueck;
	TextView meldung;
	EditText editText;
	TextView editTextneu;
	Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		onInit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.nurende, menu);
		return true;
	}

	public void onInit() {
		// Puts this instance into a static field of StandartVar, so it can be reached from outside
		// this class.
		StandartVar.merkAktivity = this;
		zurueck = (Button) findViewById(R.id.button2);
		zurueck.setOnClickListener(this);

		meldung = (TextView) findViewById(R.id.textView4);

		speicherHaendling = new SpeicherHaendling(getSharedPreferences(
				"HERS-APP", 0));
		// Order matters: the message is read and shown before loeschMeldung runs, so the text on
		// screen is what was stored when the activity opened.
		meldung.setText(speicherHaendling.leseMeldung());
		speicherHaendling.loeschMeldung();
	}

	public void onClick(View v) {
		if (v.getId() == zurueck.getId()) {
			Intent hauptIntent = new Intent(this, MainActivity.class);
			startActivity(hauptIntent);
			this.finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.hersHilfe:
			// Lade hersHilfe.html
			Uri uri = Uri
					.parse("http://www.app-hilfe.example/hersapphilfe.html");
			// The help page opens in whatever app handles ACTION_VIEW for this URL, and this
			// activity stays open behind it.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			return true;
		case R.id.server:
			Intent serverIntent = new Intent(this, ServerActivity.class);
			startActivity(serverIntent);
			this.finish();
			return true;

		case R.id.beenden:
			// The static password flag is reset before finishing, and false is returned even
			// though the item was handled.
			MainActivity.passwortChecked = false;
			this.finish();
			return false;

		case R.id.hauptmenue:
			Intent hauptIntent = new Intent(this, MainActivity.class);
			startActivity(hauptIntent);
			this.finish();
			return true;
		default:
			return false;
		}
	}

	// Behandlung des Handy-Zurueck-Buttons
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so super.onKeyDown is not called and the usual
		// back behaviour is replaced by returning to MainActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent hauptIntent = new Intent(this, MainActivity.class);
			startActivity(hauptIntent);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
