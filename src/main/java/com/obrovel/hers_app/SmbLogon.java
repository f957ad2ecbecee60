/*
 * Probes an SMB share on the given host without credentials. It lists the hersapp folder, reads at
 * most 8192 bytes of test.txt in one call and appends a marker line to smbfile.txt. Any failure is
 * printed and rethrown.
 */
package com.obrovel.hers_app;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

public class SmbLogon {
	public void smbSchreiben(String pc) throws Exception{
		try {
		String fileStr = "smb://"+pc+"/hersapp/smbfile.txt";
		String fileStr2 = "smb://"+pc+"/hersapp/test.txt";
		String filefrom = "smb://"+pc+"/hersapp/";

		SmbFile f1 = new SmbFile(filefrom);
		f1.listFiles();

		SmbFile file1 = new SmbFile(fileStr2);
		
		SmbFileInputStream in = new SmbFileInputStream(file1);
		byte[] b = new byte[8192];
		in.read(b);
		in.close();
		
		SmbFile file = new SmbFile(fileStr);
		
		// The true flag opens smbfile.txt for appending, so each call adds another marker line
		// instead of replacing the file.
		SmbFileOutputStream wr = new SmbFileOutputStream(file, true);

		wr.write("\n append-probe6".getBytes());
		System.out.println("Done");
		wr.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}		
	}	
}
