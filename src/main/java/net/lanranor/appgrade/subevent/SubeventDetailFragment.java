/*
 * Shows the detail screen for one subevent, loaded by id from the fragment arguments. The screen
 * has a colored header with name, date or date range and address, an optional top image that opens
 * a zoom view, and an about card with a favorite toggle. A final button opens the subevent.
 * onCreate loads the Subevent and derives the module type and screen name used for analytics and
 * getPageName. onCreateView stores the inflater and information layout in inherited fields before
 * the config and add methods run, and the favorite and open buttons each have their own one-second
 * click throttle.
 */
package net.lanranor.appgrade.subevent;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.ZoomImageViewFragment;
import net.lanranor.contentmanager.SubeventManager;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Subevent;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;

/**
 * Fragment da tela de detalhes do SubEvent
 */
@SuppressLint("InflateParams")
public class SubeventDetailFragment extends DetailFragment {

    /**
     * Loaded in onCreate from the "objectId" argument and read by every other method.
     */
    private Subevent mSubevent;
    private int mMainColor;

    /**
     * Separate timestamps let the favorite and open buttons throttle independently, so a tap on
     * one does not block the other.
     */
    private long mLastClickTime = 0;
    private long mLastSubeventClickTime = 0;

    /**
     * The id goes into the arguments bundle under "objectId", where onCreate reads it back.
     */
    public static SubeventDetailFragment newInstance(long id) {
        SubeventDetailFragment fragment = new SubeventDetailFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", id);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        long id = args.getLong("objectId");

        mSubevent = Subevent.retrieveData(id);
        // Capitalizes only the first letter of the type: "subevent" becomes "Subevent", and the
        // screen name becomes "Subevent Detail - " followed by the subevent name. The type must be
        // non-empty for charAt(0).
        mModuleType = Character.toUpperCase(mSubevent.getType().charAt(0)) + mSubevent.getType().substring(1);
        mScreenName = mModuleType + " Detail - " + mSubevent.getName();

        mMainColor = AppgradeApplication.mainColor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // configImage and addOpenEventButton read mInflater and mLinearLayoutInformation, so both
        // are assigned before the config and add calls.
        mInflater = inflater;
        View view = mInflater.inflate(R.layout.fragment_entity_subevent_detail, container, false);

        view.findViewById(R.id.header_background).setBackgroundColor(mMainColor);
        mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

        getBaseActivity().configureActionBar("");

        setHasOptionsMenu(true);

        configHeader(view);
        configImage();
        addAboutAndFavoriteCard();
        // addOpenEventButton appends its button to the information layout, so it comes after
        // everything already added there.
        addOpenEventButton();

        return view;
    }

