package net.lanranor.contentmanager.callback.post.jsonbody;

/**
 * Request body for a sign-in with the stored pass hash instead of the password.
 */
public class UserPasshash {
    public String name;
    /**
     * Same key as UserResponse.pass_hash, whose value a sign-in returns.
     */
    public String pass_hash;
}
