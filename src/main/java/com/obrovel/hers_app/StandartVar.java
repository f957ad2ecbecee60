/*
 * Static values shared between activities: the current activity, which TelefonActivity sets in
 * onInit, and a return flag that starts false.
 */
package com.obrovel.hers_app;

import android.app.Activity;

public class StandartVar {

    public static  Activity merkAktivity;
    public static Boolean merkRuecksprung = false;

    public static Boolean getMerkRuecksprung() {
        return merkRuecksprung;
    }

    public static void setMerkRuecksprung(Boolean merk) {
        StandartVar.merkRuecksprung = merk;
    }
}
