/*
 * Connects the fragment to its inflated layout: bind looks up the view with id recycler_view,
 * fails if it is absent, and stores it in mRecyclerList; unbind clears that field again.
 */
package net.lanranor.appgrade.question;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;

public class QuestionOnGoingFragment$$ViewBinder<T extends QuestionOnGoingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerList'");
    target.mRecyclerList = finder.castView(view, R.id.recycler_view, "field 'mRecyclerList'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerList = null;
  }
}
