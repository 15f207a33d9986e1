/*
 * Shows the sessions that take questions in a RecyclerView. Each row shows the session's name, its
 * start and end time, and its question count. A tap opens the "question:ongoing" screen with the
 * session id. updateData swaps the list and redraws every row. SessionListSectionedAdapter wraps
 * this adapter and calls its create and bind methods with mapped positions.
 */
package net.lanranor.appgrade.question;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import net.lanranor.R;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.OnGoing;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.ResourceManager;

/**
 * The sessions that take questions: name, time and how many questions they have; a session opens
 * its questions.
 */
public class SessionListAdapter extends RecyclerView.Adapter<SessionListAdapter.ViewHolder> {
    private final BaseActivity mActivity;
    /**
     * The pattern comes from a resource string and uses the device locale. It is built once per
     * adapter and reused for every bind.
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());
    /**
     * Held by reference, not copied; updateData replaces it as a whole.
     */
    private List<OnGoing> mSessions;

    public SessionListAdapter(List<OnGoing> sessions, BaseActivity activity) {
        mSessions = sessions;
        mActivity = activity;
    }

    public void updateData(List<OnGoing> sessions) {
        mSessions = sessions;
        // A full change notice, which the sectioned wrapper's observer passes on to its own list.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_session_question, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OnGoing session = mSessions.get(position);
        holder.mName.setText(session.getName());
        // Builds "start <attraction_hour word> end", such as "10:00 … 11:30", and passes the whole
        // string through DateFormatter.correctTime.
        holder.mTime.setText(DateFormatter.correctTime(mTimeFormat.format(session.getStartDate()) + " "
                + ResourceManager.getString(R.string.attraction_hour) + " " + mTimeFormat.format(session.getEndDate())));
        holder.mQuestionCount.setText(String.valueOf(session.getQuestionCount()));
        // A new listener on each bind captures that row's session, so a recycled row opens the
        // session it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationManager.open(mActivity, "question:ongoing", session.getId());
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The row id is the session's own id rather than its position.
        return mSessions.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return mSessions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mName, mTime, mQuestionCount;

        /**
         * Looks up the three text views once per holder, so binding only sets text.
         */
        ViewHolder(View view) {
            super(view);
            mName = (TextView) view.findViewById(R.id.session_name);
            mTime = (TextView) view.findViewById(R.id.session_time);
            mQuestionCount = (TextView) view.findViewById(R.id.session_question_count);
        }
    }
}
