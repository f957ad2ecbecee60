/*
 * Exchanges data with a PC program through XML files in the "hers" folder on external storage.
 * pcAustausch refuses to run while sperre.txt exists and checks that kilometres are recorded. It
 * then creates sperre.txt and writes hersapp.xml from the day, name, visit and phone stores. Next
 * it clears the day, visit and phone stores. If herspc.xml exists, it replaces the names and
 * addresses with that file's content, read by herspcEinlesen. schreibenRgnr writes one rgnrname
 * block per name, and the rgnrListe string ensures each name gets only one block. Any exception is
 * printed and rethrown to the caller.
 */
package com.obrovel.hers_app;

import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jcifs.smb.NtlmPasswordAuthentication;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PCHaendling {
	File pcFileHersapp;
	File pcFileSperre;
	File pcFileOther;
	File pcFileHerspc;
	NtlmPasswordAuthentication auth;

	ArrayList<String> listItems = new ArrayList<String>();

	/**
	 * kilometer is checked only for being empty. Every other argument is a store that is read
	 * from, and some are cleared or overwritten along the way.
	 */
	public void pcAustausch(String kilometer, SpeicherHaendling tagHaendling,
			SpeicherHaendling nameHaendling,
			SpeicherHaendling hausbesuchHaendling,
			SpeicherHaendling telefonHaendling,
			SpeicherHaendling adrHaendling,
			SpeicherHaendling telNameHaendling) throws Exception {
		try {

			// Filedeskriptor nach hers
			String pfadHers = Environment.getExternalStorageDirectory()
					+ "/hers";

			String hersapp = pfadHers + "/hersapp.xml";
			String herspc = pfadHers + "/herspc.xml";
			String sperre = pfadHers + "/sperre.txt";

			pcFileSperre = new File(sperre);
			// While the lock file exists, the method aborts before anything is written or cleared.
			if (pcFileSperre.exists()) {
				throw new Exception(
						"Bitte Daten zuerst mit HERS auf den PC übernehmen");
			}

			// Vor Schreiben Plausibilität prüfen
			if (kilometer.equals("")) // MUSS
			{
				// Für alle Tage gesamt soll ein Kilometer da sein
				// Runs only when leseKilometerMuss returns an empty string. The day is the 10
				// characters after the first ';' of a visit key; fewer throw
				// StringIndexOutOfBoundsException.
				for (Object hkeys : hausbesuchHaendling.leseHausbesucheMap()
						.keySet().toArray()) {
					String tag = hkeys
							.toString()
							.trim()
							.substring(
									hkeys.toString().trim()
											.indexOf(";") + 1,
									(hkeys.toString()
											.trim().indexOf(";") + 11));
					// indexOf(...) > 0 skips a visit only when "kein Wegegeld" appears after the
					// first character of its key.
					if (hkeys.toString().trim().indexOf("kein Wegegeld") > 0)
						continue;
					// A day without a stored value aborts the run with that day in the message; at
					// this point no file has been written yet.
					if (tagHaendling.leseTag(tag).equals("")) {
						throw new Exception("Für " + tag
								+ " keine Kilometer erfasst");

					}
				}
			}

			// Sperrdatei schreiben

			FileOutputStream fos = new FileOutputStream(pcFileSperre, true);
			// The lock is created only after the checks pass. Nothing in this class deletes
			// sperre.txt, so a later call fails at the check above until the file is gone.
			fos.write("gesperrt".getBytes());
			fos.close();

			// Außer gelockt keine exists Prüfung, sonst Datei löschen

			pcFileHersapp = new File(hersapp);
			try {
				// Immer löschen
				pcFileHersapp.delete();
			} catch (Exception e) {
			}
			// Because the old file was deleted just before, opening in append mode starts an empty
			// hersapp.xml.
			fos = new FileOutputStream(pcFileHersapp, true);

			// Kilometer und hersapp xmlTag Datenblöcke schreiben
			fos.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>".getBytes());
			fos.write("<hersapp>".getBytes());
			// The version element comes from MainActivity.pinfo, which must already be set when
			// this runs.
			fos.write(("<version>" + MainActivity.pinfo.versionName.trim() + "</version>")
					.getBytes());
			String kilometerTag = "";
			// One tagkilometer block is written for each day key, with the stored value as the
			// kilometres.
			for (Object keys : tagHaendling.leseTageArray().keySet().toArray()) {
				kilometerTag = tagHaendling.leseTag(keys.toString());
				fos.write(("<tagkilometer><Tag>" + keys.toString().trim()
						+ "</Tag><Kilometer>" + kilometerTag.trim() + "</Kilometer></tagkilometer>")
						.getBytes());
			}

			// Keys are wrapped as "#key#" after a leading "*". For example, after "A,B" and "C,D"
			// the list is "*#A,B##C,D#", and indexOf("#A,B#") then finds the first key, so no
			// second block is written for it.
			String rgnrListe = "*";
			// Rgnr Blöcke schreiben
			for (Object keys : nameHaendling.leseNameMap().keySet().toArray()) {
				String rgnrart = nameHaendling.leseName(keys.toString());
				// Only names marked "neu" or "aendern" get a block here; other names get one only
				// if a visit or phone entry refers to them below.
				if (rgnrart.equals("neu") || rgnrart.equals("aendern"))
					// Vorhanden
				{
					rgnrListe += "#" + keys.toString() + "#";
					// Schreibe Name mit Adresse
					schreibenRgnr(fos, keys.toString(), nameHaendling,
							adrHaendling, telNameHaendling);
				}
			}

			// Kilometerblätter schreiben
			for (Object hkeys : hausbesuchHaendling.leseHausbesucheMap()
					.keySet().toArray()) {
				// The part before the first ';' is the name key. A key without ';' gives indexOf
				// -1, and substring(0, -1) throws.
				String key = hkeys.toString()
						.substring(0, hkeys.toString().indexOf(";"));
				if (rgnrListe.indexOf("#" + key + "#") < 0) {
					rgnrListe += "#" + key + "#";
					// Schreibe Name mit Adresse
					schreibenRgnr(fos, key,
							nameHaendling, adrHaendling, telNameHaendling);
				}

				// The whole visit key is written, HTML-encoded, as the text of the element.
				fos.write(("<Hausbesuch>" + TextUtils.htmlEncode(hkeys.toString().trim()) + "</Hausbesuch>")
						.getBytes());
			}

			for (Object tkeys : telefonHaendling.leseTelefonArray().keySet()
					.toArray()) {
				String key = tkeys.toString()
						.substring(0, tkeys.toString().indexOf(";"));
				if (rgnrListe.indexOf("#" + key + "#") < 0) {
					rgnrListe += "#" + key + "#";
					// Schreibe Name mit Adresse
					schreibenRgnr(fos, key,
							nameHaendling, adrHaendling, telNameHaendling);
				}

				fos.write(("<Telefon>" + TextUtils.htmlEncode(tkeys.toString().trim()) + "</Telefon>")
						.getBytes());
			}

			// XML-Schluss schreiben

			fos.write("</hersapp>".getBytes());
			fos.close();

			// Nach HERS-PC Primärdaten löschen
			tagHaendling.loeschen();
			// Together with the day store above, these stores are cleared only after hersapp.xml
			// is closed, so an exception while writing leaves them untouched.
			hausbesuchHaendling.loeschen();
			telefonHaendling.loeschen();

			// Einlesen HERS-PC
			try {

				pcFileHerspc = new File(herspc);
				// herspc.xml is optional; without it, the name and address stores keep their
				// current content.
				if (pcFileHerspc.exists()) {
					// Zuerst alle Adressen aus dem Speicherabbild löschen
					adrHaendling.loeschAdrLoop(nameHaendling);
					// The address store is cleared first and is given nameHaendling, so it runs
					// before the name store is cleared.
					nameHaendling.loeschNameLoop();
					// Einlesen
					FileInputStream fis = new FileInputStream(pcFileHerspc);
					// At most 300000 bytes are taken, in a single read; only the bytes read are
					// decoded.
					byte[] buffer = new byte[300000];
					// On an empty file, read returns -1, and the String constructor then throws.
					int gelesen = fis.read(buffer);
					String fileInhalt = new String(buffer, 0, gelesen, "UTF-8");
					fis.close();
					herspcEinlesen(fileInhalt, nameHaendling, adrHaendling,
							telNameHaendling);
				}

			} catch (Exception e) {
				// Rethrown to the outer catch, which prints the stack trace and passes the
				// exception on.
				throw e;
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	// ##########################################################################
	// ##
	// ##
	// ## Hilfsroutinen
	// ##
	// ##
	// ##########################################################################

	private void schreibenRgnr(FileOutputStream fos, String key,
			SpeicherHaendling nameHaendling, SpeicherHaendling adrHaendling,
			SpeicherHaendling telNameHaendling) throws IOException {
		// Schreibe Name mit Adresse
		String rgnrart = nameHaendling.leseName(key);
		// The phone number is written for every name. The address fields are added only for "neu"
		// or "aendern", otherwise the block holds just Name, rgnr and telnr.
		String nummer = telNameHaendling.leseTelNameNr(key);
		String adrRgEint = "";
		// neu oder aendern oder nichts
		if (rgnrart.equals("neu") || rgnrart.equals("aendern")) {

			String ort = "";
			String plz = "";
			String str = "";
			String kname = "";
			String ik = "";
			String mitglnr = "";
			String vers_st1 = "";
			String vers_st2 = "";
			String gebdat = "";

			ort = adrHaendling.leseOrt(key);
			plz = adrHaendling.lesePlz(key);
			str = adrHaendling.leseStr(key);
			kname = adrHaendling.leseKname(key);
			ik = adrHaendling.leseKostentraeger(key);
			mitglnr = adrHaendling.leseMitglnr(key);
			vers_st1 = adrHaendling.leseStatus1(key);
			vers_st2 = adrHaendling.leseStatus2(key);
			gebdat = adrHaendling.leseGebdat(key);

			adrRgEint = "<ort>" + TextUtils.htmlEncode(ort.trim()) + "</ort><str>" +
					TextUtils.htmlEncode(str.trim()) + "</str><plz>" + TextUtils.htmlEncode(plz.trim()) + "</plz><kname>" +
					TextUtils.htmlEncode(kname.trim()) + "</kname><ik>" + TextUtils.htmlEncode(ik.trim()) + "</ik>" +
					"<mitglnr>" + TextUtils.htmlEncode(mitglnr.trim()) + "</mitglnr><vers_st1>" +
					TextUtils.htmlEncode(vers_st1.trim()) + "</vers_st1><vers_st2>" +
					TextUtils.htmlEncode(vers_st2.trim()) + "</vers_st2><gebdat>" +
					TextUtils.htmlEncode(gebdat.trim()) + "</gebdat>";
		}
		// Block layout: rgnrname containing Name, rgnr, telnr and then any address elements.
		fos.write(("<rgnrname><Name>" + TextUtils.htmlEncode(key.trim()) + "</Name><rgnr>" +
				rgnrart.trim() + "</rgnr><telnr>" +
				nummer.trim() + "</telnr>").getBytes());
		fos.write(adrRgEint.getBytes());
		fos.write("</rgnrname>".getBytes());
	}

	private void herspcEinlesen(String xmlEinlesen, SpeicherHaendling schreibenNameMap,
			SpeicherHaendling schreibenAdrMap,
			SpeicherHaendling schreibenTelMap) throws Exception {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// CDATA-Abschnitte mit Text zusammenfassen
			dbf.setCoalescing(true);
			// Externe Entitäten nicht auflösen
			try {
				// If the parser rejects either feature, the exception is ignored and parsing
				// continues with the parser's defaults.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
			}

			// Create the builder and parse the file
			Document doc = dbf.newDocumentBuilder().parse(
					new InputSource(new ByteArrayInputStream(xmlEinlesen
							.getBytes("utf-8"))));
			// normalize merges adjacent text nodes, so the first child read in
			// getNodeValueByTagName holds the whole text.
			doc.getDocumentElement().normalize();

			NodeList nodes = doc.getElementsByTagName("rgnrname");
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				String name = getNodeValueByTagName(node, "Name");
				String rgnr = getNodeValueByTagName(node, "rgnr");
				String ort = getNodeValueByTagName(node, "ort");
				String plz = getNodeValueByTagName(node, "plz");
				String strasse = getNodeValueByTagName(node, "strasse");
				String telNr = getNodeValueByTagName(node, "telnr");
				// Each rgnrname block writes the name with its rgnr value, an address record and a
				// phone number; a missing tag becomes "".
				schreibenNameMap.schreibeName(name.trim(), rgnr.trim());
				schreibenAdrMap.schreibeAdr(name.trim(), rgnr.trim(), ort.trim(),
						plz.trim(), strasse.trim());
				schreibenTelMap.schreibeTelName(name.trim(), telNr.trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Takes the first descendant element with the given tag and returns its first child's node
	 * value, or "" when the tag is missing or has no children.
	 */
	private String getNodeValueByTagName(Node node, String tag) {
		Element e = (Element) node;
		if (e.getElementsByTagName(tag).getLength() == 0)
			// Leerstring statt Exception
			return "";
		if (((Element) e.getElementsByTagName(tag).item(0)).hasChildNodes())
			return ((Element) e.getElementsByTagName(tag).item(0))
					.getChildNodes().item(0).getNodeValue();
		return "";
	}

	/**
	 * Reads the text of the named attribute on node itself, returning "" when node has no
	 * attributes at all.
	 */
	private String getNodeAttributeByTagName(Node node, String tag) {
		NamedNodeMap a = node.getAttributes();
		if (a.getLength() == 0)
			// Leerstring statt Exception
			return "";
		return a.getNamedItem(tag).getTextContent();
	}

}
