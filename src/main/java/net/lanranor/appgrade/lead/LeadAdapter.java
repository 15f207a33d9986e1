/*
 * Feeds a list of leads into a list widget, one row per lead built from the cell_entity_lead
 * layout. getView inflates a row only when no recycled view is offered, keeps a ViewHolder in the
 * row's tag, and lets the holder fill the name, company, owner tag, photo and a zero-to-five mark
 * rating for the lead at that position. The holder reads the adapter's colour map, image options
 * and owner colour, so the constructor sets all of these before any row is drawn. updateData swaps
 * the whole list and asks the widget to redraw.
 */
package net.lanranor.appgrade.lead;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.R;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Lead;
import net.lanranor.model.Person;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.PersonCircleImageView;

public class LeadAdapter extends BaseAdapter {

    private Context mContext;
    private List<Lead> mLeads;
    /**
     * Maps a rating value to its tint colour; the empty map is replaced in the constructor by
     * Bookmark.hashRatingColors and looked up by rating number in setRatingBar.
     */
    HashMap<Integer, Integer> mHashColors = new HashMap<>();

    private final LayoutInflater mLayoutInflater;

    /**
     * Built once and shared by every row's photo load: empty URI and failed loads show the empty
     * placeholder, loading shows the loading placeholder, and results are cached in memory and on
     * disk.
     */
    private final DisplayImageOptions mImageLoaderOptions;

    private final Drawable mLoadingPhotoPlaceholder;
    private final Drawable mEmptyPhotoPlaceholder;

    /**
     * One colour painted on every row's owner tag, fetched once instead of per row.
     */
    private final int mOwnerColor;

    /**
     * The list is kept by reference, so later changes to it appear once notifyDataSetChanged is
     * called.
     */
    public LeadAdapter(Context context, List<Lead> leads) {
        mContext = context;
        mLeads = leads;

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // assign loading and empty images
        mLoadingPhotoPlaceholder = Placeholder.loadingPersonImage();
        mEmptyPhotoPlaceholder = Placeholder.emptyPersonImage();

        // set owner field background color
        this.mOwnerColor = ResourceManager.getColor(R.color.owner_color);

        // get colors for ratings
        mHashColors = Bookmark.hashRatingColors();

        // configure image loader
        mImageLoaderOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(mEmptyPhotoPlaceholder)
                .showImageOnFail(mEmptyPhotoPlaceholder).showImageOnLoading(mLoadingPhotoPlaceholder)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        return mLeads.size();
    }

