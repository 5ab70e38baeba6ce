/*
 * Builds two static country tables when the class loads. The first maps code to name and is filled
 * in a fixed order; the second is a public map from name to code, made by inverting the first
 * while keeping that order. The class also records, in defaultSelection, the zero-based position
 * of the entry whose code is Z0. Only this static block computes these values, so any later change
 * that other code makes to countries or defaultSelection stays in place for the rest of the
 * process.
 */
package uk.co.lorsalin.eyewitness.util.model;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CountryCodes {

    /**
     * Zero-based position of the Z0 entry in iteration order; it stays 0 if no code matches Z0.
     * With the table as listed it comes out as 227.
     */
    public static int defaultSelection = 0;

    /**
     * Code-to-name source table, and its insertion order becomes the order of countries. A
     * LinkedHashMap iterates in insertion order and keeps an entry's first position even if its
     * key is put again later.
     */
    private static LinkedHashMap<String,String> inputCountries = new LinkedHashMap<String, String>();
    /**
     * Name-to-code lookup built from inputCountries and keyed by display name. A caller must pass
     * the exact text, including any parenthetical, to get a code back.
     */
    public static LinkedHashMap<String,String> countries = new LinkedHashMap<String, String>();

    static {
        // Both maps were just created empty by their field initialisers, which run before this
        // block because they come first in the source. On class load, this clear and the one below
        // therefore leave them unchanged.
        inputCountries.clear();

        // Each key is a two-character code and each value is a display name. The entries are
        // listed in order of display name, and defaultSelection is counted against this order.
        inputCountries.put("AF", "Afghanistan");
        inputCountries.put("AL", "Albania");
        inputCountries.put("DZ", "Algeria");
        inputCountries.put("AS", "American Samoa");
        inputCountries.put("AD", "Andorra");
        inputCountries.put("AO", "Angola");
        inputCountries.put("AI", "Anguilla");
        inputCountries.put("AQ", "Antarctica");
        inputCountries.put("AG", "Antigua And Barbuda");
        inputCountries.put("AR", "Argentina");
        inputCountries.put("AM", "Armenia");
        inputCountries.put("AW", "Aruba");
        inputCountries.put("AU", "Australia");
        inputCountries.put("AT", "Austria");
        inputCountries.put("AZ", "Azerbaijan");
        inputCountries.put("BS", "Bahamas");
        inputCountries.put("BH", "Bahrain");
        inputCountries.put("BD", "Bangladesh");
        inputCountries.put("BB", "Barbados");
        inputCountries.put("BY", "Belarus");
        inputCountries.put("BE", "Belgium");
        inputCountries.put("BZ", "Belize");
        inputCountries.put("BJ", "Benin");
        inputCountries.put("BM", "Bermuda");
        inputCountries.put("BT", "Bhutan");
        inputCountries.put("BO", "Bolivia");
        inputCountries.put("BA", "Bosnia And Herzegovina");
        inputCountries.put("BW", "Botswana");
        inputCountries.put("BV", "Bouvet Island");
        inputCountries.put("BR", "Brazil");
        inputCountries.put("IO", "British Indian Ocean Territory");
        inputCountries.put("BN", "Brunei Darussalam");
        inputCountries.put("BG", "Bulgaria");
        inputCountries.put("BF", "Burkina Faso");
        inputCountries.put("BI", "Burundi");
        inputCountries.put("KH", "Cambodia");
        inputCountries.put("CM", "Cameroon");
        inputCountries.put("CA", "Canada");
        inputCountries.put("CV", "Cape Verde");
        inputCountries.put("KY", "Cayman Islands");
        inputCountries.put("CF", "Central African Republic");
        inputCountries.put("TD", "Chad");
        // Channel Islands uses Z6, a letter-and-digit code unlike the two-letter codes around it;
        // it sits at position 42.
        inputCountries.put("Z6", "Channel Islands");
        inputCountries.put("CL", "Chile");
        inputCountries.put("CN", "China");
        inputCountries.put("CX", "Christmas Island");
        inputCountries.put("CC", "Cocos (Keeling) Islands");
        inputCountries.put("CO", "Colombia");
        inputCountries.put("KM", "Comoros");
        inputCountries.put("CG", "Congo");
        inputCountries.put("CK", "Cook Islands");
        inputCountries.put("CR", "Costa Rica");
        inputCountries.put("CI", "Cote d'Ivoire");
        inputCountries.put("HR", "Croatia (local name: Hrvatska)");
        inputCountries.put("CU", "Cuba");
        inputCountries.put("CY", "Cyprus");
        inputCountries.put("CZ", "Czech Republic");
        inputCountries.put("DK", "Denmark");
        inputCountries.put("DJ", "Djibouti");
        inputCountries.put("DM", "Dominica");
        inputCountries.put("DO", "Dominican Republic");
        inputCountries.put("EC", "Ecuador");
        inputCountries.put("EG", "Egypt");
        inputCountries.put("SV", "El Salvador");
        // England takes Z1 and is placed by its name at position 64, not grouped with the other Z
        // codes.
        inputCountries.put("Z1", "England");
        inputCountries.put("GQ", "Equatorial Guinea");
        inputCountries.put("ER", "Eritrea");
        inputCountries.put("EE", "Estonia");
        inputCountries.put("ET", "Ethiopia");
        inputCountries.put("FK", "Falkland Islands (Malvinas)");
        inputCountries.put("FO", "Faroe Islands");
        inputCountries.put("FJ", "Fiji");
        inputCountries.put("FI", "Finland");
        inputCountries.put("FR", "France");
        // France and France, Metropolitan are different names, so both survive the inversion into
        // countries. Two identical names would merge into one countries entry and shift every
        // position after it.
        inputCountries.put("FX", "France, Metropolitan");
        inputCountries.put("GF", "French Guiana");
        inputCountries.put("PF", "French Polynesia");
        inputCountries.put("TF", "French Southern Territories");
        inputCountries.put("GA", "Gabon");
        inputCountries.put("GM", "Gambia");
        inputCountries.put("GE", "Georgia");
        inputCountries.put("DE", "Germany");
        inputCountries.put("GH", "Ghana");
        inputCountries.put("GI", "Gibraltar");
        inputCountries.put("GR", "Greece");
        inputCountries.put("GL", "Greenland");
        inputCountries.put("GD", "Grenada");
        inputCountries.put("GP", "Guadeloupe");
        inputCountries.put("GU", "Guam");
        inputCountries.put("GT", "Guatemala");
        inputCountries.put("GN", "Guinea");
        inputCountries.put("GW", "Guinea-Bissau");
        inputCountries.put("GY", "Guyana");
        inputCountries.put("HT", "Haiti");
        inputCountries.put("HM", "Heard And Mc Donald Islands");
        inputCountries.put("HN", "Honduras");
        inputCountries.put("HK", "Hong Kong");
        inputCountries.put("HU", "Hungary");
        inputCountries.put("IS", "Iceland");
        inputCountries.put("IN", "India");
        inputCountries.put("ID", "Indonesia");
        inputCountries.put("IR", "Iran (Islamic Republic Of)");
        inputCountries.put("IQ", "Iraq");
        inputCountries.put("IE", "Ireland");
        inputCountries.put("IL", "Israel");
        inputCountries.put("IT", "Italy");
        inputCountries.put("JM", "Jamaica");
        inputCountries.put("JP", "Japan");
        inputCountries.put("JO", "Jordan");
        inputCountries.put("KZ", "Kazakhstan");
        inputCountries.put("KE", "Kenya");
        inputCountries.put("KI", "Kiribati");
        inputCountries.put("KP", "Korea, Dem People's Rep Of");
        inputCountries.put("KR", "Korea, Republic Of");
        inputCountries.put("KW", "Kuwait");
        inputCountries.put("KG", "Kyrgyzstan");
        inputCountries.put("LA", "Lao People's Dem Rep");
        inputCountries.put("LV", "Latvia");
        inputCountries.put("LB", "Lebanon");
        inputCountries.put("LS", "Lesotho");
        inputCountries.put("LR", "Liberia");
        inputCountries.put("LY", "Libyan Arab Jamahiriya");
        inputCountries.put("LI", "Liechtenstein");
        inputCountries.put("LT", "Lithuania");
        inputCountries.put("LU", "Luxembourg");
        inputCountries.put("MO", "Macau");
        inputCountries.put("MK", "Macedonia");
        inputCountries.put("MG", "Madagascar");
        inputCountries.put("MW", "Malawi");
        inputCountries.put("MY", "Malaysia");
        inputCountries.put("MV", "Maldives");
        inputCountries.put("ML", "Mali");
        inputCountries.put("MT", "Malta");
        inputCountries.put("MH", "Marshall Islands");
        inputCountries.put("MQ", "Martinique");
        inputCountries.put("MR", "Mauritania");
        inputCountries.put("MU", "Mauritius");
        inputCountries.put("YT", "Mayotte");
        inputCountries.put("MX", "Mexico");
        inputCountries.put("FM", "Micronesia, Federated States");
        inputCountries.put("MD", "Moldova, Republic Of");
        inputCountries.put("MC", "Monaco");
        inputCountries.put("MN", "Mongolia");
        inputCountries.put("ME", "Montenegro");
        inputCountries.put("MS", "Montserrat");
        inputCountries.put("MA", "Morocco");
        inputCountries.put("MZ", "Mozambique");
        inputCountries.put("MM", "Myanmar");
        inputCountries.put("NA", "Namibia");
        inputCountries.put("NR", "Nauru");
        inputCountries.put("NP", "Nepal");
        inputCountries.put("NL", "Netherlands");
        inputCountries.put("AN", "Netherlands Antilles");
        inputCountries.put("NC", "New Caledonia");
        inputCountries.put("NZ", "New Zealand");
        inputCountries.put("NI", "Nicaragua");
        inputCountries.put("NE", "Niger");
        inputCountries.put("NG", "Nigeria");
        inputCountries.put("NU", "Niue");
        inputCountries.put("NF", "Norfolk Island");
        // Northern Ireland uses Z3 and sits at position 160.
        inputCountries.put("Z3", "Northern Ireland");
        inputCountries.put("MP", "Northern Mariana Islands");
        inputCountries.put("NO", "Norway");
        inputCountries.put("OM", "Oman");
        inputCountries.put("PK", "Pakistan");
        inputCountries.put("PW", "Palau");
        inputCountries.put("PA", "Panama");
        inputCountries.put("PG", "Papua New Guinea");
        inputCountries.put("PY", "Paraguay");
        inputCountries.put("PE", "Peru");
        inputCountries.put("PH", "Philippines");
        inputCountries.put("PN", "Pitcairn");
        inputCountries.put("PL", "Poland");
        inputCountries.put("PT", "Portugal");
        inputCountries.put("PR", "Puerto Rico");
        inputCountries.put("QA", "Qatar");
        inputCountries.put("RS", "Republic of Serbia");
        inputCountries.put("RE", "Reunion");
        inputCountries.put("RO", "Romania");
        inputCountries.put("RU", "Russian Federation");
        inputCountries.put("RW", "Rwanda");
        inputCountries.put("KN", "Saint Kitts And Nevis");
        inputCountries.put("LC", "Saint Lucia");
        inputCountries.put("WS", "Samoa");
        inputCountries.put("SM", "San Marino");
        inputCountries.put("ST", "Sao Tome And Principe");
        inputCountries.put("SA", "Saudi Arabia");
        // Scotland uses Z2 and sits at position 187.
        inputCountries.put("Z2", "Scotland");
        inputCountries.put("SN", "Senegal");
        inputCountries.put("SC", "Seychelles");
        inputCountries.put("SL", "Sierra Leone");
        inputCountries.put("SG", "Singapore");
        inputCountries.put("SK", "Slovakia (Slovak Republic)");
        inputCountries.put("SI", "Slovenia");
        inputCountries.put("SB", "Solomon Islands");
        inputCountries.put("SO", "Somalia");
        inputCountries.put("ZA", "South Africa");
        inputCountries.put("GS", "South Georgia, S. Sandwich Is");
        inputCountries.put("ES", "Spain");
        inputCountries.put("LK", "Sri Lanka");
        inputCountries.put("VC", "St Vincent And Grenadines");
        inputCountries.put("SH", "St. Helena");
        inputCountries.put("PM", "St. Pierre And Miquelon");
        inputCountries.put("SD", "Sudan");
        inputCountries.put("SR", "Suriname");
        inputCountries.put("SJ", "Svalbard And Jan Mayen Islands");
        inputCountries.put("SZ", "Swaziland");
        inputCountries.put("SE", "Sweden");
        inputCountries.put("CH", "Switzerland");
        inputCountries.put("SY", "Syrian Arab Republic");
        inputCountries.put("TW", "Taiwan");
        inputCountries.put("TJ", "Tajikistan");
        inputCountries.put("TZ", "Tanzania, United Republic Of");
        inputCountries.put("TH", "Thailand");
        inputCountries.put("TG", "Togo");
        inputCountries.put("TK", "Tokelau");
        inputCountries.put("TO", "Tonga");
        inputCountries.put("TT", "Trinidad And Tobago");
        inputCountries.put("TN", "Tunisia");
        inputCountries.put("TR", "Turkey");
        inputCountries.put("TM", "Turkmenistan");
        inputCountries.put("TC", "Turks And Caicos Islands");
        inputCountries.put("TV", "Tuvalu");
        inputCountries.put("UM", "USA Minor Outlying Isles");
        inputCountries.put("UG", "Uganda");
        inputCountries.put("UA", "Ukraine");
        inputCountries.put("AE", "United Arab Emirates");
        // Z0 is the code the loop below looks for. Counting from 0, this is entry 227 of 243, so
        // defaultSelection becomes 227 and countries.get("United Kingdom") returns Z0. Adding or
        // removing an entry above this line moves that number, and the loop follows it because the
        // position is counted, not hard-coded.
        inputCountries.put("Z0", "United Kingdom");
        inputCountries.put("US", "United States");
        inputCountries.put("UY", "Uruguay");
        inputCountries.put("UZ", "Uzbekistan");
        inputCountries.put("VU", "Vanuatu");
        inputCountries.put("VA", "Vatican City State (Holy See)");
        inputCountries.put("VE", "Venezuela");
        inputCountries.put("VN", "Viet Nam");
        inputCountries.put("VG", "Virgin Islands (British)");
        inputCountries.put("VI", "Virgin Islands (U.S.)");
        // Wales uses Z4 and sits at position 237.
        inputCountries.put("Z4", "Wales");
        inputCountries.put("WF", "Wallis And Futuna Islands");
        inputCountries.put("EH", "Western Sahara");
        inputCountries.put("YE", "Yemen");
        inputCountries.put("ZM", "Zambia");
        // Last of the 243 entries, at position 242.
        inputCountries.put("ZW", "Zimbabwe");

        // Cleared before filling so that countries holds exactly the inversion of inputCountries.
        countries.clear();

        // Build the name-to-code map and remember the position of the United Kingdom as default
        int i = 0;
        // Walking entries in insertion order keeps i equal to each entry's position in
        // inputCountries. That matches its position in countries only while every display name is
        // unique, because a repeated name would overwrite an earlier countries entry instead of
        // adding one.
        Iterator<Map.Entry<String, String>> iter = inputCountries.entrySet().iterator();

        while(iter.hasNext()) {
            Map.Entry<String, String> e = iter.next();
            // Swaps key and value, so the name becomes the key and the code the value.
            countries.put(e.getValue(), e.getKey());
            // equalsIgnoreCase means a lowercase z0 would match too. If more than one entry
            // matched, the last one's position would win, because the loop does not stop early.
            if(e.getKey().equalsIgnoreCase("Z0")) defaultSelection = i;
            // Incremented for every entry, matched or not, so i always equals the number of
            // entries already visited.
            i++;
        }
    }
}
