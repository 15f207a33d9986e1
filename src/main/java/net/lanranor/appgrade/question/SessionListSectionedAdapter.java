/*
 * Wraps a SessionListAdapter and adds header rows, such as open and recent. setSections places
 * each header at its first base position plus the number of headers before it. Every other
 * position is mapped back to the base list by subtracting the headers at or before it. View type 0
 * means a header; base view types are shifted up by one and shifted back down when delegating.
 * Only full change notices from the base adapter are passed on, and they do not move the sections.
 */
package net.lanranor.appgrade.question;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.lanranor.R;

/**
 * Wraps the session adapter and inserts a header row before each section (open, recent),
 * translating every position before delegating.
 */
public class SessionListSectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Base types are stored plus one, so they never clash with this value.
     */
    private static final int SECTION_TYPE = 0;

    /**
     * Keyed by sectioned position, so a plain lookup tells whether a position is a header.
     */
    private final SparseArray<Section> mSections = new SparseArray<>();
    private final SessionListAdapter mSessionListAdapter;

    public SessionListSectionedAdapter(SessionListAdapter baseAdapter) {
        mSessionListAdapter = baseAdapter;
        // Only onChanged is overridden. Range notices from the base adapter reach this adapter as
        // no-ops, so only updateData's full change redraws it.
        baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeView) {
        if (typeView == SECTION_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_section, parent, false);
            return new SectionViewHolder(view);
        }
        // Undoes the +1 from getItemViewType to recover the base adapter's own type.
        return mSessionListAdapter.onCreateViewHolder(parent, typeView - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder) viewHolder).title.setText(mSections.get(position).title);
        } else {
            // The cast holds because only non-header positions get here, and their holders were
            // made by the base adapter.
            mSessionListAdapter.onBindViewHolder((SessionListAdapter.ViewHolder) viewHolder, getCorrectPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A base type of 0 becomes 1, keeping 0 free for headers.
        return isSectionHeaderPosition(position) ? SECTION_TYPE : mSessionListAdapter.getItemViewType(getCorrectPosition(position)) + 1;
    }

    /**
     * Sections must be passed in ascending firstPosition. For firstPositions 0 and 3, the headers
     * land at 0 and 4 (3 plus one earlier header), and the base rows fill 1–3 and 5 onward.
     */
    public void setSections(List<Section> sections) {
        mSections.clear();
        int offset = 0;
        for (Section section : sections) {
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            offset++;
        }
        notifyDataSetChanged();
    }

    /**
     * SparseArray keys are kept sorted, so the loop stops at the first header past the position.
     * With headers at 0 and 4, position 2 maps to 1, and position 5 maps to 3.
     */
    private int getCorrectPosition(int sectionedPosition) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) break;
            --offset;
        }
        return sectionedPosition + offset;
    }

    private boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    @Override
    public int getItemCount() {
        // Every base row plus one row per header.
        return mSessionListAdapter.getItemCount() + mSections.size();
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SectionViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.section_name);
        }
    }

    /**
     * firstPosition indexes the base list; sectionedPosition is filled in by setSections.
     */
    public static class Section {
        CharSequence title;
        int firstPosition;
        int sectionedPosition;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }
}
