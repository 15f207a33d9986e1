/*
 * Null or empty input is never invalid; other text is invalid when the platform email pattern
 * rejects it.
 */
package net.lanranor.util;

import android.text.TextUtils;
import android.util.Patterns;

public class EmailValidator {

    public static boolean isInvalid(CharSequence strEmail){
        return (!TextUtils.isEmpty(strEmail) && !Patterns.EMAIL_ADDRESS.matcher(strEmail).matches());
    }
}
