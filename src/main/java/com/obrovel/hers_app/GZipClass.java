package com.obrovel.hers_app;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

public class GZipClass {
	//hier kommen zur GZip-Entkomprimierung besondere 
	// Methoden, die es auf Java-Basis gut machen
public byte[] decompressByteArray(byte[] byteArray){
	try {
		// Both temp files are new files in the app's own temp folder, one pair per call.
		File gzipFile=File.createTempFile("gzipFile", null);
		File gzipnewFile=File.createTempFile("gzipnewFile", null);

		FileOutputStream fos=  new FileOutputStream (gzipFile);
	    	fos.write(byteArray);
	    	fos.close();
	    	
	    	FileInputStream fin = new FileInputStream(gzipFile);
	    	GZIPInputStream gzipIn = new GZIPInputStream(fin);
	    	FileOutputStream fos2=  new FileOutputStream (gzipnewFile);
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
		    
		    byte[] bufferEnde = Files.readAllBytes(gzipnewFile.toPath());
		    
		    try {
		    	gzipFile.delete();
		    	gzipnewFile.delete();
		   	} catch(Exception e){
		   		e.printStackTrace();
		   	}
		    
		    return bufferEnde;
		    
	} 
	catch (Exception iox) {
		// The failure goes to the caller with its text, so no error text passes for data.
		if (iox.getMessage()==null){
			throw new IllegalStateException(iox.toString(), iox);
		}
		throw new IllegalStateException(iox.getMessage(), iox);
	 }

	}

}
