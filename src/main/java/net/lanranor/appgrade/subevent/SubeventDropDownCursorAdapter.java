/*
 * Shows subevent names from a database cursor in a drop-down of single-line text rows. The
 * constructor copies rows from the cursor into a list of Subevent objects ahead of time. getCount
 * and bindView then work from that list rather than the cursor, so the list's size caps how many
 * rows appear.
 */
package net.lanranor.appgrade.subevent;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.lanranor.model.Subevent;

public class SubeventDropDownCursorAdapter extends CursorAdapter {

    private final ArrayList<Subevent> mSubeventArrayList;

    public SubeventDropDownCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);

        mSubeventArrayList = new ArrayList<>();

        int quantity = 0;

        // The counter is raised before the check, so the fifth row ends the loop before it is
        // read: rows one to four are copied and at most four subevents are kept.
        while (mCursor.moveToNext()) {

            quantity += 1;

            if (quantity == 5) break;

            Subevent subevent = new Subevent();

            // Column indexes are looked up by name on every row, so the cursor must contain "_id",
            // "name" and "slug" columns.
            subevent.setId(mCursor.getLong(mCursor.getColumnIndex("_id")));
            subevent.setName(mCursor.getString(mCursor.getColumnIndex("name")));
            subevent.setSlug(mCursor.getString(mCursor.getColumnIndex("slug")));

            mSubeventArrayList.add(subevent);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // CursorAdapter moves its cursor to the row being drawn before calling bindView, so the
        // cursor position doubles as the index into the copied list.
        Subevent subevent = mSubeventArrayList.get(mCursor.getPosition());

        TextView textViewName = (TextView) view.findViewById(android.R.id.text1);

        textViewName.setText(subevent.getName());
    }

    @Override
    public int getCount() {
        return mSubeventArrayList.size();
    }

}
