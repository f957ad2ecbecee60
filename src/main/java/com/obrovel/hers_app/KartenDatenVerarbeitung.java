/*
 * Turns card data into one person record and stores it through three SpeicherHaendling objects
 * from the caller: one receives the key marked neu, one the address and insurance fields, and one
 * a warning text. kvkKarte splits a flat string into fields at stop bytes, while verarb_egk looks
 * up XML elements in two documents. Both build the key as last name, comma, first name and return
 * it.
 */
package com.obrovel.hers_app;

import android.app.Activity;
import android.widget.Toast;

import java.nio.charset.Charset;

public  class KartenDatenVerarbeitung {
	SpeicherHaendling speicherHaendling;
	SpeicherHaendling speicherHaendlingAdr;
	SpeicherHaendling speicherHaendlingMsg;
	
	/**
	 * Used only as the context for the warning toast.
	 */
	Activity activity;

	//Konstruktor
	public KartenDatenVerarbeitung(Activity myActivity, SpeicherHaendling mySpeichHand, SpeicherHaendling mySpeichHandAdr, SpeicherHaendling mySpeichHandMsg){
		activity=myActivity;
		speicherHaendling=mySpeichHand;
		speicherHaendlingAdr=mySpeichHandAdr;
		speicherHaendlingMsg=mySpeichHandMsg;
	}
	 
	
	public String kvkKarte(String eingabe){
		String name=""; String kostentraeger=""; String mitglnr= "";
		String status1=""; String status2=""; String gebdat=""; String vorname= ""; 
		String strasse=""; String plz=""; String ort=""; String kname="";
		// The first 30 characters are dropped before parsing; shorter input throws
		// StringIndexOutOfBoundsException.
		eingabe=eingabe.substring(30);
		String dummy="dummy";
		   int startdat=0;
		   String kString1="";
		   String t="";
		  String b="";
		   // zelle counts the stops seen so far and picks which field the collected text t goes
		   // to.
		   int zelle=0; byte[] bbuf;
			  while (startdat < eingabe.length()){
			 	  b=eingabe.substring(startdat,startdat+1);
					// Each character is encoded to one ISO-8859-15 byte so its value can be
					// checked; characters outside that set encode to a question mark and count as
					// text.
					bbuf=b.getBytes(Charset.forName("ISO-8859-15"));
					   // Any byte up to 31 ends a field, and so does a tag byte from 0x80 to 0xC0
					   // (signed, -128 to -64). Letters from 0xC1 on, such as ü, are text.
					   if (bbuf[0]<=31 && !(bbuf[0]<0 && bbuf[0]>(byte)192)){// für Unterscheidung ob Stop-bit enthalten oder nicht
						   // After this line t holds the collected text, or the word dummy when no
						   // text came since the previous stop, so an empty field is stored as
						   // dummy.
						   t=dummy; // "dummy", wenn seit dem letzten Stop kein Zeichen kam
						   switch (zelle){
						     
						   
						   // Field 1 is taken only when text came before the stop; otherwise zelle
						   // is set to 0 and the increment below makes it 1 again, so empty fields
						   // are skipped until field 1 gets text.
						   case 1: if (dummy!="dummy"){
							   kname=t;// hier Kassenname aus Bezeichnung gelesen
						   }
						   	else {
						   		zelle=0;}break;
						   		
						   case 2: kostentraeger=t;break;
						   case 4: mitglnr=t;break;
						   case 5: status1=t;break;
						   case 6: status2=t;break;
						   case 7: vorname=t;break;
						   case 8: name=t;break;
						   case 9:
						   // Example: 12345678 becomes 56783412; values of 7 characters or fewer
						   // are stored unchanged.
						   if (t.length()>7){ // das Format wird von  ttmmjjjj auf jjjjmmtt umgeschrieben
									t=t.substring(4,8)+t.substring(2,4)+t.substring(0,2);
							}
						   gebdat=t;break;
						   case 10:strasse=t;break;
						   case 11:plz=t;break;
						   case 12:ort=t;break;
							   
							   };
						   startdat=startdat+1; // das Zeichen nach dem Stop-Zeichen wird übersprungen
							zelle=zelle+1;
							t="";
							dummy="dummy";
							
					   } else 
					   {
						   if ((bbuf[0]>=(byte)128)&&(bbuf[0]<=(byte)192)){
							   	kString1=kString1+"+"; // Kontrollzeichen werden nicht in die Textfelder geschrieben

						   }else{
							  kString1=kString1+eingabe.substring(startdat,startdat+1);
							 t=t+eingabe.substring(startdat,startdat+1);
							 
							 
						    }
						   dummy=t;
					   
					   }
					   startdat=startdat+1;
	        		
			  		}

				name=name.trim();
				vorname=vorname.trim();

				String neukey=name+","+vorname;
				
				  
				// Every field is written under this one key, so two cards with the same last and
				// first name write to the same entry.
				speicherHaendling.schreibeName(neukey, "neu");
				
				//Hier können die weiteren Daten notiert werden
				speicherHaendlingAdr.schreibeOrt(neukey, ort);
				speicherHaendlingAdr.schreibePLZ(neukey, plz);
				speicherHaendlingAdr.schreibeStr(neukey, strasse);
				speicherHaendlingAdr.schreibeKostentraeger(neukey, kostentraeger);
				speicherHaendlingAdr.schreibeMitglnr(neukey, mitglnr);
				speicherHaendlingAdr.schreibeStatus1(neukey, status1);
				speicherHaendlingAdr.schreibeStatus2(neukey, status2);
				speicherHaendlingAdr.schreibeGebdat(neukey, gebdat);
				speicherHaendlingAdr.schreibeKname(neukey, kname);
				// kString1 holds the text characters of all fields, without the stops or the
				// character skipped after each stop.
				speicherHaendlingAdr.schreibeKString1(neukey,kString1 );
				
		return neukey;	
	}

	
	public String verarb_egk(String eingKompr1, String eingKompr2){

		String name=""; String kostentraeger=""; String mitglnr= "";
		String status1=""; String status2=""; String gebdat=""; String vorname= ""; 
		String strasse=""; String plz=""; String ort=""; String kname="";
		
		XmlWork xmlwork=new XmlWork();
	
		// Each lookup tries the prefixed element name first and, when that gives an empty string,
		// the bare name, so documents with and without prefixes are read.
		String tmpeingKompr1= xmlwork.xml_suchen(eingKompr1, "vsdp:Vorname", "",1,1);
		if (tmpeingKompr1.equals("")) tmpeingKompr1=xmlwork.xml_suchen(eingKompr1, "Vorname", "",1,1);
		vorname=tmpeingKompr1;
		
		tmpeingKompr1=xmlwork.xml_suchen(eingKompr1, "vsdp:Nachname", "",1,1);
		if (tmpeingKompr1.equals("")) tmpeingKompr1=xmlwork.xml_suchen(eingKompr1, "Nachname", "",1,1);
		name=tmpeingKompr1;
				
		tmpeingKompr1=xmlwork.xml_suchen(eingKompr2, "vsda:Name", "",1,1);
		if (tmpeingKompr1.equals("")) tmpeingKompr1=xmlwork.xml_suchen(eingKompr2, "Name", "",1,1);
		kname=tmpeingKompr1;
		
		
		// Four tries: prefixed and bare name inside AbrechnenderKostentraeger, then prefixed and
		// bare name without that parent.
		tmpeingKompr1=xmlwork.xml_suchen(eingKompr2, "vsda:Kostentraegerkennung", "vsda:AbrechnenderKostentraeger",1,1);
		if (tmpeingKompr1.equals("")) tmpeingKompr1=xmlwork.xml_suchen(eingKompr2, "Kostentraegerkennung", "AbrechnenderKostentraeger",1,1);
		if (tmpeingKompr1.equals("")) tmpeingKompr1=xmlwork.xml_suchen(eingKompr2, "vsda:Kostentraegerkennung", "",1,1);
		if (tmpeingKompr1.equals("")) tmpeingKompr1=xmlwork.xml_suchen(eingKompr2, "Kostentraegerkennung", "",1,1);
		kostentraeger=tmpeingKompr1;

		mitglnr= xmlwork.xml_suchen(eingKompr1, "vsdp:Versicherten_ID", "",1,1);
		if(mitglnr.equals("")){
			mitglnr= xmlwork.xml_suchen(eingKompr1, "Versicherten_ID", "",1,1);
		}

		status1= xmlwork.xml_suchen(eingKompr2, "vsda:Versichertenart", "",1,1);
		if (status1.equals("")){
			status1=xmlwork.xml_suchen(eingKompr2, "Versichertenart", "",1,1);
			
		}

		status2=xmlwork.xml_suchen(eingKompr2, "vsda:Rechtskreis", "",1,1);
		if (status2.equals("")){
			status2=xmlwork.xml_suchen(eingKompr2, "Rechtskreis", "",1,1);
		}

		gebdat=xmlwork.xml_suchen(eingKompr1, "vsdp:Geburtsdatum", "",1,1);
		if (gebdat.equals("")) gebdat=xmlwork.xml_suchen(eingKompr1, "Geburtsdatum", "",1,1);
		
		strasse= xmlwork.xml_suchen(eingKompr1, "vsdp:Strasse", "vsdp:StrassenAdresse",1,1);
		// Street and house number are joined with a space, so with both missing the value is one
		// space; trim catches that case before the fallback.
		strasse=strasse+" "+ xmlwork.xml_suchen(eingKompr1, "vsdp:Hausnummer", "vsdp:StrassenAdresse",1,1);
		if (strasse.trim().equals("")){
			 strasse= xmlwork.xml_suchen(eingKompr1, "Strasse", "StrassenAdresse",1,1);
			strasse=strasse+" "+ xmlwork.xml_suchen(eingKompr1, "Hausnummer", "StrassenAdresse",1,1);
		}
		
		plz= xmlwork.xml_suchen(eingKompr1, "vsdp:Postleitzahl", "vsdp:StrassenAdresse",1,1);
		if (plz.equals("")) plz=xmlwork.xml_suchen(eingKompr1, "Postleitzahl", "StrassenAdresse",1,1);
		
		ort= xmlwork.xml_suchen(eingKompr1, "vsdp:Ort", "vsdp:StrassenAdresse",1,1);
		if (ort.equals("")) ort=xmlwork.xml_suchen(eingKompr1, "Ort", "StrassenAdresse",1,1);
		
		

		
		String neukey=name.trim()+","+vorname.trim();
		speicherHaendling.schreibeName(neukey, "neu");
				
		//Hier können die weiteren Daten notiert werden
				speicherHaendlingAdr.schreibeOrt(neukey, ort);
				speicherHaendlingAdr.schreibePLZ(neukey, plz);
				speicherHaendlingAdr.schreibeStr(neukey, strasse);
				speicherHaendlingAdr.schreibeKostentraeger(neukey, kostentraeger);
				speicherHaendlingAdr.schreibeMitglnr(neukey, mitglnr);
				speicherHaendlingAdr.schreibeStatus1(neukey, status1);
				speicherHaendlingAdr.schreibeStatus2(neukey, status2);
				speicherHaendlingAdr.schreibeGebdat(neukey, gebdat);
				speicherHaendlingAdr.schreibeKname(neukey, kname);
				// Unlike kvkKarte, the two raw XML strings themselves are stored.
				speicherHaendlingAdr.schreibeKString1(neukey,eingKompr1 );
				speicherHaendlingAdr.schreibeKString2(neukey, eingKompr2);
				// An empty place counts as a failed read: a short toast shows the message with the
				// first XML string appended, the same text goes to the message store, and the key
				// is still returned.
				if ((ort==null)||ort.trim().equals("")){
					String toastMsg="Karte lesen nicht möglich, bitte Berechtigungen(Speicherzugriff/Dateien und Medien) für diese APP überprüfen:"+eingKompr1;
					Toast.makeText(activity, toastMsg, Toast.LENGTH_SHORT).show();
					speicherHaendlingMsg.schreibeMeldung(toastMsg);
				}
		return neukey;	
	}


}
