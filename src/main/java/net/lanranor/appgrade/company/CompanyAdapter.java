package net.lanranor.appgrade.company;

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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Category;
import net.lanranor.model.Company;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;
import net.lanranor.views.StickyListHeader;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Lists exhibitors with sticky headers grouped by the first letter of the name: logo, name, stand,
 * tags and the favourite mark.
 */
public class CompanyAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final DisplayImageOptions mImageLoaderOptions;
    private ArrayList<Company> mCompanies;

    public CompanyAdapter(Context context, ArrayList<Company> companies) {
        mContext = context;
        mCompanies = companies;
        mLayoutInflater = LayoutInflater.from(context);
        Drawable loadingPhotoPlaceholder = Placeholder.loadingThumbnailImage();
        Drawable emptyPhotoPlaceholder = Placeholder.emptyThumbnailImage();
        mImageLoaderOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(emptyPhotoPlaceholder)
                .showImageOnFail(emptyPhotoPlaceholder)
                .showImageOnLoading(loadingPhotoPlaceholder)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        return mCompanies.size();
    }

    @Override
    public Object getItem(int position) {
        return mCompanies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mCompanies.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = mLayoutInflater.inflate(R.layout.cell_entity_company, parent, false);
        Company company = mCompanies.get(position);

        ImageLoader.getInstance().displayImage(company.getPhoto(), (ImageView) convertView.findViewById(R.id.company_picture), mImageLoaderOptions);
        ((TextView) convertView.findViewById(R.id.company_title)).setText(company.getName());
        ((TextView) convertView.findViewById(R.id.company_subtitle)).setText(company.getPlaceName());

        Bookmark favorite = company.getBookmarks().get(Bookmark.TYPE_FAVORITE);
        ((ImageView) convertView.findViewById(R.id.company_favorite)).setImageResource(
                favorite != null && favorite.getActive() == 1 ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off);

        TextView premium = (TextView) convertView.findViewById(R.id.company_premium_tag);
        premium.setText(ResourceManager.getString(R.string.premium_tag));
        ((GradientDrawable) premium.getBackground()).setColor(AppgradeApplication.listSectionColor);
        premium.setVisibility(company.isPremium() ? View.VISIBLE : View.GONE);

        Bookmark recommendation = company.getBookmarks().get(Bookmark.TYPE_RECOMMENDATION);
        TextView recommended = (TextView) convertView.findViewById(R.id.company_recommendation_tag);
        recommended.setText(ResourceManager.getString(R.string.recommendation_tag));
        ((GradientDrawable) recommended.getBackground()).setColor(AppgradeApplication.listSectionColor);
        recommended.setVisibility(recommendation != null && recommendation.getActive() == 1 ? View.VISIBLE : View.GONE);

        TextView categoryTag = (TextView) convertView.findViewById(R.id.company_category_tag);
        categoryTag.setVisibility(View.GONE);
        if (company.getCategory() != null && !company.getCategory().isEmpty()) {
            Category category = company.getCategory().get(0);
            if (!TextUtils.isEmpty(category.getColor())) {
                categoryTag.setText(category.getName());
                ((GradientDrawable) categoryTag.getBackground()).setColor(Color.parseColor(category.getColor()));
                categoryTag.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = new StickyListHeader(mContext);
        ((StickyListHeader) convertView).mText.setText(mCompanies.get(position).getName().substring(0, 1).toUpperCase(Locale.getDefault()));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        return StringNormalizer.normalize(mCompanies.get(position).getName()).substring(0, 1).toUpperCase(Locale.getDefault()).hashCode();
    }

    public void updateData(ArrayList<Company> companies) {
        mCompanies = companies;
        notifyDataSetChanged();
    }
}
