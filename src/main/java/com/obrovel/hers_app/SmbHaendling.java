/*
 * Exports the app's stored kilometre, house-visit, phone and name records to an SMB share on the
 * PC and imports the PC's reply. smbAustausch sets up an optional NTLM login and refuses to run
 * while sperre.txt exists. It then checks kilometre entries, writes the lock file, writes
 * hersapp.xml, clears the exported stores and reads herspc.xml back through herspcEinlesen. The
 * auth and SmbFile fields are set by smbAustausch during a call. Errors are printed and rethrown
 * to the caller.
 */
package com.obrovel.hers_app;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jcifs.CIFSContext;
import jcifs.config.PropertyConfiguration;
import jcifs.context.BaseContext;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SmbHaendling {
	/**
	 * Built only when a user name is given; with an empty user it stays unset and the SmbFile
	 * constructors without a context are used instead.
	 */
	CIFSContext auth;
	 SmbFile hersappFile;
	 SmbFile sperreFile;
	 SmbFile herspcFile;
 
   ArrayList<String> listItems=new ArrayList<String>();	
	
	public void smbAustausch(String herspcServer,String user,String passwort, String kilometerMuss,SpeicherHaendling speicherHaendling, 
			SpeicherHaendling speicherHaendlingTage,
			SpeicherHaendling speicherHaendlingName,
			SpeicherHaendling speicherHaendlingHausbesuch,
			SpeicherHaendling speicherHaendlingTel,
			SpeicherHaendling speicherHaendlingAdr,
			SpeicherHaendling speicherHaendlingTelName,
			SpeicherHaendling speicherHaendlingKarten) throws Exception{
		try {
		// An empty user name skips credential setup; each later file access repeats this test to
		// choose between the authenticated and the plain SmbFile constructor.
		if(!user.equalsIgnoreCase("")){
			try {
				Properties p = new Properties();
				// SMB2 is enabled while SMB1 stays allowed, and the domain is passed as "", so
				// only user and password identify the login.
				p.put( "jcifs.smb.client.enableSMB2", "true" );
				p.put( "jcifs.smb.client.disableSMB1", "false" );
				p.put( "jcifs.traceResources", "true" );
				final PropertyConfiguration prop = new PropertyConfiguration(p);
				 final CIFSContext baseContext = new BaseContext(prop);
				  auth = baseContext.withCredentials(new NtlmPasswordAuthentication(baseContext, "", user,passwort));
			} catch (Exception e) {
				// The message is stored before rethrowing, so the caller's handling still sees the
				// failure.
				speicherHaendling.schreibeMeldung("Fehler:"+e.getMessage());
				throw e;
			}
		}

		String hersapp = "smb://"+herspcServer+"/hersapp/hersapp.xml";
		String herspcfile = "smb://"+herspcServer+"/hersapp/herspc.xml";
		String sperre = "smb://"+herspcServer+"/hersapp/sperre.txt";
		
		if(!user.equalsIgnoreCase("")){
			sperreFile = new SmbFile(sperre, auth);
		} else
			sperreFile = new SmbFile(sperre);
		// An existing lock file aborts the whole exchange before anything is written or cleared.
		if(sperreFile.exists()){
			throw new Exception("Bitte Daten zuerst mit HERS auf den PC übernehmen");
		}
		
		// erstmal pruefen, ob alle km-Eingaben vorhanden sind
		if(kilometerMuss.equals("")){
				for (Object hbe : speicherHaendlingHausbesuch.leseHausbesucheMap().keySet().toArray()) {
					String datumHb = hbe.toString().trim().substring(hbe.toString().trim().indexOf(";") + 1, hbe.toString().trim().indexOf(";") + 11);
					if (hbe.toString().trim().indexOf("kein Wegegeld") > 0)
						continue;
					if (speicherHaendlingTage.leseTag(datumHb).equals(""))
						throw new Exception("Für " + datumHb + " keine Kilometer erfasst");
				}
		}
   		// bis zum pc-Abgleich wird gesperrt
   		SmbFileOutputStream sperreWr = new SmbFileOutputStream(sperreFile, true);
		sperreWr.write( "gesperrt".getBytes() );
		sperreWr.close();
		
		if(!user.equalsIgnoreCase("")){
			hersappFile = new SmbFile(hersapp, auth);
		} else
			hersappFile = new SmbFile(hersapp);
   		try {
   			// Deleting first makes the following append-mode stream start on an empty file; a
   			// failed delete, as for a missing file, is ignored.
   			hersappFile.delete();
   		} catch (Exception e) {}   		
		SmbFileOutputStream wr = new SmbFileOutputStream(hersappFile, true);
	    
		wr.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>".getBytes());
		wr.write("<hersapp>".getBytes());
		wr.write(("<version>"+MainActivity.pinfo.versionName.trim()+"</version>").getBytes());

		// a1. durchlauf: Kilometer je Tag
		for (Object key : speicherHaendlingTage.leseTageArray().keySet().toArray()) {
			String kilometer = speicherHaendlingTage.leseTag(key.toString());
			wr.write(("<tagkilometer><Tag>"
							+ key.toString().trim() + "</Tag><Kilometer>"
							+ kilometer.trim() + "</Kilometer></tagkilometer>").getBytes());			
		}
//		a2. durchlauf: Name, Adresse und Telefondaten lesen
		String namListe = "*";
		
		for (Object akey : speicherHaendlingName.leseNameMap().keySet().toArray()) {
			String rgnr = speicherHaendlingName.leseName(akey.toString())	;
			
			// The first pass writes only names marked "neu" or "aendern"; the visit and phone
			// loops then add a block for any other name they reference, so no name is written
			// twice.
			if(rgnr.equals("neu")||rgnr.equals("aendern")){
				namListe += "#"+akey.toString()+"#"; 
				schreibenRgnr(wr, akey.toString(), speicherHaendlingName, speicherHaendlingAdr, speicherHaendlingTelName);
			}
		}
		
		for (Object keys : speicherHaendlingHausbesuch.leseHausbesucheMap().keySet().toArray()) {
 			// Keys start with the name up to the first semicolon; a key without one makes indexOf
 			// return -1 and substring throw.
 			String name = keys.toString().substring(0,keys.toString().indexOf(";"));
			if(namListe.indexOf("#"+name+"#")<0){
				namListe += "#"+name+"#"; 
				schreibenRgnr(wr, name, speicherHaendlingName, speicherHaendlingAdr, speicherHaendlingTelName);
			} 
			wr.write(("<Hausbesuch>"+TextUtils.htmlEncode(keys.toString().trim())+"</Hausbesuch>").getBytes());			
		}
		for (Object keys : speicherHaendlingTel.leseTelefonArray().keySet().toArray()) {
 			String name = keys.toString().substring(0,keys.toString().indexOf(";"));
			if(namListe.indexOf("#"+name+"#")<0){
				namListe += "#"+name+"#";
				schreibenRgnr(wr, name, speicherHaendlingName, speicherHaendlingAdr, speicherHaendlingTelName);
			}
			wr.write(("<Telefon>"+TextUtils.htmlEncode(keys.toString().trim())+"</Telefon>").getBytes());			
		}
		wr.write("</hersapp>".getBytes());
		wr.close();

		//alles zurücksetzen
		speicherHaendlingAdr.loeschAdrLoop(speicherHaendlingName);
		speicherHaendlingName.loeschNameLoop();
		speicherHaendlingTage.loeschen();		
		speicherHaendlingHausbesuch.loeschen();
		speicherHaendlingTel.loeschen();
		speicherHaendlingKarten.loescheKartenAnz();
		
		try {
	            if(!user.equalsIgnoreCase("")){
	    			herspcFile = new SmbFile(herspcfile, auth);
	    		} else
	    			herspcFile = new SmbFile(herspcfile);

	            if (herspcFile.exists()) {
				
				SmbFileInputStream in = new SmbFileInputStream(herspcFile);
				
				// The existing loop stops when the 300000-byte buffer is full or read returns 0 or
				// -1; bytes past the buffer are not read, and only the filled length is decoded as
				// UTF-8.
				byte[] buffer = new byte[300000];
				// One read may return only part of the file, so it reads until the end.
				int gelesen = 0;
				for (int n; gelesen < buffer.length && (n = in.read(buffer, gelesen, buffer.length - gelesen)) > 0; ) gelesen += n;
				String xmlString =
						new String(buffer, 0, gelesen, "UTF-8");
				in.close();
		
					herspcEinlesen(xmlString,speicherHaendlingName,speicherHaendlingAdr, speicherHaendlingTelName );
			}
		} catch (Exception e) {
			throw e;
		}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
	}	
	
	/**
	 * Writes one rgnrname element for key. Address and card fields are filled only for rgnr "neu"
	 * or "aendern"; for other names those tags are left out and both CDATA sections stay empty.
	 */
	private void schreibenRgnr(SmbFileOutputStream wr,String key,SpeicherHaendling speicherHaendlingName, SpeicherHaendling speicherHaendlingAdr, SpeicherHaendling speicherHaendlingTelName) throws IOException{
		
		String rgnr=speicherHaendlingName.leseName(key);
		String telnr=speicherHaendlingTelName.leseTelNameNr(key);
		// Adresse und Kassendaten nur bei neuen oder geänderten Einträgen
		String adrRgEint = ""; 
		String kstring1 = "";
		String kstring2 = "";
		
		if(rgnr.equals("neu")||rgnr.equals("aendern")){
			  String ort = speicherHaendlingAdr.leseOrt(key);
			  String plz = speicherHaendlingAdr.lesePlz(key);
			  String str = speicherHaendlingAdr.leseStr(key);
			  String kname = speicherHaendlingAdr.leseKname(key);
			  String ik = speicherHaendlingAdr.leseKostentraeger(key);
			  String mitglnr = speicherHaendlingAdr.leseMitglnr(key);
			  String vers_st1 = speicherHaendlingAdr.leseStatus1(key);
			  String vers_st2 = speicherHaendlingAdr.leseStatus2(key);
			  String gebdat = speicherHaendlingAdr.leseGebdat(key);
			  kstring1 = speicherHaendlingAdr.leseKString1(key);
			  kstring2 = speicherHaendlingAdr.leseKString2(key);
			  adrRgEint = "<ort>"+TextUtils.htmlEncode(ort.trim())+"</ort><str>"+TextUtils.htmlEncode(str.trim())+"</str><plz>"+TextUtils.htmlEncode(plz.trim())+
			  "</plz><kname>"+TextUtils.htmlEncode(kname.trim())+"</kname><ik>"+TextUtils.htmlEncode(ik.trim())+"</ik><mitglnr>"+TextUtils.htmlEncode(mitglnr.trim())+"</mitglnr><vers_st1>"+TextUtils.htmlEncode(vers_st1.trim())+
			  "</vers_st1><vers_st2>"+TextUtils.htmlEncode(vers_st2.trim())+"</vers_st2><gebdat>"+TextUtils.htmlEncode(gebdat.trim())+
			  "</gebdat>";
		  }
	      // Name and address values are HTML-escaped, rgnr and telnr are written as stored, and
	      // kstring1/kstring2 go inside CDATA sections.
	      wr.write(("<rgnrname><Name>"+TextUtils.htmlEncode(key.trim())+"</Name><rgnr>"+rgnr.trim()+"</rgnr><telnr>"+telnr.trim()+"</telnr>"+adrRgEint+"<kstring1><![CDATA["+kstring1.trim()+"]]></kstring1><kstring2><![CDATA["+kstring2.trim()+"]]></kstring2></rgnrname>").getBytes());
	}
	
	/**
	 * Parses the PC's reply and, for every rgnrname element, writes name to rgnr, the address and
	 * the phone number back into the three stores. Missing child elements become "", and the
	 * street is read from a "strasse" element.
	 */
	private void herspcEinlesen(String xmlString,SpeicherHaendling speicherHaendlingName, SpeicherHaendling speicherHaendlingAdr, SpeicherHaendling speicherHaendlingTelName) throws Exception{
		try {
		    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		    // Coalescing turns CDATA sections into text joined with neighbouring text, so the
		    // first child node holds the whole value.
		    dbf.setCoalescing(true);
		    // externe Entitäten abschalten, soweit der Parser das unterstützt
		    try {
		    	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    } catch (ParserConfigurationException e) {
		    	// Parser kennt diese Features nicht
		    }
		    InputSource is = new InputSource(new ByteArrayInputStream(xmlString.getBytes("utf-8")));
		    Document document = dbf.newDocumentBuilder().parse(is);
		    // normalize merges adjacent text nodes, again so that getNodeValueByTagName's
		    // first-child read gets the full text.
		    document.getDocumentElement().normalize();
		    NodeList nodeList = document.getElementsByTagName("rgnrname");
		    for (int i = 0; i < nodeList.getLength(); i++) {
		    	
		      Node node = nodeList.item(i);
		      String name,rgnr,ort,plz,str,telnr;
		      name =getNodeValueByTagName(node, "Name");
		      rgnr =getNodeValueByTagName(node, "rgnr");
			  ort =getNodeValueByTagName(node, "ort");
			  plz =getNodeValueByTagName(node, "plz");
			  str =getNodeValueByTagName(node, "strasse");
			  telnr = getNodeValueByTagName(node, "telnr");
			  speicherHaendlingName.schreibeName(name.trim(), rgnr.trim());
			  speicherHaendlingAdr.schreibeAdr(name.trim(), rgnr.trim(), ort.trim(), plz.trim(), str.trim());
			  speicherHaendlingTelName.schreibeTelName(name.trim(),telnr.trim());
		    	}
		  } catch (Exception e) {
		    e.printStackTrace();
			throw e;
		  }
		}	
	
	/**
	 * Returns the text of the first descendant element named tagName, or "" when none exists or it
	 * is empty: for <rgnrname><ort>X</ort></rgnrname>, "ort" gives "X" and "plz" gives "".
	 */
	private String getNodeValueByTagName(Node node, String tagName ) {
		 Element eElement = (Element) node;
	     return  eElement.getElementsByTagName(tagName).getLength() != 0  && ((Element)eElement.getElementsByTagName(tagName).item(0)).hasChildNodes()?
	    		  ((Element)eElement.getElementsByTagName(tagName).item(0)).getChildNodes().item(0).getNodeValue():"";
	    }
	private String getNodeAttributeByTagName(Node node, String tagName ) {		
		NamedNodeMap attr = node.getAttributes();
		return (attr.getLength() != 0) ? attr.getNamedItem(tagName).getTextContent() : "";
		
	}
}