    private void addAboutAndFavoriteCard() {
        LinearLayout aboutCard = addCard(ResourceManager.getString(R.string.section_about));

        addText(aboutCard, "", mSubevent.getInfo());

        // Favorito
        final boolean hasFavorite = isFavorite();
        final int favoriteIconResource = getIconResource(hasFavorite); // icon_favorite_on ou icon_favorite_off
        final String favoriteStringResource = getStringResource(hasFavorite);

        // The listener re-reads isFavorite on every click; hasFavorite only sets the initial icon
        // and label.
        addButton(aboutCard, favoriteIconResource, R.color.favorite_on, favoriteStringResource, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //avoid multiples clicks
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Ativa/desativa o favorito
                final boolean favorite = !isFavorite();

                final int iconResource = getIconResource(favorite);
                final String stringResource = getStringResource(favorite);

                // mEntity is set to this subevent right before the inherited saveBookmark call,
                // which receives only the bookmark type and the new state.
                mEntity = mSubevent;
                saveBookmark("favorite", favorite);
                // The same button view is then retinted with the icon and label for the requested
                // state, not re-read from the bookmark.
                Analytics.sendFavoriteEvent(mScreenName, mModuleType, favorite);

                // Atualiza o card
                tintButton((TextView) view, iconResource, R.color.favorite_on, stringResource);
            }
        });
    }

    private String getStringResource(boolean hasFavorite) {
        return ResourceManager.getString(hasFavorite ? R.string.subevent_button_favorite_on
                : R.string.subevent_button_favorite_off);
    }

    private int getIconResource(boolean hasFavorite) {
        return hasFavorite ? R.drawable.icon_favorite_on
                : R.drawable.icon_favorite_off;
    }

    private boolean isFavorite() {
        // The "favorite" entry may be absent; the boolean comes from the inherited
        // getBooleanFavorite.
        Bookmark bookmarkFavorite = (Bookmark) mSubevent.getBookmarks().get("favorite");
        return getBooleanFavorite(bookmarkFavorite);
    }

    private void addOpenEventButton() {
        // Inflated with a null parent and added to the information layout at once, so it lands
        // after views added earlier.
        LinearLayout buttonContainer = (LinearLayout) mInflater.inflate(R.layout.cell_button, null);
        mLinearLayoutInformation.addView(buttonContainer);

        Button button = (Button) buttonContainer.findViewById(R.id.button_detail);
        button.setText(ResourceManager.getString(R.string.subevent_access));
        button.setAllCaps(false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //avoid multiples clicks
                if (SystemClock.elapsedRealtime() - mLastSubeventClickTime < 1000) {
                    return;
                }
                // Stamped before the analytics event and the access call, so any tap within the
                // next 1000 ms returns early.
                mLastSubeventClickTime = SystemClock.elapsedRealtime();
                // Marca estatística
                Analytics.sendClickEvent(mScreenName, "Subevent", mSubevent.getSlug());
                // Abre o subevento
                SubeventManager.init(mSubevent, getBaseActivity()).access();
            }
        });
    }

    /**
     * Configura o cabeçalho.
     */
    private void configHeader(View rootView) {
        TextView textViewTitle = (TextView) rootView.findViewById(R.id.textViewTitle);
        textViewTitle.setText(mSubevent.getName());

        TextView textViewSubtitle2 = (TextView) rootView.findViewById(R.id.textViewSubtitle2);
        // The second subtitle always shows the date; the third appears only for a non-empty
        // address, and the logo and first subtitle are always hidden.
        textViewSubtitle2.setVisibility(View.VISIBLE);

        String dateFormat = ResourceManager.getString(R.string.date_format);
        // Times are in seconds and are multiplied by 1000 before formatting in the subevent's
        // timezone.
        String dateStart = DateFormatter.format(mSubevent.getStartTime() * 1000, dateFormat, mSubevent.getTimezone());
        String dateEnd = DateFormatter.format(mSubevent.getEndTime() * 1000, dateFormat, mSubevent.getTimezone());

        // Same rule as in the list cell: a date range when the end falls on a later day than the
        // start, otherwise the start alone.
        if(endsOnLaterDay(mSubevent.getStartTime(), mSubevent.getEndTime(), mSubevent.getTimezone()))
            textViewSubtitle2.setText(dateStart + " - " + dateEnd);
        else
            textViewSubtitle2.setText(dateStart);

        if (!TextUtils.isEmpty(mSubevent.getAddress())) {
            TextView textViewSubtitle3 = (TextView) rootView.findViewById(R.id.textViewSubtitle3);
            textViewSubtitle3.setVisibility(View.VISIBLE);
            textViewSubtitle3.setText(mSubevent.getAddress());
        }

        ImageView imageViewLogo = (ImageView) rootView.findViewById(R.id.imageViewLogo);
        imageViewLogo.setVisibility(View.GONE);

        TextView textViewSubtitle = (TextView) rootView.findViewById(R.id.textViewSubtitle);
        textViewSubtitle.setVisibility(View.GONE);
    }

    /**
     * Configura a imagem de topo.
     */
    private void configImage() {
        // The top image view is looked up inside the information layout, so
        // mLinearLayoutInformation must already be set.
        ImageView imageViewTop = (ImageView) mLinearLayoutInformation.findViewById(R.id.imageViewTop);
        final List<String> subeventImages = mSubevent.getAttachment().getImage();

        // Only the first image is displayed and zoomed; an empty list hides the view.
        if (!subeventImages.isEmpty()) {
            // Options are built on each call, with the same caching and placeholders as the list
            // cell.
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(Placeholder.emptyThumbnailImage())
                    .showImageOnFail(Placeholder.emptyThumbnailImage())
                    .showImageOnLoading(Placeholder.loadingThumbnailImage())
                    .cacheInMemory(true).cacheOnDisk(true).build();

            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(subeventImages.get(0), imageViewTop, displayImageOptions);

            imageViewTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the zoom fragment with the same first-image URL, captured as a final
                    // local for the listener.
                    getBaseActivity().switchContent(ZoomImageViewFragment.newInstance(subeventImages.get(0)));
                }
            });
        } else {
            imageViewTop.setVisibility(View.GONE);
        }
    }

    /**
     * Duplicate of the list adapter's endsOnLaterDay: times are in seconds, truncated in the
     * subevent's timezone, and the result is true when the end falls on a later day than the start.
     */
    private boolean endsOnLaterDay(long startTimeStamp, long endTimeStamp, String timezoneId) {

        // Falls back to the device default zone for a null or empty id. Example: 20:00 on one day
        // to 02:00 the next truncate to midnights 24 hours apart, giving true; 08:00 to 20:00 on
        // one day give difference 0 and false.
        TimeZone timeZone = TextUtils.isEmpty(timezoneId) ? TimeZone.getDefault() : TimeZone.getTimeZone(timezoneId);
        Calendar calendarStart = Calendar.getInstance(timeZone);
        calendarStart.setTimeInMillis(startTimeStamp * 1000);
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

        long timeDifference = calendarEnd.getTimeInMillis() - calendarStart.getTimeInMillis();
        return (timeDifference > 0);
    }

    /**
     * Returns the screen name built in onCreate, e.g. "Subevent Detail - " followed by the
     * subevent name.
     */
    @Override
    protected String getPageName() {
        return mScreenName;
    }
}
