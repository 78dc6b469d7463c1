/*
 * Helpers that turn millisecond durations into minute and second text, and that test strings for
 * blankness or int form.
 */
package com.galmedex.child.childvoice.music;

import com.galmedex.child.childvoice.util.WebTools;

public class StrTime {


    /**
     * For 125000 ms, minute is 2 and second is (125000 - 120000) / 1000 = 5, giving "2:05";
     * minutes are not padded, so 600000 gives "10:00".
     */
    public static  String gettim(int durctions) {

        int mintue = durctions / 1000 / 60;
        int second = (durctions-60000*mintue) / 1000;
        String t= "";

        if (second < 10) {
            t = mintue+":0" + second;
        } else {
            t = mintue+":" + second;
        }

        return t;


    }

    /**
     * Same formatting after WebTools.paserInt parses the text; if that throws
     * NumberFormatException, "00:00" is returned.
     */
    public static String getTime(String durction) {

        String t = "00:00";
        try {
            int durctions = WebTools.paserInt(durction);

        int mintue = durctions / 1000 / 60;
        int second = (durctions-60000*mintue) / 1000;


        if (second < 10) {
            t = mintue + ":0" + second;
        } else {
            t = mintue + ":" + second;
        }


        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return t;


    }

    /**
     * Null and "" are blank, and beyond that only space, tab, carriage return and newline count as
     * blank characters.
     */
    public static boolean isBlank(String input) {
        if (input == null || "".equals(input)){
            return true;
        }
        for (int i = 0; i < input.length(); i++){
            char c = input.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n'){
                return false;
            }
        }
        return true;
    }



    /**
     * True only when Integer.parseInt accepts the text, so null, "", "1.5" and values beyond int
     * range give false.
     */
    public static boolean isnumber(String number) {

        boolean b = false;
        try {
            int num = Integer.parseInt(number);
            b = true;

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


        return b;
    }




}
