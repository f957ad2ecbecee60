package com.obrovel.hers_app;

public final class R {

    public static final class array {
        public static final int pref_example_list_titles = 2130771968;
        public static final int pref_example_list_values = 2130771969;
        public static final int pref_sync_frequency_titles = 2130771970;
        public static final int pref_sync_frequency_values = 2130771971;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2130837504;
        public static final int activity_vertical_margin = 2130837505;
    }

    public static final class drawable {
        public static final int hersicon = 2130903040;
        public static final int hintergrund = 2130903041;
        public static final int ic_launcher = 2130903042;
    }

    public static final class id {
        public static final int action_settings = 2130968576;
        public static final int addBtn = 2130968577;
        public static final int adraenddBtn = 2130968578;
        public static final int autor = 2130968579;
        public static final int beenden = 2130968580;
        public static final int button1 = 2130968581;
        public static final int button2 = 2130968582;
        public static final int button3 = 2130968583;
        public static final int button4 = 2130968584;
        public static final int button5 = 2130968585;
        public static final int button6 = 2130968586;
        public static final int button7 = 2130968587;
        public static final int button8 = 2130968588;
        public static final int button9 = 2130968589;
        public static final int checkBox1 = 2130968590;
        public static final int datenSchutz = 2130968591;
        public static final int editText1 = 2130968592;
        public static final int editText2 = 2130968593;
        public static final int editText3 = 2130968594;
        public static final int editTextDialogName = 2130968595;
        public static final int editTextDialogOrt = 2130968596;
        public static final int editTextDialogPLZ = 2130968597;
        public static final int editTextDialogStr = 2130968598;
        public static final int editTextDialogVorname = 2130968599;
        public static final int editTextPasswort = 2130968600;
        public static final int hauptmenue = 2130968601;
        public static final int hersHilfe = 2130968602;
        public static final int kilometer = 2130968603;
        public static final int layout_root = 2130968604;
        public static final int loescheneintrag = 2130968605;
        public static final int main_button_list = 2130968606;
        public static final int main_text_view_response = 2130968607;
        public static final int namenListe = 2130968608;
        public static final int password = 2130968609;
        public static final int radio0 = 2130968610;
        public static final int radio1 = 2130968611;
        public static final int radio2 = 2130968612;
        public static final int radio3 = 2130968613;
        public static final int radio4 = 2130968614;
        public static final int radio5 = 2130968615;
        public static final int radio6 = 2130968616;
        public static final int radioGroup1 = 2130968617;
        public static final int radioGroup2 = 2130968618;
        public static final int server = 2130968619;
        public static final int suchBtn = 2130968620;
        public static final int textView1 = 2130968621;
        public static final int textView2 = 2130968622;
        public static final int textView3 = 2130968623;
        public static final int textView4 = 2130968624;
        public static final int textView5 = 2130968625;
        public static final int webView1 = 2130968626;
    }

    public static final class layout {
        public static final int activity_card = 2131034112;
        public static final int activity_fahrtenbuch = 2131034113;
        public static final int activity_geb012013 = 2131034114;
        public static final int activity_gebrech = 2131034115;
        public static final int activity_grenzen = 2131034116;
        public static final int activity_liste1 = 2131034117;
        public static final int activity_liste_hb = 2131034118;
        public static final int activity_liste_hbloesch = 2131034119;
        public static final int activity_liste_km = 2131034120;
        public static final int activity_liste_tel = 2131034121;
        public static final int activity_liste_telloesch = 2131034122;
        public static final int activity_main = 2131034123;
        public static final int activity_maps = 2131034124;
        public static final int activity_message = 2131034125;
        public static final int activity_server = 2131034126;
        public static final int activity_telefon = 2131034127;
        public static final int prompt = 2131034128;
        public static final int prompthb = 2131034129;
        public static final int promptkm = 2131034130;
        public static final int promptpw = 2131034131;
        public static final int promptsuch = 2131034132;
        public static final int prompttel = 2131034133;
    }

    public static final class menu {
        public static final int endeundloeschen = 2131099648;
        public static final int geb012013 = 2131099649;
        public static final int main = 2131099650;
        public static final int nurende = 2131099651;
        public static final int server = 2131099652;
    }

    public static final class string {
        public static final int action_settings = 2131165184;
        public static final int app_name = 2131165185;
        public static final int autor = 2131165186;
        public static final int beenden = 2131165187;
        public static final int datenSchutz = 2131165188;
        public static final int datum = 2131165189;
        public static final int datumneu = 2131165190;
        public static final int dialogdatum = 2131165191;
        public static final int dialogname = 2131165192;
        public static final int dialogort = 2131165193;
        public static final int dialogpasswort = 2131165194;
        public static final int dialogplz = 2131165195;
        public static final int dialogstr = 2131165196;
        public static final int dialogvorname = 2131165197;
        public static final int hauptmenu = 2131165198;
        public static final int hello_world = 2131165199;
        public static final int hersHilfe = 2131165200;
        public static final int kilometer = 2131165201;
        public static final int loescheneintrag = 2131165202;
        public static final int meldung = 2131165203;
        public static final int namenListe = 2131165204;
        public static final int password = 2131165205;
        public static final int passwort = 2131165206;
        public static final int pref_default_display_name = 2131165207;
        public static final int pref_description_social_recommendations = 2131165208;
        public static final int pref_header_data_sync = 2131165209;
        public static final int pref_header_general = 2131165210;
        public static final int pref_header_notifications = 2131165211;
        public static final int pref_ringtone_silent = 2131165212;
        public static final int pref_title_add_friends_to_messages = 2131165213;
        public static final int pref_title_display_name = 2131165214;
        public static final int pref_title_new_message_notifications = 2131165215;
        public static final int pref_title_ringtone = 2131165216;
        public static final int pref_title_social_recommendations = 2131165217;
        public static final int pref_title_sync_frequency = 2131165218;
        public static final int pref_title_system_sync_settings = 2131165219;
        public static final int pref_title_vibrate = 2131165220;
        public static final int server = 2131165221;
        public static final int serverIP = 2131165222;
        public static final int settings = 2131165223;
        public static final int title_activity_card = 2131165224;
        public static final int title_activity_fahrtenbuch = 2131165225;
        public static final int title_activity_geb012013 = 2131165226;
        public static final int title_activity_gebrech = 2131165227;
        public static final int title_activity_grenzen = 2131165228;
        public static final int title_activity_loeschen = 2131165229;
        public static final int title_activity_loeschentel = 2131165230;
        public static final int title_activity_map = 2131165231;
        public static final int title_activity_maps = 2131165232;
        public static final int title_activity_message = 2131165233;
        public static final int title_activity_namen = 2131165234;
        public static final int title_activity_server = 2131165235;
        public static final int title_activity_settings = 2131165236;
        public static final int title_activity_tage = 2131165237;
        public static final int title_activity_tel = 2131165238;
        public static final int title_activity_telefon = 2131165239;
        public static final int user = 2131165240;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
    }

    public static final class xml {
        public static final int list_pref_general = 2131296256;
        public static final int pref_data_sync = 2131296257;
        public static final int pref_general = 2131296258;
        public static final int pref_headers = 2131296259;
        public static final int pref_notification = 2131296260;
    }
}
