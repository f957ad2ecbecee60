/*
 * Wraps one SharedPreferences file and gives typed read and write access to its entries, so the
 * same class serves several stores: program settings under fixed keys, a name list whose values
 * mark a status, per-person fields kept under the name plus a suffix, and entries keyed as
 * prefix;rest. Each reader falls back to "" (or 0 for the card count) when a key is absent. Each
 * writer opens its own editor and commits at once, so the change is written before the call
 * returns. The bulk delete loops combine two instances, one holding names and one holding the
 * person fields.
 */
package com.obrovel.hers_app;

import android.content.SharedPreferences;
import android.os.Environment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class SpeicherHaendling {

    /**
     * This is the only state. Every key of this instance lives in this one preferences file, so
     * methods that list keys return everything stored here, not just one kind of entry.
     */
    SharedPreferences pref;

    public SpeicherHaendling(SharedPreferences shared)
    {
        this.pref = shared;
    }

    // Initialwerte des Programmes
    public String leseMeldung()
    {
        // An absent message reads as "", the same value loeschMeldung writes, so a cleared message
        // and one never set look alike to callers.
        return pref.getString("MELDUNG","");
    }

    public void schreibeMeldung(String meldung)
    {
        SharedPreferences.Editor ed = pref.edit();
        ed.putString("MELDUNG", meldung);
        // commit writes synchronously; the same edit, put, commit pattern repeats in every writer
        // below.
        ed.commit();
    }

    public void loeschMeldung()
    {
        SharedPreferences.Editor ed = pref.edit();
        ed.putString("MELDUNG", "");
        ed.commit();
    }

    public String leseIP()
    {
        return pref.getString("IP","");
    }

    public void schreibeIP(String ip)
    {
        SharedPreferences.Editor ed = pref.edit();
        ed.putString("IP", ip);
        ed.commit();
    }
    public String leseUser()
    {
        return pref.getString("User","");
    }

    public void schreibeUser(String user)
    {
        SharedPreferences.Editor ed = pref.edit();
        ed.putString("User", user);
        ed.commit();
    }

    public String lesePasswort()
    {
        return pref.getString("Passwort","");
    }

    public void schreibePasswort(String passwort)
    {
        SharedPreferences.Editor ed = pref.edit();
        ed.putString("Passwort", passwort);
        ed.commit();
    }

    public String lesePasswortMuss()
    {
        return pref.getString("PasswortMuss","");
    }

    public void schreibePasswortMuss(String passwortMuss)
    {
        SharedPreferences.Editor ed = pref.edit();
        ed.putString("PasswortMuss", passwortMuss);
        ed.commit();
    }

    public String leseKilometerMuss()
    {
        return pref.getString("KilometerMuss","");
    }

    public void schreibeKilometerMuss(String kilometerMuss)
    {
        SharedPreferences.Editor ed = pref.edit();
        ed.putString("KilometerMuss", kilometerMuss);
        ed.commit();
    }

    public String lesePin()
    {
        return pref.getString("PIN","");
    }

    public void schreibePin(String pin)
    {
        SharedPreferences.Editor ed = pref.edit();
        ed.putString("PIN", pin);
        ed.commit();
    }

    public String leseDatum()
    {
        return pref.getString("DATUM","");
    }

    public void schreibeDatum(String datum)
    {
        SharedPreferences.Editor ed = pref.edit();
        ed.putString("DATUM", datum);
        ed.commit();
    }

    public boolean leseMerker()
    {
        // Only "Warten", ignoring case, counts as set; an absent key and the "" written by
        // loeschMerker both give false.
        if(pref.getString("MERKER","").equalsIgnoreCase("Warten") )
        {
            return true;
        }
        return false;
    }

    public void schreibeMerker()
    {
        SharedPreferences.Editor ed = pref.edit();
        ed.putString("MERKER", "Warten");
        ed.commit();
    }
    public void loeschMerker()
    {
        SharedPreferences.Editor ed = pref.edit();
        ed.putString("MERKER", "");
        ed.commit();
    }

    public int leseKartenAnz() {
        // Defaults to 0 when never written, the same value loescheKartenAnz stores.
        return pref.getInt("KartenAnz",0 );
    }
    public void schreibeKartenAnz(int i){
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt("KartenAnz", i );
        ed.commit();
    }
    public void loescheKartenAnz()
    {
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt("KartenAnz", 0 );
        ed.commit();
    }


    //Fraueninfos
    public String leseName(String name)
    {
        // The name itself is the key; its value is a status word such as "neu", "aendern" or
        // "alt", as handled by loeschNameLoop, or "" if absent.
        return pref.getString(name,"");
    }

    public ArrayList<String> leseNameArray(){
        // Copying getAll into a TreeMap sorts the keys in case-sensitive String order, so the
        // result is every key of this store in that order; values are ignored.
        TreeMap<String, ?> sorted = new TreeMap<>(pref.getAll());
        ArrayList<String> nameList = new ArrayList<>();
        for (Map.Entry<String, ?> entry : sorted.entrySet()) {
            nameList.add(entry.getKey());
        }
        return  nameList;
    }

    public Map<String, ?> leseNameMap()
    {
        return pref.getAll();
    }

    public void schreibeName(String name, String altNeu){
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(name, altNeu);
        ed.commit();
    }

    // Der zweite Parameter wird nicht gespeichert
    public void schreibeAdr(String name, String zusatz, String ort, String plz, String str){
        SharedPreferences.Editor ed = pref.edit();
        // The three parts go under the name+suffix keys read by leseOrt, lesePlz, leseStr and
        // adrString and removed by loeschAdr, all in one commit.
        ed.putString(name + "ort", ort);
        ed.putString(name + "plz", plz);
        ed.putString(name + "str", str);
        ed.commit();
    }

    public void schreibeTelName(String name, String tel){
        // An empty number writes nothing, so no bare "Tel" key is created here.
        if(!tel.equals("")) {
            SharedPreferences.Editor ed = pref.edit();
            ed.putString(name + "Tel", tel);
            // Stores the link both ways, name+"Tel" to the number and "Tel"+number to the name, so
            // leseTelNameNr and leseTelName can look up either side; a second name for the same
            // number replaces the reverse entry.
            ed.putString("Tel" + tel, name);
            ed.commit();
        }
    }

    public String leseTelName(String tel){
        return pref.getString("Tel" + tel,"");
    }

    public String leseTelNameNr(String name){
        return pref.getString(name + "Tel","");
    }

    public void schreibeTelNr(String telefonnummer){
        SharedPreferences.Editor ed = pref.edit();
        ed.putString("Telefon", telefonnummer);
        ed.commit();
    }

    public String leseTelNr(){
        return pref.getString("Telefon","");
    }

    public Map<String, ?> leseHausbesucheMap(){
        return pref.getAll();
    }

    public ArrayList<String> leseHausbesucheArray(){
        TreeMap<String, ?> sorted = new TreeMap<>(pref.getAll());
        ArrayList<String> nameList = new ArrayList<>();
        for (Map.Entry<String, ?> entry : sorted.entrySet()) {
            nameList.add(entry.getKey());
        }
        return  nameList;
    }

    public ArrayList<String> leseHausbesucheArray(String dat){
        ArrayList<String> hausbsList = new ArrayList<>();
        // Keys are expected as prefix;rest. The indexOf > 0 test skips keys without a semicolon
        // and keys that start with one, so the prefix is never empty.
        for(Object item : pref.getAll().keySet().toArray()){
            if(item.toString().indexOf(";")>0){
                // Only the text before the first semicolon is compared, ignoring case, and only
                // the text after it is returned. For example, key "A;Maria;2" with dat "a" yields
                // "Maria;2". The list follows the map's key order and is not sorted, unlike the
                // overload without a parameter.
                if(item.toString().substring(0,item.toString().indexOf(";")).equalsIgnoreCase(dat)){
                    hausbsList.add(item.toString().substring(item.toString().indexOf(";")+1));
                }
            }
        }
        return hausbsList;
    }

    public String leseHausbesuch(String dataName){
        return pref.getString(dataName,"");
    }

    public void schreibeHausbesuch(String dataName, String erfasst){
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(dataName, erfasst);
        ed.commit();
    }

    public void loeschHausbesuch(String dataName){
        SharedPreferences.Editor ed = pref.edit();
        ed.remove(dataName);
        ed.commit();
    }




    public Map<String, ?> leseTelefonArray(){
        return pref.getAll();
    }

    /**
     * Uses the same filter as leseHausbesucheArray(String): it keeps keys whose part before the
     * first semicolon equals dat, ignoring case, and returns the part after that semicolon.
     */
    public ArrayList<String> leseTelefonArray(String dat){
        ArrayList<String> telList = new ArrayList<>();
        for(Object item : pref.getAll().keySet().toArray()){
            if(item.toString().indexOf(";")>0){
                if(item.toString().substring(0,item.toString().indexOf(";")).equalsIgnoreCase(dat)){
                    telList.add(item.toString().substring(item.toString().indexOf(";")+1));
                }
            }
        }
        return telList;
    }
    public String leseTelefon(String dataName){
        return pref.getString(dataName,"");
    }
    public void schreibeTelefon(String dataName, String erfasst){
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(dataName, erfasst);
        ed.commit();
    }
    public void loeschTelefon(String dataName){
        SharedPreferences.Editor ed = pref.edit();
        ed.remove(dataName);
        ed.commit();
    }



    public String leseTag(String tag){
        return pref.getString(tag,"");
    }
    public Map<String, ?> leseTageArray(){
        return pref.getAll();
    }


    /**
     * The day string is the key itself and the kilometer text is its value, so leseTag reads it
     * back and leseTageArray returns all days with their values.
     */
    public void schreibeTag(String tag, String kilometer){
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(tag, kilometer);
        ed.commit();
    }

    public String leseOrt(String name)
    {
        return pref.getString(name + "ort","");
    }

    public  String lesePlz(String name)
    {
        return pref.getString(name + "plz","");
    }

    public String leseStr(String name)
    {
        return pref.getString(name + "str","");
    }

    public String leseKostentraeger(String name)
    {
        return pref.getString(name + "kostentraeger","");
    }

    public String leseMitglnr(String name){
        return pref.getString(name + "mitglnr","");
    }

    public String leseStatus1(String name){
        return pref.getString(name + "ST1","");
    }

    public String leseStatus2(String name){
        return pref.getString(name + "ST2","");
    }

    public String leseGebdat(String name){
        return pref.getString(name + "gebdat","");
    }

    public String leseKname(String name){
        return pref.getString(name + "kname","");
    }

    public String leseKString1(String name){
        return pref.getString(name + "ksstring1","");
    }

    public String leseKString2(String name){
        return pref.getString(name + "ksstring2","");
    }

    public void schreibeOrt(String name, String ort){
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(name + "ort", ort);
        ed.commit();
    }

    public void schreibePLZ(String name, String plz){
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(name + "plz", plz);
        ed.commit();
    }

    public void schreibeStr(String name, String str){
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(name + "str", str);
        ed.commit();
    }

    public void schreibeKostentraeger(String name, String kostentr){
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(name + "kostentraeger", kostentr);
        ed.commit();
    }

    public void schreibeMitglnr(String name, String mnr){
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(name + "mitglnr", mnr);
        ed.commit();
    }

    public void schreibeStatus1(String name, String status1){
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(name + "ST1", status1);
        ed.commit();
    }

    public void schreibeStatus2(String name, String status2){
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(name + "ST2", status2);
        ed.commit();
    }

    public void schreibeGebdat(String name, String gd){
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(name + "gebdat", gd);
        ed.commit();
    }

    public void schreibeKname(String name, String kname){
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(name + "kname", kname);
        ed.commit();
    }

    public void schreibeKString1(String name, String zsatz1){
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(name + "ksstring1", zsatz1);
        ed.commit();
    }

    public void schreibeKString2(String name, String zsatz2){
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(name + "ksstring2", zsatz2);
        ed.commit();
    }

    public String adrString(String name){
        // An empty or absent place suppresses the whole line even when the postcode or street is
        // set. Otherwise the result is postcode, place and street: plz "P", ort "O" and str "S"
        // give "P O, S".
        if(!pref.getString(name + "ort", "").equals("")) {
            return pref.getString(name + "plz", "") + " " + pref.getString(name + "ort", "") + ", " + pref.getString(name + "str", "");
        }else{
            return "";
        }
    }

    // Löschen
    public void loeschen()
    {
        SharedPreferences.Editor ed = pref.edit();
        // Removes every key in this preferences file, settings and names alike, in one commit.
        ed.clear();
        ed.commit();
    }

    public  void loeschNameLoop(){
        // Loops over an array copy of the keys, so the removals below do not touch the map being
        // iterated; each remove and each rewrite commits on its own.
        for(Object item:leseNameMap().keySet().toArray()){
            String temp = leseName(item.toString());
            loeschName(item.toString());
            // Net effect: names marked "neu" or "aendern" remain with status "alt", and every
            // other key in this store is removed, including entries whose value is not a status
            // word.
            if(temp.equals("neu") || temp.equals("aendern")){
                schreibeName(item.toString(),"alt");
            }
        }
    }

    public  void loeschName(String del_name){
        SharedPreferences.Editor ed = pref.edit();
        ed.remove(del_name);
        ed.commit();
    }

    public  void loeschAdrLoop(SpeicherHaendling sp){
        // Names and their status come from sp, while the fields are removed from this instance.
        // Because loeschNameLoop turns "neu" and "aendern" into "alt", running it on sp first
        // would make every name's fields here eligible for deletion.
        for(Object item:sp.leseNameMap().keySet().toArray()){
            String temp = sp.leseName(item.toString());
            // Keeps the fields of new or changed names and deletes those of all other names.
            if(!(temp.equals("neu") || temp.equals("aendern"))){
            loeschAdr(item.toString());
            }
        }
    }

    public  void loeschAdr(String del_name){
        // Removes every suffix the per-person writers use, in a single commit; keys that do not
        // exist are simply skipped.
        SharedPreferences.Editor ed = pref.edit();
        ed.remove(del_name + "ort");
        ed.remove(del_name + "plz");
        ed.remove(del_name + "str");
        ed.remove(del_name + "kostentraeger");
        ed.remove(del_name + "mitglnr");
        ed.remove(del_name + "ST1");
        ed.remove(del_name + "ST2");
        ed.remove(del_name + "gebdat");
        ed.remove(del_name + "kname");
        ed.remove(del_name + "ksstring1");
        ed.remove(del_name + "ksstring2");
        ed.commit();
    }

    public void createOrdner() throws IOException {
        // createDirectories also creates missing parents and does nothing when the hers folder
        // already exists; a failure reaches the caller as IOException.
        Files.createDirectories(Paths.get( Environment.getExternalStorageDirectory() + "/hers"));
    }

    }
