/*
 * Reads, overwrites and deletes the message file meldung.txt in the shared public Movies
 * directory; each method catches its exceptions, so none reach the caller.
 */
package com.obrovel.hers_app;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class DateiHaendling {

    File path = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_MOVIES);

        public String leseMeldung(){

        try {
            FileInputStream is = new FileInputStream(new File(path+"/meldung.txt"));
            // At most 200 bytes are read, but the whole array is decoded, so shorter content is
            // followed by zero characters.
            byte[] daten=new byte[200];
            is.read(daten);
            is.close();
            return new String(daten, "UTF-8");

        } catch (FileNotFoundException e) {
            // A missing file gives an empty string; other errors return the exception's message.
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }


    public void schreibeMeldung(String daten){

        try {

            FileOutputStream os = new FileOutputStream(new File(path+"/meldung.txt"));
            // getBytes uses the platform default charset, while reading decodes as UTF-8.
            os.write(daten.getBytes());
            os.close();

        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    public void deleteMeldung(){

        try {
            File file = new File(path + "/meldung.txt");
            file.delete();
        }catch(Exception e){
            e.printStackTrace();
        }



    }

}
