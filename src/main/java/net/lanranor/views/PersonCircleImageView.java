/*
 * A circular image view for people. The XML constructors read a styleable flag that picks a white
 * or list-section-colored border. They then show a gray person placeholder on a white layer until
 * another image is set. The context-only constructor skips this step, so the border and image keep
 * the CircleImageView defaults.
 */
package net.lanranor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.util.ResourceManager;

public class PersonCircleImageView extends CircleImageView {

    public PersonCircleImageView(Context context) {
        super(context);
    }

    public PersonCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PersonCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.PersonCircleImageView);
        // first attribute of the styleable: draw a white border instead of the list section color
        boolean borderlessColor = styledAttributes.getBoolean(0, false);
        if (borderlessColor) {
            setBorderColor(getContext().getResources().getColor(android.R.color.white));
        } else {
            setBorderColor(AppgradeApplication.listSectionColor);
        }

        setPlaceholder(R.drawable.person_placeholder);
    }

    public void setPlaceholder(int placeholderId) {
        // The white layer goes through ResourceManager.getColor, so an event can override it.
        // SRC_ATOP tints the placeholder gray while keeping its shape, and each call replaces
        // whatever image is shown.
        Drawable backgroundDrawable = new ColorDrawable(ResourceManager.getColor(R.color.white));
        Drawable listSectionPlaceholder = getContext().getResources().getDrawable(placeholderId);
        assert listSectionPlaceholder != null;
        listSectionPlaceholder.setColorFilter(getContext().getResources().getColor(android.R.color.darker_gray), PorterDuff.Mode.SRC_ATOP);
        setImageDrawable(new LayerDrawable(new Drawable[] { backgroundDrawable, listSectionPlaceholder }));
    }
}
