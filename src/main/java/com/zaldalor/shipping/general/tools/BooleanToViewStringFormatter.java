package com.zaldalor.shipping.general.tools;

import android.content.res.Resources;

import com.zaldalor.shipping.general.uicontrols.R;

import java.util.ArrayList;

public class BooleanToViewStringFormatter {

    /**
     * The localised display strings of a boolean: index 0 is true ("Yes"), index 1 false ("No").
     */
    public static ArrayList<String> getViewStringDictionary(Resources resources) {
        // A new list on every call, so a caller may change it; the order yes then no must stay.
        ArrayList<String> dictionary = new ArrayList<>();
        dictionary.add(resources.getString(R.string.arl_boolean_yes));
        dictionary.add(resources.getString(R.string.arl_boolean_no));
        return dictionary;
    }
}
