/*
 * Fills the view fields of a LeadAdapter.ViewHolder from a row layout and clears them again. bind
 * looks up each required view by its id in source through the finder, casts it to the field's
 * declared type and assigns it; the quoted field name goes along so a missing or mistyped view is
 * reported against that field. unbind sets the same nine fields back to null, so the two methods
 * must stay in step whenever a field is added to or removed from the holder.
 */
package net.lanranor.appgrade.lead;

import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;

// Looked up by name by ButterKnife at bind time
public class LeadAdapter$ViewHolder$$ViewBinder<T extends LeadAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for all nine lookups; each field's view is fetched and then cast to
        // that field's type in two separate calls.
        View view;

        // findRequiredView makes every one of these ids mandatory in the row layout, so the layout
        // must contain all nine views.
        view = finder.findRequiredView(source, R.id.lead_owner_tag, "field 'mLeadOwner'");
        target.mLeadOwner = finder.castView(view, R.id.lead_owner_tag, "field 'mLeadOwner'");

        view = finder.findRequiredView(source, R.id.lead_name, "field 'mNameView'");
        target.mNameView = finder.castView(view, R.id.lead_name, "field 'mNameView'");

        view = finder.findRequiredView(source, R.id.lead_subtitle, "field 'mSubtitleView'");
        target.mSubtitleView = finder.castView(view, R.id.lead_subtitle, "field 'mSubtitleView'");

        view = finder.findRequiredView(source, R.id.lead_picture, "field 'mPictureView'");
        target.mPictureView = finder.castView(view, R.id.lead_picture, "field 'mPictureView'");

        view = finder.findRequiredView(source, R.id.rating_bar_1, "field 'mRatingBar1'");
        target.mRatingBar1 = finder.castView(view, R.id.rating_bar_1, "field 'mRatingBar1'");

        view = finder.findRequiredView(source, R.id.rating_bar_2, "field 'mRatingBar2'");
        target.mRatingBar2 = finder.castView(view, R.id.rating_bar_2, "field 'mRatingBar2'");

        view = finder.findRequiredView(source, R.id.rating_bar_3, "field 'mRatingBar3'");
        target.mRatingBar3 = finder.castView(view, R.id.rating_bar_3, "field 'mRatingBar3'");

        view = finder.findRequiredView(source, R.id.rating_bar_4, "field 'mRatingBar4'");
        target.mRatingBar4 = finder.castView(view, R.id.rating_bar_4, "field 'mRatingBar4'");

        view = finder.findRequiredView(source, R.id.rating_bar_5, "field 'mRatingBar5'");
        target.mRatingBar5 = finder.castView(view, R.id.rating_bar_5, "field 'mRatingBar5'");
    }

    @Override
    public void unbind(T target) {
        // Dropping the references lets the bound views be released while the holder object is
        // still held.
        target.mLeadOwner = null;
        target.mNameView = null;
        target.mSubtitleView = null;
        target.mPictureView = null;
        target.mRatingBar1 = null;
        target.mRatingBar2 = null;
        target.mRatingBar3 = null;
        target.mRatingBar4 = null;
        target.mRatingBar5 = null;
    }
}
