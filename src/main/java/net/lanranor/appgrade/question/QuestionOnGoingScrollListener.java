/*
 * Requests bookmark counts for the question rows on screen once the user stops scrolling. It reads
 * the visible range from the RecyclerView's LinearLayoutManager and, for each row with a positive
 * id, asks RequestsManager for counts, passing the item and its sectioned adapter position.
 */
package net.lanranor.appgrade.question;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import net.lanranor.contentmanager.RequestsManager;

public class QuestionOnGoingScrollListener extends RecyclerView.OnScrollListener
{
    
    private final QuestionOnGoingSectionedAdapter mQuestionOnGoingSectionedAdapter;
    
    public QuestionOnGoingScrollListener(QuestionOnGoingSectionedAdapter questionOnGoingSectionedAdapter)
    {
        mQuestionOnGoingSectionedAdapter = questionOnGoingSectionedAdapter;
    }
    
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
    {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Only the change to the idle state is handled; dragging and settling are ignored.
        if (newState != RecyclerView.SCROLL_STATE_IDLE)
        {
            return;
        }
        
        // Despite the names, these are the first and last rows that are at least partly visible.
        int firstCompletelyVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastCompletelyVisibleItemPositionPosition = layoutManager.findLastVisibleItemPosition();
        // A first position below 0 means no row is shown, and a last position at or past the item
        // count would be out of range for the adapter.
        if (firstCompletelyVisibleItemPosition < 0 || lastCompletelyVisibleItemPositionPosition >= mQuestionOnGoingSectionedAdapter.getItemCount())
        {
            return;
        }
    
        // Request counts for every visible question row once scrolling stops.
        for (int i = firstCompletelyVisibleItemPosition; i <= lastCompletelyVisibleItemPositionPosition; i++)
        {
            // Section headers report id -1 and are skipped.
            if (mQuestionOnGoingSectionedAdapter.getItemId(i) > 0)
            {
                RequestsManager.getBookmarkCount("question", mQuestionOnGoingSectionedAdapter.getItem(i), i);
            }
        }
    }
}
