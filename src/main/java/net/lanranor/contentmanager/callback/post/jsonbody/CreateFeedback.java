package net.lanranor.contentmanager.callback.post.jsonbody;

/**
 * Request body for feedback on the event: who sends it (name, email) and what it says (title, text).
 */
public class CreateFeedback {
    /**
     * Field names are the JSON keys. name is the title and info the text.
     */
    public String user_name;
    public String user_mail;
    public String name;
    public String info;
}
