package com.valviren.m_pathshala.adapter;

/**
 * Nepali digits, Bikram Sambat month names and short weekday names.
 */
public class NepaliTranslator {

    private static final String[] MONTHS = {"बैशाख", "जेठ", "असार", "साउन", "भदौ", "असोज",
            "कात्तिक", "मंसिर", "पुस", "माघ", "फागुन", "चैत"};

    // Sunday first
    private static final String[] SHORT_DAYS = {"आइत", "सोम", "मंगल", "बुध", "बिहि", "शुक्र", "शनि"};

    /**
     * Replaces the ASCII digits 0 to 9 with the Devanagari digits ० to ९; other characters stay.
     * Integer.parseInt reads the result.
     */
    public static String getNumber(String number) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append((char) ('०' + (c - '0')));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * month is 1 (Baishakh) to 12 (Chaitra).
     */
    public static String getMonth(int month) {
        return MONTHS[month - 1];
    }

    /**
     * day is 0 (Sunday) to 6 (Saturday).
     */
    public static String getShortDay(int day) {
        return SHORT_DAYS[day];
    }
}
