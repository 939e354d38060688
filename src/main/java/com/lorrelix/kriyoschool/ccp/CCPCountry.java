package com.lorrelix.kriyoschool.ccp;

import android.content.Context;

/**
 * A country of the picker's list (com.hbb20:ccp) under the app's own name.
 */
public class CCPCountry extends com.hbb20.CCPCountry {

    public CCPCountry(String nameCode, String phoneCode, String name, int flagResID) {
        super(nameCode, phoneCode, name, flagResID);
    }

    /** The country with this ISO code (e.g. "IN") from the picker's English list, or null if it has none. */
    public static CCPCountry getCountryForNameCodeFromLibraryMasterList(Context context, String nameCode) {
        // The lookup always uses the picker's English list, whatever the device language.
        com.hbb20.CCPCountry country = com.hbb20.CCPCountry.getCountryForNameCodeFromLibraryMasterList(
                context, com.hbb20.CountryCodePicker.Language.ENGLISH, nameCode);
        // The fields are copied into this subclass so callers get the app's type; a code the list
        // lacks gives null.
        return country == null ? null : new CCPCountry(country.getNameCode(), country.getPhoneCode(),
                country.getName(), country.getFlagID());
    }
}
