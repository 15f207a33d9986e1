/*
 * Feeds a list of Person records into a sticky-header list. Each row shows a photo, name, company,
 * favourite star, a recommendation or contact tag and coloured category chips, and rows are
 * grouped under headers by first letter. getView reuses recycled rows through a ViewHolder stored
 * in the view tag. ViewHolder.bindViewHolder then sets every field from one Person, so nothing
 * from a previous person survives recycling. Image options, favourite icon ids, tag text and
 * section colour are built once in the constructor and shared by all rows.
 */
package net.lanranor.appgrade.person;

import android.content.Context;
import android.graphics.Color;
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
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Category;
import net.lanranor.model.Person;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;
import net.lanranor.views.FlowLayout;
import net.lanranor.views.PersonCircleImageView;
import net.lanranor.views.StickyListHeader;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PersonAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private Context mContext;
    private final LayoutInflater mLayoutInflater;
    private List<Person> mPersons;
    /**
     * Shared by every row: images are cached in memory and on disk, and the empty-person
     * placeholder is shown both for a missing URL and for a failed load.
     */
    private final DisplayImageOptions mImageLoaderOptions;
    private final int mFavoriteOnImg;
    private final int mFavoriteOffImg;
    private final String mRecommendationText;
    private final int mListSectionColor;

    public PersonAdapter(Context context, List<Person> persons) {

        mContext = context;
        // Kept by reference, not copied, so later changes the caller makes to this list are shown
        // after notifyDataSetChanged.
        mPersons = persons;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Drawable loadingPhotoPlaceholder = Placeholder.loadingPersonImage();
        Drawable emptyPhotoPlaceholder = Placeholder.emptyPersonImage();

        // Copied once into a final int, so the adapter keeps the colour it had at construction.
        mListSectionColor = AppgradeApplication.listSectionColor;

        mImageLoaderOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(emptyPhotoPlaceholder)
                .showImageOnLoading(loadingPhotoPlaceholder)
                .showImageOnFail(emptyPhotoPlaceholder)
                .build();

        mFavoriteOnImg = R.drawable.ic_favorite_on;
        mFavoriteOffImg = R.drawable.ic_favorite_off;
        mRecommendationText = ResourceManager.getString(R.string.recommendation_tag);
    }

    @Override
    public int getCount() {
        return mPersons.size();
    }

    @Override
    public Object getItem(int position) {
        return mPersons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mPersons.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Person person = mPersons.get(position);
        ViewHolder viewHolder;

        // A row is inflated and its holder stored in the tag only when no recycled view is
        // offered; a recycled row gets its holder back from the tag.
        if (convertView == null) {

            convertView = mLayoutInflater.inflate(R.layout.cell_entity_person, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        ((GradientDrawable) viewHolder.mRecommendationTagView.getBackground()).setColor(mListSectionColor);
        viewHolder.mRecommendationTagView.setText(mRecommendationText);
        // Bound last, so a match's contact text stays over the recommendation text set above.
        viewHolder.bindViewHolder(person);

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = new StickyListHeader(mContext);
        }

        // Header text is the upper-cased first character of the raw name, so the name must be
        // non-empty or substring throws.
        String name = mPersons.get(position).getName();
        ((StickyListHeader) convertView).mText.setText(name.substring(0, 1).toUpperCase(Locale.getDefault()));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {

        // Rows with equal ids share one header. The id is the hash of the upper-cased first
        // character of the normalized name, so two names whose normalized forms start with "a" or
        // "A" both get "A".hashCode(). The visible header text comes from the raw name instead.
        return StringNormalizer.normalize(mPersons.get(position).getName()).substring(0, 1).toUpperCase(Locale.getDefault()).hashCode();
    }

    public void updateData(ArrayList<Person> persons) {

        mPersons = persons;
        notifyDataSetChanged();
    }

    class ViewHolder {

        @Bind(R.id.person_name) TextView mNameView;
        @Bind(R.id.person_subtitle) TextView mSubtitleView;
        @Bind(R.id.person_picture) PersonCircleImageView mPhotoView;
        @Bind(R.id.person_favorite) ImageView mFavoriteView;
        @Bind(R.id.person_recommendation_tag) TextView mRecommendationTagView;
        @Bind(R.id.categories_layout) FlowLayout mCategoriesLayout;

        public ViewHolder(View view) {

            ButterKnife.bind(this, view);
        }

        public void bindViewHolder(Person person) {

            ImageLoader.getInstance().displayImage(person.getPhoto(), mPhotoView, mImageLoaderOptions);

            mNameView.setText(person.getName());

            String companyName = person.getCompanyName();
            // An empty or null company hides the subtitle with GONE, and a recycled row showing a
            // person with a company sets it back to VISIBLE.
            if (TextUtils.isEmpty(companyName)) {
                mSubtitleView.setVisibility(View.GONE);
            } else {
                mSubtitleView.setVisibility(View.VISIBLE);
                mSubtitleView.setText(companyName);
            }

            // Starts as off, so a person with no bookmarks map gets the off star. Only a
            // "favorite" bookmark with active == 1 turns it on; active 0 or a missing entry gives
            // off.
            int favoriteImage = mFavoriteOffImg;
            if (person.getBookmarks() != null) {
                Bookmark bookmark = person.getBookmarks().get("favorite");
                if (bookmark != null && bookmark.getActive() == 1) {
                    favoriteImage = mFavoriteOnImg;
                } else {
                    favoriteImage = mFavoriteOffImg;
                }
            }
            mFavoriteView.setImageResource(favoriteImage);

            // The tag shows when either "recommendation" or "match" is active. Its text is reset
            // to the recommendation string first and then changed to the contact string for an
            // active "match", so a recycled row never keeps the contact text.
            int recommendationVisibility = getRecommendationtagVisibility(person);
            mRecommendationTagView.setVisibility(recommendationVisibility);
            mRecommendationTagView.setText(R.string.recommendation_tag);
            if (person.getBookmarks() != null) {
                Bookmark bookmark = person.getBookmarks().get("match");
                if (bookmark != null && bookmark.getActive() == 1) {
                    mRecommendationTagView.setText(ResourceManager.getString(R.string.contact_tag));
                }
            }

            // Chips from the previous person on a recycled row are cleared before new ones are
            // added.
            mCategoriesLayout.removeAllViews();
            if (person.getCategory().size() > 0) {

                mCategoriesLayout.setVisibility(View.VISIBLE);
                List<Category> categories = person.getCategory();

                for (Category category : categories) {

                    // Inflated without a parent; the FlowLayout takes it through addView below.
                    TextView myTextView = (TextView) mLayoutInflater.inflate(R.layout.text_view_tag, null, false);
                    myTextView.setVisibility(View.VISIBLE);
                    myTextView.setText(category.getName());

                    int categoryDefaultColor = mContext.getResources().getColor(R.color.default_category_color);
                    int categoryColor;
                    // An empty colour falls back to default_category_color. A non-empty one must
                    // be a format Color.parseColor accepts, such as "#3F51B5", or parseColor
                    // throws IllegalArgumentException.
                    if (TextUtils.isEmpty(category.getColor())) {
                        categoryColor = categoryDefaultColor;
                    } else {
                        categoryColor = Color.parseColor(category.getColor());
                    }
                    ((GradientDrawable) myTextView.getBackground()).setColor(categoryColor);

                    mCategoriesLayout.addView(myTextView);
                }

            } else {
                mCategoriesLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Returns GONE when the person has no bookmarks map.
         */
        private int getRecommendationtagVisibility(Person person) {
            int recommendationTagVisibility = View.GONE;
            if (person.getBookmarks() != null) {
                Bookmark recommendationBookmark = person.getBookmarks().get("recommendation");
                Bookmark subscribeBookmark = person.getBookmarks().get("match");
                if ((recommendationBookmark != null && recommendationBookmark.getActive() == 1) || (subscribeBookmark != null && subscribeBookmark.getActive() == 1)) {
                    recommendationTagVisibility = View.VISIBLE;
                }
            }
            return recommendationTagVisibility;
        }
    }
}
