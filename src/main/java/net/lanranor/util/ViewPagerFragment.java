package net.lanranor.util;

import net.lanranor.framework.app.ContentFragment;

/**
 * A screen that hosts other screens as its pages; a page inside one leaves the action bar and the
 * tracking to it.
 */
public abstract class ViewPagerFragment extends ContentFragment {
}
