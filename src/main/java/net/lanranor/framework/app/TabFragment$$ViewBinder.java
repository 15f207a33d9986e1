/*
 * Butter Knife binder that finds each view by id in the source and assigns it to the matching
 * TabFragment field. It fails with a message naming the field when a view is missing. The floating
 * button also gets a click listener that forwards to openFloatingButton.
 */
package net.lanranor.framework.app;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class TabFragment$$ViewBinder<T extends net.lanranor.framework.app.TabFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tabs, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.viewPager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewPager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.empty_layout, "field 'mEmptyLayout'");
    target.mEmptyLayout = finder.castView(view, R.id.empty_layout, "field 'mEmptyLayout'");
    view = finder.findRequiredView(source, R.id.empty_title, "field 'mEmptyTitle'");
    target.mEmptyTitle = finder.castView(view, R.id.empty_title, "field 'mEmptyTitle'");
    view = finder.findRequiredView(source, R.id.empty_description, "field 'mEmptyDescription'");
    target.mEmptyDescription = finder.castView(view, R.id.empty_description, "field 'mEmptyDescription'");
    view = finder.findRequiredView(source, R.id.empty_image, "field 'mEmptyImage'");
    target.mEmptyImage = finder.castView(view, R.id.empty_image, "field 'mEmptyImage'");
    // The description names both the field and the click method, so a missing view reports which
    // of the two needed it.
    view = finder.findRequiredView(source, R.id.tab_floating_button, "field 'mFloatingButton' and method 'openFloatingButton'");
    target.mFloatingButton = finder.castView(view, R.id.tab_floating_button, "field 'mFloatingButton'");
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a double
    // tap calls openFloatingButton only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.openFloatingButton();
        }
      });
  }

  /**
   * Only the field references are cleared; the click listener stays attached to the view itself.
   */
  @Override public void unbind(T target) {
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mEmptyLayout = null;
    target.mEmptyTitle = null;
    target.mEmptyDescription = null;
    target.mEmptyImage = null;
    target.mFloatingButton = null;
  }
}
