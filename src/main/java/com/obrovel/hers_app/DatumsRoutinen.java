/*
 * Cuts a date that follows the first ';' into other formats.
 */
package com.obrovel.hers_app;

public class DatumsRoutinen {
    public static String isoDatum(String sdate){
        // Assumes DD.MM.YYYY after the ';'; "x;DD.MM.YYYY" yields YYYYMMDD.
        String datum=sdate.substring(sdate.trim().indexOf(";")+7,sdate.trim().indexOf(";")+11)+
                sdate.substring(sdate.trim().indexOf(";")+4,sdate.trim().indexOf(";")+6)+
                sdate.substring(sdate.trim().indexOf(";")+1,sdate.trim().indexOf(";")+3);
        return datum;

    }

    public static String normalDatum(String sdate){
        String datum=sdate.substring(sdate.trim().indexOf(";")+1,sdate.trim().indexOf(";")+11);
        return datum;

    }
}
