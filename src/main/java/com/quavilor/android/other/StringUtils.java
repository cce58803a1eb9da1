/*
 * Null-tolerant string helpers. isEmpty treats both null and zero length as empty, and equals uses
 * TextUtils.equals, so two nulls count as equal.
 */
package com.quavilor.android.other;

import android.text.TextUtils;

public class StringUtils {
    public static boolean isEmpty(CharSequence str) {
        return (str == null || str.length() == 0);
    }

    public static boolean equals(String str1, String str2) {
        return TextUtils.equals(str1, str2);
    }
}
