/*
 * Offers three buttons that lead to the phone-consultation list and to ListeTelLoeschActivity. An
 * options menu returns to the main screen, ends the session or opens a help page in a browser.
 * Each way out starts the next activity and finishes this one, and the back key also leads to
 * MainActivity.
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

public class TelefonActivity extends Activity implements View.OnClickListener{

    Button telefonberatungen;
    Button telLoeschen;
    Button telListe;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telefon);

        onInit();
    }

    public void onInit()
    {
        // Registers this instance as the shared current activity in StandartVar before the buttons
        // are wired.
        StandartVar.merkAktivity = this;

        telefonberatungen = (Button) findViewById(R.id.button2);
        telefonberatungen.setOnClickListener(this);
        telLoeschen = (Button)findViewById(R.id.button3);
        telLoeschen.setOnClickListener(this);

        telListe = (Button)findViewById(R.id.button4);
        telListe.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.nurende, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // This branch sits outside the switch: after finishing, the id matches no case, so the
        // method returns false.
        if (id == R.id.beenden) {
            MainActivity.passwortChecked = false;
            finish();
        }

        switch (id) {
            case R.id.hauptmenue:
                Intent myIntentHau = new Intent(this,MainActivity.class);
                startActivity(myIntentHau);
                finish();
                return true;
            case R.id.hersHilfe:
                String url = "http://www.hilfe-software.example/hersapphilfe.html";
                // ACTION_VIEW with the page's address lets whichever installed app handles web
                // links display it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                return true;

        }

        return false;
    }


    @Override
    public void onClick(View v){
        // Buttons are told apart by comparing view ids; the second and third buttons both open
        // ListeTelLoeschActivity.
        if(v.getId() == telefonberatungen.getId()) {
            Intent myIntentLA = new Intent(this, ListeTelActivity.class);
            startActivity(myIntentLA);
            finish();
        }
        if(v.getId() == telLoeschen.getId()){
            Intent myIntentLTL = new Intent(this, ListeTelLoeschActivity.class);
            startActivity(myIntentLTL);
            finish();

        }
        if(v.getId() == telListe.getId()){
            Intent myIntentLTL = new Intent(this, ListeTelLoeschActivity.class);
            startActivity(myIntentLTL);
            finish();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back starts MainActivity and returns true, so the default back handling does not run;
        // other keys go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent myIntentBA = new Intent(this, MainActivity.class);
            startActivity(myIntentBA);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
