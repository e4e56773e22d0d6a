/*
 * Caps text in an Android input field at nMax (11) characters: filter works out how much room the
 * edit leaves, then rejects, accepts or truncates the incoming text.
 */
package com.alroria.utils;

import android.text.InputFilter;
import android.text.Spanned;

import com.veltatec.ChangePersonal;

public class AdnNameLengthFilter implements InputFilter {

    private int nMax = 11;
    private int nMin = 7;
	ChangePersonal mainActivity1 = new ChangePersonal();

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        // 剩余可输入的字符数
        int keep = nMax - (dest.length() - (dend - dstart));
        int keepMin = nMin - (dest.length() - (dend - dstart));

        if (keep <= 0) {
            // No room left, so the empty string drops the whole insertion.
            return "";
        }

        if (keep >= (end - start)) {
            return null;
        }

        // Example: 9 characters present, none replaced, 5 pasted: keep is 2, so only the first 2
        // pasted characters are kept.
        return source.subSequence(start, start + keep);

    }
}
