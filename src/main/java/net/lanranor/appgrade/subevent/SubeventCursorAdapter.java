/*
 * Adapts a cursor of subevent rows to list cells showing an image, name, address, date or date
 * range, and a favorite toggle. The constructor walks the whole cursor once and builds a Subevent
 * per row into a list in cursor order. Each Subevent gets a favorite Bookmark when the row has
 * one, plus a one-entry image attachment. bindView then takes the Subevent at the cursor's current
 * position instead of reading columns. Tapping the favorite icon checks a shared one-second
 * throttle and login, then flips the favorite through BookmarkManager, sends an analytics event
 * and redraws the icon.
 */
package net.lanranor.appgrade.subevent;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Attachment;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Subevent;
import net.lanranor.model.User;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.DialogUtils;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;

public class SubeventCursorAdapter extends CursorAdapter {

    /**
     * Built once in the constructor and shared by every row: memory and disk caching, the empty
     * placeholder for an empty URI or a failed load, and the loading placeholder while loading.
     */
    private final DisplayImageOptions mImageLoaderOptions;
    private final int mFavoriteColor = ResourceManager.getColor(R.color.favorite_on);
    private final String mDateFormat = ResourceManager.getString(R.string.date_format);
    /**
     * One Subevent per cursor row, in cursor order; bindView matches them by position, so list and
     * cursor must hold the same rows in the same order.
     */
    private final ArrayList<Subevent> mSubeventArrayList;

    /**
     * Held on the adapter and shared by every row's FavoriteClickListener, so an accepted favorite
     * click on any row blocks favorite clicks on all rows for one second.
     */
    private long mLastClickTime = 0;

    public SubeventCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mSubeventArrayList = new ArrayList<>();

        // Assumes the cursor starts before its first row; the loop leaves it past the last row,
        // and CursorAdapter moves it to the right position before each bindView.
        while(mCursor.moveToNext()) {
            Subevent subevent = new Subevent();

            subevent.setEntity("subevent");
            subevent.setId(mCursor.getLong(mCursor.getColumnIndex("_id")));
            subevent.setName(mCursor.getString(mCursor.getColumnIndex("name")));
            subevent.setTimezone(mCursor.getString(mCursor.getColumnIndex("timezone")));
            subevent.setAddress(mCursor.getString(mCursor.getColumnIndex("address")));
            subevent.setStartTime(mCursor.getLong(mCursor.getColumnIndex("start_time")));
            subevent.setEndTime(mCursor.getLong(mCursor.getColumnIndex("end_time")));

            // A zero id is taken as no favorite bookmark, so the bookmark map gets no "favorite"
            // entry and isFavorited returns false for this subevent.
            long bookmarkFavoriteId = mCursor.getLong(mCursor.getColumnIndex("bookmark_favorite_id"));

            if (bookmarkFavoriteId != 0) {
                Bookmark bookmarkFavorite = new Bookmark();
                bookmarkFavorite.setId(bookmarkFavoriteId);
                bookmarkFavorite.setRalfId(mCursor.getLong(mCursor.getColumnIndex("bookmark_favorite_ralf_id")));
                bookmarkFavorite.setActive(mCursor.getInt(mCursor.getColumnIndex("bookmark_favorite_active")));
                bookmarkFavorite.setMode("subevent");
                // The link is the subevent id as text, e.g. id 42 gives "42".
                bookmarkFavorite.setLink(String.valueOf(subevent.getId()));
                bookmarkFavorite.setType("favorite");
                subevent.getBookmarks().put("favorite", bookmarkFavorite);
            }

            // Exactly one entry is added even when the source column is null or empty, so setImage
            // can always read index 0.
            Attachment attachment = new Attachment();
            attachment.getImage().add(mCursor.getString(mCursor.getColumnIndex("source")));
            subevent.setAttachment(attachment);

            mSubeventArrayList.add(subevent);
        }

        Drawable loadingPlaceholder = Placeholder.loadingThumbnailImage();
        Drawable emptyPlaceholder = Placeholder.emptyThumbnailImage();

        mImageLoaderOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).showImageForEmptyUri(emptyPlaceholder)
                .showImageOnLoading(loadingPlaceholder).showImageOnFail(emptyPlaceholder).build();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.cell_entity_subevent, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Uses mCursor's position, which CursorAdapter has set to this row, to pick the prebuilt
        // Subevent rather than reading the cursor passed in.
        Subevent subevent = mSubeventArrayList.get(mCursor.getPosition());

        setImage(view, subevent);
        setFavoriteIcon(view, subevent);
        setDate(view, subevent);

        TextView textViewName = (TextView) view.findViewById(R.id.subevent_name);
        textViewName.setText(subevent.getName());

        TextView textViewAddress = (TextView) view.findViewById(R.id.subevent_address);
        textViewAddress.setText(subevent.getAddress());
    }

    private void setDate(View view, Subevent subevent) {
        TextView textViewDate = (TextView) view.findViewById(R.id.subevent_date);
        // Start and end are stored in seconds and multiplied by 1000 for milliseconds, then
        // formatted in the subevent's own timezone.
        String dateStart = DateFormatter.format(subevent.getStartTime() * 1000, mDateFormat, subevent.getTimezone());
        String dateEnd = DateFormatter.format(subevent.getEndTime() * 1000, mDateFormat, subevent.getTimezone());

        // endsOnLaterDay returns true only when the truncated end date is later than the truncated
        // start date; in that case both dates are shown, otherwise only the start.
        if(endsOnLaterDay(subevent.getStartTime(), subevent.getEndTime(), subevent.getTimezone()))
            textViewDate.setText(dateStart + " - " + dateEnd);
        else
            textViewDate.setText(dateStart);
    }

    /**
     * Truncates both timestamps (given in seconds) in the subevent's timezone, the one its dates
     * are shown in, and returns true when the end falls on a later day than the start. Example:
     * start and end on consecutive days give true; the same day gives false.
     */
    private boolean endsOnLaterDay(long startTimeStamp, long endTimeStamp, String timezoneId) {

        // A null or empty id falls back to the device's default zone; Java maps an unknown id to
        // GMT.
        TimeZone timeZone = TextUtils.isEmpty(timezoneId) ? TimeZone.getDefault() : TimeZone.getTimeZone(timezoneId);
        Calendar calendarStart = Calendar.getInstance(timeZone);
        calendarStart.setTimeInMillis(startTimeStamp * 1000);
        // Zeroing hour, minute, second and millisecond moves each calendar to midnight of its own
        // day in that zone, so only calendar dates are compared.
        calendarStart.set(Calendar.HOUR_OF_DAY, 0);
        calendarStart.set(Calendar.MINUTE, 0);
        calendarStart.set(Calendar.SECOND, 0);
        calendarStart.set(Calendar.MILLISECOND, 0);

        Calendar calendarEnd = Calendar.getInstance(timeZone);
        calendarEnd.setTimeInMillis(endTimeStamp * 1000);
        calendarEnd.set(Calendar.HOUR_OF_DAY, 0);
        calendarEnd.set(Calendar.MINUTE, 0);
        calendarEnd.set(Calendar.SECOND, 0);
        calendarEnd.set(Calendar.MILLISECOND, 0);

        // Example: 23:00 to 01:00 the next day truncate to midnights 24 hours apart, giving true.
        // 09:00 to 18:00 on one day truncate to the same midnight, difference 0, giving false. An
        // end before the start gives a negative difference and false.
        long timeDifference = calendarEnd.getTimeInMillis() - calendarStart.getTimeInMillis();
        return (timeDifference > 0);
    }


    private void setFavoriteIcon(View view, Subevent subevent) {
        ImageView imageViewFavorite = (ImageView) view.findViewById(R.id.imageViewFavorite);
        imageViewFavorite.setImageDrawable(getFavoriteDrawable(subevent));
        // A new listener is attached on every bind, so a recycled view toggles the subevent it
        // currently shows.
        imageViewFavorite.setOnClickListener(new FavoriteClickListener(subevent, imageViewFavorite));
    }

    private void setImage(View view, Subevent subevent) {
        ImageView imageView = (ImageView) view.findViewById(R.id.imagePhoto);
        // Index 0 always exists for subevents built by the constructor. VISIBLE is set again in
        // the other branch because a recycled view may have been hidden.
        String source = (String) subevent.getAttachment().getImage().get(0);

        if (TextUtils.isEmpty(source)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(source, imageView, mImageLoaderOptions);
        }
    }

    private Drawable getFavoriteDrawable(Subevent subevent) {
        int iconResource;

        // Both states use the same tint color; only the drawable resource differs.
        if (isFavorited(subevent)) {
            iconResource = R.drawable.icon_favorite_on;
        } else {
            iconResource = R.drawable.icon_favorite_off;
        }

        // A drawable is fetched on every call; the SRC_ATOP filter paints mFavoriteColor over the
        // icon's non-transparent pixels.
        Drawable iconDrawable = AppgradeApplication.getContext().getResources().getDrawable(iconResource);
        assert iconDrawable != null;
        iconDrawable.setColorFilter(new PorterDuffColorFilter(mFavoriteColor, PorterDuff.Mode.SRC_ATOP));
        return iconDrawable;
    }

    /**
     * The new state is the opposite of the current one: an active favorite sends 0, otherwise 1.
     * The icon is then redrawn from the subevent's bookmark map, not from that requested state.
     */
    private void setFavorite(ImageView imageViewFavorite, Subevent subevent) {
        boolean favorite = !isFavorited(subevent);

        BookmarkManager.saveActionAsync(subevent, "favorite", favorite ? 1 : 0);

        Analytics.sendLikeEvent(subevent.getName(), subevent.getType(), favorite);

        // Atualiza o card
        imageViewFavorite.setImageDrawable(getFavoriteDrawable(subevent));
    }

    private boolean isFavorited(Subevent subevent) {
        Map<String, Bookmark> bookmarks = subevent.getBookmarks();
        Bookmark bookmarkFavorite = bookmarks.get("favorite");
        // Favorited only when a "favorite" bookmark exists and its active value is exactly 1; any
        // other value counts as not favorited.
        return (bookmarkFavorite != null && bookmarkFavorite.getActive() == 1);
    }

    /**
     * Captures the subevent and icon of the row as bound; the throttle timestamp lives on the
     * adapter.
     */
    private class FavoriteClickListener implements View.OnClickListener {

        private final Subevent mSubevent;
        private ImageView mImageViewFavorite;

        public FavoriteClickListener(Subevent subevent, ImageView imageViewFavorite) {
            mSubevent = subevent;
            mImageViewFavorite = imageViewFavorite;
        }

        @Override
        public void onClick(View view) {
            //avoid multiples clicks
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }

            // The login check comes before mLastClickTime is updated, so showing the login dialog
            // does not start the one-second lockout. mContext must be a BaseActivity for this cast
            // to succeed.
            if (!User.isLoggedIn()) {
                DialogUtils.showLoginDialog((BaseActivity) mContext);
                return;
            }

            // Stamped only for clicks that go on to toggle the favorite.
            mLastClickTime = SystemClock.elapsedRealtime();
            setFavorite(mImageViewFavorite, mSubevent);
        }
    }

}
