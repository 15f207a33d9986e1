/*
 * Inserts titled section header rows into the list built by QuestionOnGoingAdapter and forwards
 * every other row to that adapter. Headers are stored in a SparseArray keyed by their position in
 * the combined list. getCorrectPosition and positionToSectionedPosition convert between combined
 * positions and the wrapped adapter's positions by counting the headers before a given point. View
 * types are shifted by one so that type 0 stays reserved for headers.
 */
package net.lanranor.appgrade.question;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.R;
import net.lanranor.model.Interaction;
import net.lanranor.model.Question;

public class QuestionOnGoingSectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private static final int SECTION_TYPE = 0;

    /**
     * Keys are sectioned positions; SparseArray keeps them sorted, which the early breaks in the
     * conversion loops rely on.
     */
    private SparseArray<Section> mSections = new SparseArray<>();

    private QuestionOnGoingAdapter mQuestionOnGoingAdapter;

    public QuestionOnGoingSectionedAdapter(QuestionOnGoingAdapter baseAdapter)
    {
        mQuestionOnGoingAdapter = baseAdapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeView)
    {
        RecyclerView.ViewHolder holder;
        if (typeView == SECTION_TYPE)
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_view_section, parent, false);
            holder = new SectionViewHolder(view);
        }
        else
        {
            // Undoes the +1 added in getItemViewType to recover the wrapped adapter's view type.
            holder = mQuestionOnGoingAdapter.onCreateViewHolder(parent, typeView - 1);
        }
        return holder;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        if (isSectionHeaderPosition(position))
        {
            ((SectionViewHolder) viewHolder).title.setText(mSections.get(position).title);
        }
        else
        {
            mQuestionOnGoingAdapter.onBindViewHolder(viewHolder, getCorrectPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Wrapped types get +1 so none of them can equal SECTION_TYPE.
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mQuestionOnGoingAdapter.getItemViewType(getCorrectPosition(position)) + 1;
    }

    public void setSections(List<Section> sections)
    {
        mSections.clear();

        int offset = 0;
        for (Section section : sections)
        {
            // Each earlier header pushes this one down by one row, so offset counts the headers
            // already placed; sections must arrive sorted by firstPosition.
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            offset++;
        }

        // Redraws the whole list, so nothing more is needed after the sections change.
        notifyDataSetChanged();
    }

    public int positionToSectionedPosition(int position)
    {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++)
        {
            // Counts the sections that start at or before position. Example with firstPosition 1,
            // 3 and 6: base position 3 passes two of them and maps to 5.
            if (mSections.valueAt(i).firstPosition > position)
            {
                break;
            }
            offset++;
        }
        return position + offset;
    }

    public int getCorrectPosition(int sectionedPosition)
    {
        // Headers have no row in the wrapped adapter.
        if (isSectionHeaderPosition(sectionedPosition))
        {
            return -1;
        }

        int offset = 0;
        for (int i = 0; i < mSections.size(); i++)
        {
            // Subtracts one for each header at or before the given position. Example with headers
            // at 1, 4 and 8: position 9 passes all three and maps to 6, while position 0 maps to
            // 0.
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition)
            {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    public boolean isSectionHeaderPosition(int position)
    {
        return mSections.get(position) != null;
    }

    public Interaction getItem(int position)
    {
        return mQuestionOnGoingAdapter.getItem(getCorrectPosition(position));
    }
    
    @Override
    public long getItemId(int position)
    {
        // Headers report -1, which the fragment and the scroll listener use to skip them when
        // requesting counts.
        return isSectionHeaderPosition(position)
                ? -1
                : mQuestionOnGoingAdapter.getItemId(getCorrectPosition(position));
    }

    @Override
    public int getItemCount()
    {
        // One extra row per section header.
        return mQuestionOnGoingAdapter.getItemCount() + mSections.size();
    }

    public void updateData(ArrayList<Question> allQuestions)
    {
        // Only the wrapped adapter's data changes here; callers follow with setSections, which
        // also triggers the redraw.
        mQuestionOnGoingAdapter.updateData(allQuestions);
    }

    public void updateCount(long entityId, int position, int likeCount, int commentCount)
    {
        try
        {
            // The question is changed only if its id matches entityId, so a position that now
            // holds a different question is left as it is. Any exception during the lookup is
            // swallowed and the counts stay unchanged.
            if (getItemId(position) != 0)
            {
                Question interaction = mQuestionOnGoingAdapter.getItem(getCorrectPosition(position));
                if (interaction.getId() == entityId)
                {
                    interaction.setLikes(likeCount);
                    interaction.setComments(commentCount);
                }
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title;

        public SectionViewHolder(View view)
        {
            super(view);
            title = (TextView) view.findViewById(R.id.section_name);
        }
    }

    public static class Section
    {
        CharSequence title;
        int firstPosition;
        int sectionedPosition;

        public Section(int firstPosition, CharSequence title)
        {
            this.firstPosition = firstPosition;
            this.title = title;
        }

        public CharSequence getTitle()
        {
            return title;
        }
    }
}
