/*
 * On the first setMask call, adds one InputFilter that builds the text an edit would produce and
 * rejects the edit when fits finds that the result breaks the mask. Later calls only swap the
 * mask, because fits reads the field each time it runs.
 */
package com.pelvedor.timetecandroid.object.Profile;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A number field held to a mask such as "####.##": at most as many digits before the decimal
 * point as the mask has '#' there, and after it as many as the mask has after its point (none if
 * the mask has no point).
 */
public class EditTextPicker extends AppCompatEditText {

    private String mask;

    public EditTextPicker(Context context) {
        super(context);
    }

    public EditTextPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        boolean hadMask = this.mask != null;
        this.mask = mask;
        // When a mask was already set, the filter added earlier already reads the new mask, so no
        // second filter is stacked on.
        if (hadMask) return;
        InputFilter[] current = getFilters();
        InputFilter[] filters = new InputFilter[current.length + 1];
        System.arraycopy(current, 0, filters, 0, current.length);
        filters[current.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The would-be text is the part before the replaced range, then the inserted
                // characters, then the part after it; for example, typing "5" at the end of "12.3"
                // checks "12.35".
                String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length());
                // Returning null keeps the edit as typed, and returning "" drops it, so a rejected
                // keystroke leaves the text unchanged.
                return fits(result) ? null : "";
            }
        };
        setFilters(filters);
    }

    private boolean fits(String text) {
        if (mask == null || text.isEmpty()) return true;
        int maskPoint = mask.indexOf('.');
        int maxWhole = maskPoint < 0 ? mask.length() : maskPoint;
        int maxDecimals = maskPoint < 0 ? 0 : mask.length() - maskPoint - 1;
        int point = text.indexOf('.');
        // A point is refused when the mask allows no decimals or when a second point appears. With
        // "####.##", "12345" fails (5 > 4 whole), "12.345" fails (3 > 2 decimals) and "1234.56"
        // passes.
        if (point >= 0 && (maxDecimals == 0 || text.indexOf('.', point + 1) >= 0)) return false;
        String whole = point < 0 ? text : text.substring(0, point);
        String decimals = point < 0 ? "" : text.substring(point + 1);
        return whole.length() <= maxWhole && decimals.length() <= maxDecimals;
    }
}
