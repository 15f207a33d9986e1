/*
 * Backs an alphabetically sectioned product list in which each row shows a product's photo, name,
 * favorite icon and recommendation, premium and category tags. Rows are grouped under sticky
 * headers by the first letter of the name. getView inflates a row only when no recycled one is
 * given, keeps a ButterKnife-bound ViewHolder in the row's tag and rebinds it with bindViewHolder
 * for every position. Images, colors and tag texts are read once in the constructor and reused for
 * every row, and updateData replaces the product list and asks the list to redraw.
 */
package net.lanranor.appgrade.product;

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
import net.lanranor.model.Product;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;
import net.lanranor.views.StickyListHeader;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ProductAdapter extends BaseAdapter implements StickyListHeadersAdapter  {

    private final LayoutInflater mLayoutInflater;
    private final DisplayImageOptions mImageLoaderOptions;
    /**
     * Tint applied to the premium and recommendation tag backgrounds in getView.
     */
    private final int mListSectionColor;
    private final String mRecommendationText;
    private final String mPremiumText;
    private final int mFavoriteOnImg;
    private final int mFavoriteOffImg;
    private Context mContext;
    private List<Product> mProducts;

    public ProductAdapter(Context context, List<Product> products) {
        mContext = context;
        mProducts = products;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListSectionColor = AppgradeApplication.listSectionColor;
        mFavoriteOnImg = R.drawable.ic_favorite_on;
        mFavoriteOffImg = R.drawable.ic_favorite_off;
        mRecommendationText = ResourceManager.getString(R.string.recommendation_tag);
        mPremiumText =  ResourceManager.getString(R.string.premium_tag);


        Drawable loadingPhotoPlaceholder = Placeholder.loadingThumbnailImage();
        Drawable emptyPhotoPlaceholder = Placeholder.emptyThumbnailImage();
        // Shared by every row: thumbnail placeholders for loading, empty and failed images, cached
        // in memory and on disk.
        mImageLoaderOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(emptyPhotoPlaceholder)
                .showImageOnFail(emptyPhotoPlaceholder)
                .showImageOnLoading(loadingPhotoPlaceholder)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        return mProducts.size();
    }

    @Override
    public Object getItem(int i) {
        return mProducts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the product's own id, so item ids follow products rather than list positions.
        return mProducts.get(i).getId();
    }

    /**
     * Holds one row's views, looked up once by ButterKnife when the row is inflated and reused
     * when the row is recycled.
     */
    class ViewHolder {

        @Bind(R.id.product_picture)
        ImageView mPictureView;

        @Bind(R.id.product_title)
        TextView mTitleView;

        @Bind(R.id.product_favorite)
        ImageView mFavoriteView;

        @Bind(R.id.product_premium_tag)
        TextView mPremiumTagView;

        @Bind(R.id.product_recommendation_tag)
        TextView mRecommendationTagView;

        @Bind(R.id.product_category_tag)
        TextView mCategoryTagView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Every view below gets its state set explicitly on each call, because a recycled row
         * still carries the previous product's image, icon, visibility and text.
         */
        public void bindViewHolder(Product product) {

            ImageLoader.getInstance().displayImage(product.getPhoto(), mPictureView, mImageLoaderOptions);

            mTitleView.setText(product.getName());

            // The icon is on only when a "favorite" bookmark exists with getActive() equal to 1;
            // no bookmark map, a missing entry or any other value gives the off icon.
            int favoriteImg = mFavoriteOffImg;
            if (product.getBookmarks() != null) {
                Bookmark favoriteBookmark = product.getBookmarks().get("favorite");
                if (favoriteBookmark != null && favoriteBookmark.getActive() == 1) {
                    favoriteImg = mFavoriteOnImg;
                } else {
                    favoriteImg = mFavoriteOffImg;
                }
            }
            mFavoriteView.setImageResource(favoriteImg);

            // Same rule as the favorite icon, applied to the "recommendation" bookmark.
            int recommendationVisibility = View.GONE;
            if (product.getBookmarks() != null) {
                Bookmark recommendedBookmark = product.getBookmarks().get("recommendation");
                if (recommendedBookmark != null && recommendedBookmark.getActive() == 1) {
                    recommendationVisibility = View.VISIBLE;
                } else {
                    recommendationVisibility = View.GONE;
                }
            }
            // When there are no bookmarks, the recommendation tag is hidden.
            mRecommendationTagView.setVisibility(recommendationVisibility);

            int premiumVisibility = product.isPremium() ? View.VISIBLE : View.GONE;
            mPremiumTagView.setVisibility(premiumVisibility);
            // Only the first category is used; its color string goes through Color.parseColor,
            // which accepts forms such as "#RRGGBB".
            if (product.getCategory().size() > 0) {
                Category category = product.getCategory().get(0);
                // A category with no color hides the tag.
                if (!TextUtils.isEmpty(category.getColor())) {
                    mCategoryTagView.setVisibility(View.VISIBLE);
                    mCategoryTagView.setText(category.getName());
                    ((GradientDrawable) mCategoryTagView.getBackground()).setColor(Color.parseColor(category.getColor()));
                } else {
                    mCategoryTagView.setVisibility(View.GONE);
                }
            } else {
                mCategoryTagView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Product product = mProducts.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.cell_entity_product, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bindViewHolder(product);
        ((GradientDrawable) viewHolder.mRecommendationTagView.getBackground()).setColor(mListSectionColor);
        viewHolder.mRecommendationTagView.setText(mRecommendationText);
        ((GradientDrawable) viewHolder.mPremiumTagView.getBackground()).setColor(mListSectionColor);
        viewHolder.mPremiumTagView.setText(mPremiumText);

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View v, ViewGroup parent) {
        if (v == null) {
            v = new StickyListHeader(mContext);
        }
        // The header text is the first character of the raw name, upper-cased in the default
        // locale: "apple" shows "A".
        String name = mProducts.get(position).getName();
        ((StickyListHeader) v).mText.setText(name.substring(0, 1).toUpperCase(Locale.getDefault()));
        return v;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with equal ids share one header. The id is the hash of the upper-cased first
        // character of the normalized name, so a normalized name starting with "a" gives
        // "A".hashCode(), which is 65.
        return StringNormalizer.normalize(mProducts.get(position).getName()).substring(0, 1).toUpperCase(Locale.getDefault()).hashCode();
    }

    /**
     * Replaces the list reference, and notifyDataSetChanged makes the list redraw its rows and
     * headers.
     */
    public void updateData(ArrayList<Product> products) {
        mProducts = products;
        notifyDataSetChanged();
    }
}
