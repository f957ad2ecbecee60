package com.obrovel.hers_app;

public class XmlWork {

    /**
     * Returns the text of the anzEle-th element named suchtext (counting from 1), or "" if there
     * is none. When zuklammer is set, the search starts after the anzEleKlam-th opening tag of
     * that name. A tag counts only if it is preceded by '<' or ':' (a namespace prefix) and
     * followed by '>' or a space, and closing tags, with or without a prefix, are skipped.
     */
    public String xml_suchen(String txt, String suchtext, String zuklammer, int anzEle, int anzEleKlam){
        if(zuklammer.length() != 0){
            String txtcopy = txt;
            String txtkorb = "";
            int kAnz = 1;
            for(int se=1; se < txt.length() - zuklammer.length(); se++){
                if(txt.substring(se, zuklammer.length() + se).equals(zuklammer)){
                    if(!txt.substring(se-1,se).equals("/") && !txt.startsWith("</", txt.lastIndexOf("<", se))){
                        if(txt.substring(se-1,se).equals(":") || txt.substring(se-1,se).equals("<")){
                            if(txt.substring(zuklammer.length() + se, zuklammer.length() + se + 1).equals(">") || txt.substring(zuklammer.length() + se, zuklammer.length() + se + 1).equals(" ")){
                                if(kAnz == anzEleKlam){
                                    txtkorb = txtcopy.substring(se + zuklammer.length() +1);
                                    // Setting se past the end stops the loop; the second search
                                    // then runs only on the rest of the text.
                                    se = txtkorb.length()+1;
                                    txt = txtkorb;
                                }else{
                                    kAnz++;
                                }
                            }
                        }
                    }
                }
            }
            if(txtkorb.length() == 0){
                return "";
            }
        }

            String txtcopy = txt;
            String txtkorb = "";
            int kAnz = 1;
            for(int se=1; se < txt.length() - suchtext.length(); se++){
                if(txt.substring(se, suchtext.length() + se).equals(suchtext)){
                    if(!txt.substring(se-1,se).equals("/") && !txt.startsWith("</", txt.lastIndexOf("<", se))){
                        if(txt.substring(se-1,se).equals(":") || txt.substring(se-1,se).equals("<")){
                            if(txt.substring(suchtext.length() + se, suchtext.length() + se + 1).equals(">") || txt.substring(suchtext.length() + se, suchtext.length() + se + 1).equals(" ")){
                                if(kAnz == anzEle){
                                    int d = se + suchtext.length();
                                    // Skips the attributes up to '>' and takes the text up to the
                                    // next '<': "<a x=1>5</a>" with suchtext "a" gives "5".
                                    while (d < txtcopy.length() && !txtcopy.substring(d, d + 1).equals(">")){ d++;}
                                    if(d < txtcopy.length()) { d++;}
                                    txtkorb = txtcopy.substring(d);
                                    // The value must be followed by '<', otherwise substring
                                    // throws.
                                    txtkorb = txtkorb.substring(0,txtkorb.indexOf("<"));
                                    se = txtcopy.length() + 1;
                                }else{
                                kAnz++;
                                   }
                               }
                            }
                        }
                    }
                }
            return txtkorb;
        }
}
