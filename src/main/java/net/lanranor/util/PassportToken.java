package net.lanranor.util;

import net.lanranor.AppgradeApplication;
import net.lanranor.model.User;

/**
 * The token the passport (auth) server takes for the signed-in user of an event: the prefix and the
 * user's pass hash.
 */
public class PassportToken {

    public static String getPassportToken(String prefix) {
        return getPassportToken(prefix, AppgradeApplication.getCurrentEventSlug());
    }

    public static String getPassportToken(String prefix, String eventSlug) {
        // The prefix and hash are joined with no separator; for example, "p:" and "abc" give
        // "p:abc".
        return prefix + User.getPassHash(eventSlug);
    }
}
