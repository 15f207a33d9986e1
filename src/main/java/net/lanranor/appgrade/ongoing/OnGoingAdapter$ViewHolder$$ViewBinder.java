/*
 * Fills the seven view fields of an OnGoingAdapter.ViewHolder from a row view, and clears them
 * again; ButterKnife.bind(this, view) in that holder depends on this. Each field is found by id
 * with findRequiredView, so a layout missing any of these ids fails at bind time with the quoted
 * field name in the message. castView then converts the view to the field's declared type.
 */
package net.lanranor.appgrade.ongoing;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;

public class OnGoingAdapter$ViewHolder$$ViewBinder<T extends OnGoingAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(ButterKnife.Finder finder, T target, Object source) {
		// A single local reused for every lookup; only the typed fields keep the references.
		View view;

		view = finder.findRequiredView(source, R.id.ongoing_title, "field 'mTitleView'");
		target.mTitleView = finder.castView(view, R.id.ongoing_title, "field 'mTitleView'");
		view = finder.findRequiredView(source, R.id.ongoing_date_and_type, "field 'mDateAndTypeView'");
		target.mDateAndTypeView = finder.castView(view, R.id.ongoing_date_and_type, "field 'mDateAndTypeView'");
		view = finder.findRequiredView(source, R.id.ongoing_now, "field 'mNowView'");
		target.mNowView = finder.castView(view, R.id.ongoing_now, "field 'mNowView'");
		view = finder.findRequiredView(source, R.id.ongoing_favorite, "field 'mFavoriteView'");
		target.mFavoriteView = finder.castView(view, R.id.ongoing_favorite, "field 'mFavoriteView'");
		view = finder.findRequiredView(source, R.id.ongoing_alarm, "field 'mAlarmView'");
		target.mAlarmView = finder.castView(view, R.id.ongoing_alarm, "field 'mAlarmView'");
		view = finder.findRequiredView(source, R.id.ongoing_recommendation_tag, "field 'mRecommendationTagView'");
		target.mRecommendationTagView = finder.castView(view, R.id.ongoing_recommendation_tag, "field 'mRecommendationTagView'");
		view = finder.findRequiredView(source, R.id.ongoing_category_tag, "field 'mCategoryTagView'");
		target.mCategoryTagView = finder.castView(view, R.id.ongoing_category_tag, "field 'mCategoryTagView'");
	}

	@Override
	public void unbind(T target) {
		// Nulls every field bound above so the holder no longer refers to the row's views.
		target.mTitleView = null;
		target.mDateAndTypeView = null;
		target.mNowView = null;
		target.mFavoriteView = null;
		target.mAlarmView = null;
		target.mRecommendationTagView = null;
		target.mCategoryTagView = null;
	}
}
