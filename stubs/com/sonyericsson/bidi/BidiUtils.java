/*
 * Tells whether the context's first locale is right-to-left.
 */
package com.sonyericsson.bidi;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

/**
 * Small working replacement for the platform's bidi helper, which no registry serves.
 */
public class BidiUtils {

    /**
     * @return true when the context's configured locale is written right to left
     */
    public static boolean isRtlAlphabet(Context context) {
        return TextUtils.getLayoutDirectionFromLocale(
                context.getResources().getConfiguration().getLocales().get(0))
                == View.LAYOUT_DIRECTION_RTL;
    }
}
