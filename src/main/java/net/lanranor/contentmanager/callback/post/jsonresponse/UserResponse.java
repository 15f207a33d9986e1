package net.lanranor.contentmanager.callback.post.jsonresponse;

import net.lanranor.database.model.ralf.RawPerson;

/**
 * The answer to a sign-in or registration: the user id, the pass hash, the user's person, or an
 * error code ("401.1" unknown user, "401.2" wrong password).
 */
public class UserResponse {
    public String id;
    public String pass_hash;
    public RawPerson person;
    /**
     * A string such as "401.1", so compare it with equals, not as a number.
     */
    public String errorCode;
}
