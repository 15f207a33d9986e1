/*
 * Feeds a list with sticky headers showing ongoing schedule items. Each row shows the title, the
 * time range with the first category name, category and recommendation tags, and favorite, alarm
 * and "now" icons. Rows are grouped under one header per distinct formatted start date. getView
 * recycles rows through a tagged ViewHolder that does the per-item binding, and getHeaderId and
 * getHeaderView use the same date format so rows sharing a header id also share its text.
 * updateData swaps the backing list and redraws.
 */
package net.lanranor.appgrade.ongoing;

import android.content.Context;
import android.graphics.Color;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Category;
import net.lanranor.model.OnGoing;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.StickyListHeader;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class OnGoingAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	// Formats
	private static final String STRING_TIME_FORMAT = ResourceManager.getString(R.string.time_format);
	/**
	 * The format strings are static, so they are read once when the class loads, and
	 * ResourceManager must be able to resolve strings by then.
	 */
	private static final String STRING_DATE_FORMAT = ResourceManager.getString(R.string.date_format);
	/**
	 * Padded with spaces so it can sit directly between the two formatted times.
	 */
	private static final String STRING_ATTRACTION_HOUR = " " + ResourceManager.getString(R.string.attraction_hour) + " ";

	// Private properties
	private Context mContext;
	private List<OnGoing> mOnGoings;
	private final LayoutInflater mLayoutInflater;

	private final SimpleDateFormat mDateFormat;
	private final SimpleDateFormat mTimeFormat;
	private final int mListSectionColor;
	private final int mFavoriteOnImg;
	private final int mFavoriteOffImg;
	private final int mAlarmOnImg;
	private final int mAlarmOffImg;
	private final String mRecommendationText;

	public OnGoingAdapter(Context context, List<OnGoing> onGoings) {

		mContext = context;
		mOnGoings = onGoings;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Header text is the configured date pattern followed by the full weekday name; for
		// example, a pattern "dd MMM" would give "12 Mar | Tuesday", which is upper-cased where
		// used.
		mDateFormat = new SimpleDateFormat(STRING_DATE_FORMAT + " | EEEE", Locale.getDefault());
		mTimeFormat = new SimpleDateFormat(STRING_TIME_FORMAT, Locale.getDefault());

		mListSectionColor = AppgradeApplication.listSectionColor;
		mFavoriteOnImg = R.drawable.ic_favorite_on;
		mFavoriteOffImg = R.drawable.ic_favorite_off;
		mAlarmOnImg = R.drawable.ic_alarm_on;
		mAlarmOffImg = R.drawable.ic_alarm_off;
		mRecommendationText = ResourceManager.getString(R.string.recommendation_tag);

	}

	@Override
	public int getCount() {
		return mOnGoings.size();
	}

	@Override
	public Object getItem(int position) {
		return mOnGoings.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the item's own id instead of its position, so an id stays with its item.
		return mOnGoings.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		OnGoing onGoing = mOnGoings.get(position);
		OnGoingAdapter.ViewHolder viewHolder;

		// A new row is inflated only when there is nothing to recycle. The holder is stored as the
		// view's tag so later calls reuse it.
		if(convertView == null) {

			convertView = mLayoutInflater.inflate(R.layout.cell_entity_ongoing, parent, false);
			viewHolder = new OnGoingAdapter.ViewHolder(convertView);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (OnGoingAdapter.ViewHolder) convertView.getTag();
		}

		// Bind entities to view holder
		viewHolder.bindViewHolder(onGoing);

		// Apply color to corresponding tags
		((GradientDrawable) viewHolder.mRecommendationTagView.getBackground()).setColor(mListSectionColor);
		// The recommendation tag's background is cast to GradientDrawable and recolored on every
		// bind, so the row layout must give it that kind of background.
		viewHolder.mRecommendationTagView.setText(mRecommendationText);

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		// A header view is created only when none is passed in for reuse.
		if (convertView == null)
			convertView = new StickyListHeader(mContext);

		long startDate = mOnGoings.get(position).getStartDate();

		((StickyListHeader) convertView).mText.setText(mDateFormat.format(startDate).toUpperCase(Locale.getDefault()));

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		long startDate = mOnGoings.get(position).getStartDate();
		// Uses the hash of the same upper-cased date text that getHeaderView shows, so items
		// starting on the same calendar day (default locale and time zone) share a header id. The
		// sticky list groups consecutive rows with equal ids.
		return mDateFormat.format(startDate).toUpperCase(Locale.getDefault()).hashCode();
	}

	public void updateData(ArrayList<OnGoing> onGoings) {
		// The adapter keeps the given list itself; later changes to that list show up on the next
		// redraw.
		mOnGoings = onGoings;
		notifyDataSetChanged();
	}

	/**
	 * A non-static inner class, so bindViewHolder can read the outer adapter's image ids and date
	 * formats.
	 */
	class ViewHolder {

		@Bind(R.id.ongoing_title) TextView mTitleView;
		@Bind(R.id.ongoing_date_and_type) TextView mDateAndTypeView;
		@Bind(R.id.ongoing_now) ImageView mNowView;
		@Bind(R.id.ongoing_favorite) ImageView mFavoriteView;
		@Bind(R.id.ongoing_alarm) ImageView mAlarmView;
		@Bind(R.id.ongoing_recommendation_tag) TextView mRecommendationTagView;
		@Bind(R.id.ongoing_category_tag) TextView mCategoryTagView;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}

		// Assign API data to view holder views
		public void bindViewHolder(OnGoing onGoing) {

			mTitleView.setText(onGoing.getName());

			long startDate = onGoing.getStartDate();
			long endDate = onGoing.getEndDate();

			// Check to see if the favorite is on or off
			int favoriteImg = mFavoriteOffImg;
			// With no bookmarks map the icon falls back to the off image, like the
			// recommendation tag below.
			if (onGoing.getBookmarks() != null) {

				// The icon is on only when the "favorite" bookmark exists and its active value is
				// 1.
				Bookmark bookmark = onGoing.getBookmarks().get("favorite");

				if (bookmark != null && bookmark.getActive() == 1) {
					favoriteImg = mFavoriteOnImg;
				} else {
					favoriteImg = mFavoriteOffImg;
				}
			}
			mFavoriteView.setImageResource(favoriteImg);

			// Show recommendation tag
			int recommendationVisibility = View.GONE;
			// With no bookmarks map the tag is hidden, so a recycled row does not keep the
			// previous item's tag.
			if (onGoing.getBookmarks() != null) {

				// The tag is visible only when the "recommendation" bookmark exists with active
				// equal to 1.
				Bookmark recommendation = onGoing.getBookmarks().get("recommendation");

				if (recommendation != null && recommendation.getActive() == 1) {
					recommendationVisibility = View.VISIBLE;
				} else {
					recommendationVisibility = View.GONE;
				}

			}
			mRecommendationTagView.setVisibility(recommendationVisibility);

			// Check to see if the alarm is on or off
			mAlarmView.setImageResource(onGoing.hasAlarm() ? mAlarmOnImg : mAlarmOffImg);

			// Show "now"-indicator while the item is running
			Date start = new Date(startDate);
			Date end = new Date(endDate);
			Date now = new Date();

			// The test is strict, so at the exact start or end instant the indicator is hidden.
			int nowVisibility = (now.after(start) && now.before(end)) ? View.VISIBLE : View.GONE;
			mNowView.setVisibility(nowVisibility);

			String categoryName = "";
			// Only the first category is used, for both the tag and the text line. getCategory()
			// must not return null here.
			if (onGoing.getCategory().size() > 0) {

				Category category = onGoing.getCategory().get(0);

				categoryName = category.getName();

				// The tag shows only when the category has a color string. Color.parseColor
				// accepts forms such as "#RRGGBB" and throws IllegalArgumentException on text it
				// cannot parse.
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

			// For 09:00 and 10:30 this gives "09:00", then the padded separator word, then
			// "10:30", which is passed through DateFormatter.correctTime. The category name is
			// appended after " - " only when it is not empty.
			String startAndEndTime = mTimeFormat.format(startDate) + STRING_ATTRACTION_HOUR + mTimeFormat.format(endDate);
			startAndEndTime = DateFormatter.correctTime(startAndEndTime);
			String dateAndType = (!TextUtils.isEmpty(categoryName)) ? startAndEndTime + " - " + categoryName : startAndEndTime;
			mDateAndTypeView.setText(dateAndType);
		}
	}
}
