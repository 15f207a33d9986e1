/*
 * Connects the six view fields of ProductAdapter.ViewHolder to the views with matching ids in a
 * product row, and clears them again on unbind. Each lookup goes through findRequiredView and
 * castView, which receive the id and a field description for their error messages.
 */
package net.lanranor.appgrade.product;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;

public class ProductAdapter$ViewHolder$$ViewBinder<T extends ProductAdapter.ViewHolder >
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view = (View) finder.findRequiredView(source, R.id.product_picture, "field 'mPictureView'");
        target.mPictureView = (ImageView) finder.castView(view, R.id.product_picture, "field 'mPictureView'");
        view = (View) finder.findRequiredView(source, R.id.product_title, "field 'mTitleView'");
        target.mTitleView = (TextView) finder.castView(view, R.id.product_title, "field 'mTitleView'");
        view = (View) finder.findRequiredView(source, R.id.product_favorite, "field 'mFavoriteView'");
        target.mFavoriteView = (ImageView) finder.castView(view, R.id.product_favorite, "field 'mFavoriteView'");
        view = (View) finder.findRequiredView(source, R.id.product_premium_tag, "field 'mPremiumTagView'");
        target.mPremiumTagView = (TextView) finder.castView(view, R.id.product_premium_tag, "field 'mPremiumTagView'");
        view = (View) finder.findRequiredView(source, R.id.product_recommendation_tag, "field 'mRecommendationTagView'");
        target.mRecommendationTagView = (TextView) finder.castView(view, R.id.product_recommendation_tag, "field 'mRecommendationTagView'");
        view = (View) finder.findRequiredView(source, R.id.product_category_tag, "field 'mCategoryTagView'");
        target.mCategoryTagView = (TextView) finder.castView(view, R.id.product_category_tag, "field 'mCategoryTagView'");

    }

    /**
     * Sets every bound field back to null so the holder no longer references the row's views.
     */
    @Override
    public void unbind(T target) {
        target.mPictureView = null;
        target.mTitleView = null;
        target.mFavoriteView = null;
        target.mPremiumTagView = null;
        target.mRecommendationTagView = null;
        target.mCategoryTagView = null;
    }
}
