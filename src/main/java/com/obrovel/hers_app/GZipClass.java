package com.obrovel.hers_app;

import android.os.Environment;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.GZIPInputStream;

public class GZipClass {
	//hier kommen zur GZip-Entkomprimierung besondere 
	// Methoden, die es auf Java-Basis gut machen
public byte[] decompressByteArray(byte[] byteArray){
	try {
		// Both temp files use fixed names in the public Movies folder, so two calls at once share
		// the same files.
		File directory=	Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

		FileOutputStream fos=  new FileOutputStream (directory+"/gzipFile");
	    	fos.write(byteArray);
	    	fos.close();
	    	
	    	FileInputStream fin = new FileInputStream(directory+"/gzipFile");
	    	GZIPInputStream gzipIn = new GZIPInputStream(fin);
	    	FileOutputStream fos2=  new FileOutputStream (directory+"/gzipnewFile");
	    	byte[] buffer = new byte[1024];
	    	try {
			    while (true) {
			    	int len = gzipIn.read(buffer);
			    	if (len==-1){
			    		break;
			    	}
		    	 fos2.write(buffer, 0, len);
		     }
	    	} catch (EOFException e) {}
		    
		    fos2.close();
		    gzipIn.close();
		    
			FileInputStream fin2 = new FileInputStream(directory+"/gzipnewFile");
		    byte[] bufferEnde = new byte[2048];
		    fin2.read(bufferEnde);
		    fin2.close();
		    
		    try {
		    	new File(directory+"/gzipFile").delete();
		    	new File(directory+"/gzipnewFile").delete();
		   	} catch(Exception e){
		   		e.printStackTrace();
		   	}
		    
		    return bufferEnde;
		    
	} 
	catch (Exception iox) {
		if (iox.getMessage()==null){
			if (iox!=null ){
				return iox.toString().getBytes() ;
			}
			return "Exception fehler".getBytes();
		}
		return iox.getMessage().getBytes();
	 }

	}

}
