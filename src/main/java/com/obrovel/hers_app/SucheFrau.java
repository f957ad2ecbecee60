/*
 * Shows a search dialog and fills a caller's list with every stored name that begins with the
 * typed text, each followed on a second line by the address built from a second store. The
 * caller's list and adapter are cleared, filled and refreshed inside the button handler, so the
 * results appear in whatever view that adapter backs.
 */
package com.obrovel.hers_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

public class SucheFrau {

    Activity activity;
    SpeicherHaendling speicherHaendling;
    /**
     * The address store, read only through adrString; names come from speicherHaendling.
     */
    SpeicherHaendling speicherHaendlingAdr;

    public SucheFrau(Activity act, SpeicherHaendling sph, SpeicherHaendling sph2 ){
        activity = act;
        this.speicherHaendling = sph;
        this.speicherHaendlingAdr = sph2;
    }
    /**
     * Assigned again on each suchen call and read in the click handler, so it refers to the field
     * of the most recent dialog.
     */
    EditText namensfeld;

    public  void suchen(String suchtext,final ArrayList<String> uebListItems, final ArrayAdapter<String> uebAdapter){
        AlertDialog.Builder suchDialog = new AlertDialog.Builder(activity);
        suchDialog.setTitle("Bitte Frau eingeben");

        LayoutInflater eingabe_inflater = LayoutInflater.from(activity);
        View input_view = eingabe_inflater.inflate(R.layout.promptsuch, null);
        namensfeld = (EditText) input_view.findViewById((R.id.editTextDialogName));
        namensfeld.setText(suchtext);

        suchDialog.setView(input_view)
                .setPositiveButton("Suchen", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try{
                            // Blank input jumps to the catch block, which shows the message and
                            // reopens the dialog with the trimmed text.
                            if(namensfeld.getText().toString().trim().equalsIgnoreCase("")){
                                throw new Exception ("Bitte Name eingeben");
                            }
                            String such_text =namensfeld.getText().toString().trim();
                                uebListItems.clear();
                                    for(Object nn:speicherHaendling.leseNameArray()){
                                        // Case-insensitive prefix match. The length check keeps
                                        // substring in range: "mar" matches "Maria", while a name
                                        // shorter than the search text is skipped.
                                        if(such_text.length() <= nn.toString().length() && nn.toString().substring(0,such_text.length()).equalsIgnoreCase(such_text)) {
                                            uebListItems.add(nn.toString() + "\n     " + speicherHaendlingAdr.adrString(nn.toString()));
                                        }
                                    }

                            uebAdapter.notifyDataSetChanged();
                        }catch (Exception e){
                            Toast.makeText(activity,e.getMessage(),Toast.LENGTH_SHORT).show();
                            suchen(namensfeld.getText().toString().trim(),uebListItems, uebAdapter);
                        }
                    }
                })
                .setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        return;
                    }
                });
        AlertDialog alertDialog = suchDialog.create();
       alertDialog.show();

    }

}
