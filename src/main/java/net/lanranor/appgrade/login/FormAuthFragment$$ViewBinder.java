/*
 * Looks up the header image, tab strip and pager views by id inside a source view and stores them
 * in the target fragment's fields. unbind clears the same three fields, so the fragment keeps no
 * view references after teardown.
 */
package net.lanranor.appgrade.login;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import net.lanranor.R;

public class FormAuthFragment$$ViewBinder<T extends net.lanranor.appgrade.login.FormAuthFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, and the quoted text names the field in the failure if a view is
    // absent, so a layout must contain all three ids.
    view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tabs, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.pages, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pages, "field 'mViewPager'");
  }

  @Override public void unbind(final T target) {
    target.mHeader = null;
    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
