/*
 * Caps text input by the width that StringUtils.getStringWidth measures, not by character count.
 * It works out the width left once the replaced range is removed. It accepts the input whole if it
 * fits, rejects it if nothing is left, and otherwise keeps only the leading part of the input that
 * fits.
 */
package com.dorvatia.love.modul.liveroom.giftanim;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.dorvatia.love.modul.utils.StringUtils;

public class LengthInputFilter implements InputFilter {
    private int maxLength;

    public LengthInputFilter(int max) {
        this.maxLength = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int oldLength = (int) StringUtils.getStringWidth(dest.toString());
        int newReplaceLength;
        if (dend != dstart) {
            newReplaceLength = (int) StringUtils.getStringWidth(dest.subSequence(dstart, dend).toString());
        } else {
            newReplaceLength = 0;
        }
        // Width left once the replaced text is taken out. For example, with a max of 10, a current
        // width of 8 and a replaced width of 2, leftLength is 4.
        int leftLength = this.maxLength - (oldLength - newReplaceLength);
        int inputLength = (int) StringUtils.getStringWidth(source.subSequence(start, end).toString());
        // Under the InputFilter contract, "" rejects the insertion and null keeps the source
        // unchanged.
        if (leftLength <= 0) {
            return "";
        } else if (leftLength >= inputLength) {
            return null;
        } else {
            String sourceText = source.toString();
            // Takes text from start onward that fits within leftLength width units. It uses the
            // whole source string, not only start to end.
            String keptText = StringUtils.substringByWidth(sourceText, start, leftLength);
            if (TextUtils.isEmpty(keptText)) {
                return "";
            }
            // drop a dangling high surrogate so a surrogate pair is not cut in half
            if (Character.isHighSurrogate(keptText.charAt(keptText.length() - 1))) {
                return keptText.substring(0, keptText.length() - 1);
            }
            return keptText;
        }
    }
}
