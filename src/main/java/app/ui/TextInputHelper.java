/*
 * Builds the InputFilter array for a text field. The secure filter runs before the length limit,
 * so removed characters never count toward maxLen.
 */
package app.ui;

import android.text.InputFilter;

import app.util.StringHelper;

import java.util.ArrayList;

/**
 * Filters for the game's text entry: a length limit, and for secure (password) entry printable
 * ASCII only.
 */
public abstract class TextInputHelper {

    /**
     * maxLen 0 or less sets no limit.
     */
    public static InputFilter[] createInputFilters(int maxLen, boolean secureEntry) {
        ArrayList<InputFilter> filters = new ArrayList<InputFilter>();
        if (secureEntry)
            filters.add((source, start, end, dest, dstart, dend) -> printableOnly(source.subSequence(start, end).toString()));
        // With maxLen 0 and secureEntry false, the returned array is empty and input is
        // unrestricted.
        if (maxLen > 0)
            filters.add(new InputFilter.LengthFilter(maxLen));
        return filters.toArray(new InputFilter[0]);
    }

    private static CharSequence printableOnly(String text) {
        // null keeps the typed text as it is.
        return StringHelper.isPrintableAscii(text) ? null : text.replaceAll("[^ -~]", "");
    }
}
