package net.lanranor.appgrade.mail;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

/**
 * The rows of the inbox: one thread each, with the other person (and how many more take part), the
 * subject, the time of its last message, and whether it has news the user has not read.
 */
public class MailCursorAdapter extends CursorAdapter {
    /**
     * The pattern comes from the date_format resource, with the device locale.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());

    public MailCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.cell_entity_mail, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A "meeting" gets the organisation icon; any other type gets the mail icon.
        String type = cursor.getString(cursor.getColumnIndex("type"));
        // The count less two is shown after the name. 4 gives "Name +2"; 2 or fewer shows the name
        // alone.
        int others = cursor.getInt(cursor.getColumnIndex("recipient_count")) - 2;
        String personName = cursor.getString(cursor.getColumnIndex("person_name"));
        ((TextView) view.findViewById(R.id.mail_person_name)).setText(others > 0 ? personName + " +" + others : personName);
        ((TextView) view.findViewById(R.id.mail_subject)).setText(cursor.getString(cursor.getColumnIndex("name")));

        // updated_time is in seconds, hence the * 1000. A value of 0 or less shows no date.
        long updated = cursor.getLong(cursor.getColumnIndex("updated_time"));
        ((TextView) view.findViewById(R.id.mail_date)).setText(updated > 0 ? mDateFormat.format(new Date(updated * 1000)) : "");

        ((ImageView) view.findViewById(R.id.mail_type_icon)).setImageResource(type.equals("meeting") ? R.drawable.icon_organization : R.drawable.icon_mail);

        // News the user has not read: a thread changed after its last "read" mark, by someone else.
        int readIndex = cursor.getColumnIndex("bookmark_value");
        // A mark equal to the update time counts as read.
        boolean unread = (cursor.isNull(readIndex) || cursor.getLong(readIndex) < updated)
                && cursor.getLong(cursor.getColumnIndex("from_person")) != User.getParticipantId();
        TextView unreadView = (TextView) view.findViewById(R.id.mail_unread);
        // The badge's background must be a GradientDrawable for its colour to be set.
        unreadView.setText(ResourceManager.getString(R.string.mail_new_message));
        ((GradientDrawable) unreadView.getBackground()).setColor(AppgradeApplication.listSectionColor);
        unreadView.setVisibility(unread ? View.VISIBLE : View.GONE);
    }
}