    @Override
    public Object getItem(int position) {
        return mLeads.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the lead's own id rather than its position.
        return mLeads.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // retrieve lead
        Lead lead = mLeads.get(position);
        // A recycled row already carries its holder in the tag, so views are looked up with
        // ButterKnife only when a new row is inflated.
        ViewHolder viewHolder = null;

        if (convertView == null) {
            // The parent is passed only for layout parameters; the list attaches the row itself.
            convertView = mLayoutInflater.inflate(R.layout.cell_entity_lead, parent, false);

            // initialize view holder
            viewHolder = new ViewHolder(convertView);

            // Storing the holder in the tag is what lets the else branch get it back from a
            // recycled row.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every view is set on each bind because a recycled row still shows the previous lead's
        // values.
        viewHolder.bindViewHolder(lead);

        // Works only while lead_owner_tag has a GradientDrawable background in the layout; any
        // other drawable type makes this cast throw.
        GradientDrawable lead_owner = (GradientDrawable) viewHolder.mLeadOwner.getBackground();

        lead_owner.setColor(mOwnerColor);

        return convertView;
    }

    /**
     * Replaces the backing list reference; the widget then asks getCount and getView again.
     */
    public void updateData(ArrayList<Lead> newLeads) {
        mLeads = newLeads;

        notifyDataSetChanged();
    }

    /**
     * Inner class so each holder can read the adapter's image options and rating colours.
     */
    class ViewHolder {

        @Bind(R.id.rating_bar_1)
        ImageView mRatingBar1;

        @Bind(R.id.rating_bar_2)
        ImageView mRatingBar2;

        @Bind(R.id.rating_bar_3)
        ImageView mRatingBar3;

        @Bind(R.id.rating_bar_4)
        ImageView mRatingBar4;

        @Bind(R.id.rating_bar_5)
        ImageView mRatingBar5;

        @Bind(R.id.lead_name)
        TextView mNameView;

        @Bind(R.id.lead_subtitle)
        TextView mSubtitleView;

        @Bind(R.id.lead_picture)
        PersonCircleImageView mPictureView;

        @Bind(R.id.lead_owner_tag)
        TextView mLeadOwner;

        /**
         * ButterKnife fills the annotated fields from the views with matching ids inside pView.
         */
        public ViewHolder(View pView) {
            ButterKnife.bind(this, pView);
        }

        /**
         * Update views when data set is modified
         */
        private void bindViewHolder(Lead leadData) {

            int textVisibility = View.VISIBLE;

            // Owner details are taken from the lead's from-person and shown in the owner tag.
            Person simple = Person.retrieveSimpleData(leadData.getFromPerson());

            // Lead image
            ImageLoader.getInstance().displayImage(leadData.getPhoto(), mPictureView, mImageLoaderOptions);

            // lead name
            mNameView.setText(leadData.getName());

            // lead owner
            textVisibility = TextUtils.isEmpty(simple.getName()) ? View.GONE : View.VISIBLE;

            // Setting text and visibility together keeps a recycled row from keeping a stale
            // owner; an empty owner name hides the tag.
            mLeadOwner.setText(simple.getName());
            mLeadOwner.setVisibility(textVisibility);

            // lead subtitle company
            textVisibility = TextUtils.isEmpty(leadData.getCompanyName()) ? View.GONE : View.VISIBLE;

            // An empty company name hides the subtitle instead of leaving a blank line.
            mSubtitleView.setText(leadData.getCompanyName());
            mSubtitleView.setVisibility(textVisibility);

            // empty lead display fallback
            if (!TextUtils.isEmpty(leadData.getCredentialId()) && leadData.getPersonId() == 0) {

                // This branch runs when the lead has a credential id but person id 0; an empty
                // name is replaced by the participant title plus the credential id, for example
                // the title followed by " X12" for credential X12.
                if (TextUtils.isEmpty(leadData.getName())) {
                    mNameView.setText(ResourceManager.getString(R.string.lead_title_participant) + " " + leadData.getCredentialId());
                }

                // The subtitle is forced visible with the update-failed text, replacing the
                // company name even when it was hidden above.
                mSubtitleView.setVisibility(View.VISIBLE);
                mSubtitleView.setText(ResourceManager.getString(R.string.lead_update_failed_title));
            }

            // lead rating
            setRatingBar(leadData);
        }

        /**
         * Set ratings colors
         */
        private void setRatingBar(Lead leadData) {

            // Requires the lead's bookmarks to hold a "rating" entry of type Bookmark.
            Bookmark leadRating = (Bookmark) leadData.getBookmarks().get("rating");

            // The value is cast to int so it can select a switch case.
            final int rating = (int) leadRating.getValue();

            // Rating n shows the first n marks, all tinted with the colour mapped to n, and hides
            // the rest; for example 3 shows marks 1 to 3 in the colour for 3 and hides 4 and 5. A
            // value outside 0 to 5 matches no case and leaves the marks as the recycled row had
            // them.
            switch (rating) {
                case 0:
                    mRatingBar1.setVisibility(View.GONE);
                    mRatingBar2.setVisibility(View.GONE);
                    mRatingBar3.setVisibility(View.GONE);
                    mRatingBar4.setVisibility(View.GONE);
                    mRatingBar5.setVisibility(View.GONE);

                    break;
                case 1:
                    mRatingBar1.setVisibility(View.VISIBLE);
                    // SRC_ATOP tints only the mark's drawn pixels; the Integer from the map is
                    // unboxed, so each rating from 1 to 5 needs an entry.
                    mRatingBar1.setColorFilter(mHashColors.get(rating), PorterDuff.Mode.SRC_ATOP);

                    mRatingBar2.setVisibility(View.GONE);
                    mRatingBar3.setVisibility(View.GONE);
                    mRatingBar4.setVisibility(View.GONE);
                    mRatingBar5.setVisibility(View.GONE);

                    break;
                case 2:
                    mRatingBar1.setVisibility(View.VISIBLE);
                    mRatingBar1.setColorFilter(mHashColors.get(rating), PorterDuff.Mode.SRC_ATOP);

                    mRatingBar2.setVisibility(View.VISIBLE);
                    mRatingBar2.setColorFilter(mHashColors.get(rating), PorterDuff.Mode.SRC_ATOP);

                    mRatingBar3.setVisibility(View.GONE);
                    mRatingBar4.setVisibility(View.GONE);
                    mRatingBar5.setVisibility(View.GONE);
                    break;
                case 3:
                    mRatingBar1.setVisibility(View.VISIBLE);
                    mRatingBar1.setColorFilter(mHashColors.get(rating), PorterDuff.Mode.SRC_ATOP);

                    mRatingBar2.setVisibility(View.VISIBLE);
                    mRatingBar2.setColorFilter(mHashColors.get(rating), PorterDuff.Mode.SRC_ATOP);

                    mRatingBar3.setVisibility(View.VISIBLE);
                    mRatingBar3.setColorFilter(mHashColors.get(rating), PorterDuff.Mode.SRC_ATOP);

                    mRatingBar4.setVisibility(View.GONE);
                    mRatingBar5.setVisibility(View.GONE);
                    break;
                case 4:
                    mRatingBar1.setVisibility(View.VISIBLE);
                    mRatingBar1.setColorFilter(mHashColors.get(rating), PorterDuff.Mode.SRC_ATOP);

                    mRatingBar2.setVisibility(View.VISIBLE);
                    mRatingBar2.setColorFilter(mHashColors.get(rating), PorterDuff.Mode.SRC_ATOP);

                    mRatingBar3.setVisibility(View.VISIBLE);
                    mRatingBar3.setColorFilter(mHashColors.get(rating), PorterDuff.Mode.SRC_ATOP);

                    mRatingBar4.setVisibility(View.VISIBLE);
                    mRatingBar4.setColorFilter(mHashColors.get(rating), PorterDuff.Mode.SRC_ATOP);

                    mRatingBar5.setVisibility(View.GONE);
                    break;
                case 5:
                    mRatingBar1.setVisibility(View.VISIBLE);
                    mRatingBar1.setColorFilter(mHashColors.get(rating), PorterDuff.Mode.SRC_ATOP);

                    mRatingBar2.setVisibility(View.VISIBLE);
                    mRatingBar2.setColorFilter(mHashColors.get(rating), PorterDuff.Mode.SRC_ATOP);

                    mRatingBar3.setVisibility(View.VISIBLE);
                    mRatingBar3.setColorFilter(mHashColors.get(rating), PorterDuff.Mode.SRC_ATOP);

                    mRatingBar4.setVisibility(View.VISIBLE);
                    mRatingBar4.setColorFilter(mHashColors.get(rating), PorterDuff.Mode.SRC_ATOP);

                    mRatingBar5.setVisibility(View.VISIBLE);
                    mRatingBar5.setColorFilter(mHashColors.get(rating), PorterDuff.Mode.SRC_ATOP);
                    break;
            }
        }
    }
}
