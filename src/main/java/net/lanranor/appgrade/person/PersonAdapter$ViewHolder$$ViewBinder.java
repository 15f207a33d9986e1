/*
 * Binds the six views of a person list row into a PersonAdapter.ViewHolder for ButterKnife, and
 * clears them again. bind looks up each view by resource id in source. findRequiredView fails with
 * the quoted field description when a view is missing, and castView assigns the found view to the
 * holder field. unbind nulls the same six fields.
 */
package net.lanranor.appgrade.person;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;
import net.lanranor.views.FlowLayout;
import net.lanranor.views.PersonCircleImageView;

public class PersonAdapter$ViewHolder$$ViewBinder<T extends PersonAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One scratch variable is reused: each lookup result is cast and stored in the holder
        // before the next lookup overwrites it.
        View view;
        view = finder.findRequiredView(source, R.id.person_name, "field 'mNameView'");
        target.mNameView = finder.castView(view, R.id.person_name, "field 'mNameView'");
        view = finder.findRequiredView(source, R.id.person_subtitle, "field 'mSubtitleView'");
        target.mSubtitleView = finder.castView(view, R.id.person_subtitle, "field 'mSubtitleView'");
        view = finder.findRequiredView(source, R.id.person_picture, "field 'mPhotoView'");
        target.mPhotoView = finder.castView(view, R.id.person_picture, "field 'mPhotoView'");
        view = finder.findRequiredView(source, R.id.person_favorite, "field 'mFavoriteView'");
        target.mFavoriteView = finder.castView(view, R.id.person_favorite, "field 'mFavoriteView'");
        view = finder.findRequiredView(source, R.id.person_recommendation_tag, "field 'mRecommendationTagView'");
        target.mRecommendationTagView = finder.castView(view, R.id.person_recommendation_tag, "field 'mRecommendationTagView'");
        view = finder.findRequiredView(source, R.id.categories_layout, "field 'mCategoriesLayout'");
        target.mCategoriesLayout = finder.castView(view, R.id.categories_layout, "field 'mCategoriesLayout'");
    }

    @Override
    public void unbind(T target) {
        // Dropping these references means a holder kept after unbind no longer keeps the row's
        // views reachable.
        target.mNameView = null;
        target.mSubtitleView = null;
        target.mPhotoView = null;
        target.mFavoriteView = null;
        target.mRecommendationTagView = null;
        target.mCategoriesLayout = null;
    }
}
