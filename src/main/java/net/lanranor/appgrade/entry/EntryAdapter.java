/*
 * Turns a list of feed entries into list rows, showing a recommendation card in place of the entry
 * at fixed intervals. getView first decides whether a position is a recommendation slot, then
 * either reuses the recycled row or inflates a new layout chosen by entry type and premium flag,
 * keeping a holder in the view tag. Entry holders fill in the text, image, like and comment
 * counts, author, platform icon and poll button. Like clicks change the Entry in place, save the
 * action, write the new count to the database and record the id in a public list. All rows share
 * one click-throttle timestamp and one icon cache.
 */
package net.lanranor.appgrade.entry;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Entry;
import net.lanranor.model.OnGoing;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.Device;
import net.lanranor.util.DialogUtils;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

/**
 * Row adapter whose data lists are replaced only through updateData; positions index mEntries
 * directly, and mRecommendations is keyed by the same positions.
 */
public class EntryAdapter extends BaseAdapter {

    // --- Constants
    private static final int MAX_TEXT_LENGTH = 200;

    // --- Fields
    private boolean isLimited = false;
    /**
     * Time of the last accepted like click from SystemClock.elapsedRealtime(); it is shared by
     * every like button, so the one-second throttle applies across rows.
     */
    private long mLastClickTime = 0;
    /**
     * Caches the detail-icon resource id for each recommendation type, so
     * ResourceManager.getDetailIcon is looked up once per type.
     */
    private HashMap<String, Integer> mDrawableIcon = new HashMap<String, Integer>();
    /**
     * Receives the id of each entry whose like is toggled here; this adapter only appends to it
     * and never removes an id, so a repeated toggle adds the same id again.
     */
    public List<Long> mIdIgnoreUpdateBroadcastList = new ArrayList<Long>();
    private final BaseActivity mBaseActivity;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private SimpleDateFormat mDayFormatter;
    private SimpleDateFormat mHourFormatter;
    private List<Entry> mEntries;
    private HashMap<Integer, Entity> mRecommendations;
    private String mEntryType;

    // --- Resources
    private final int mListSectionColor;
    private final int mDisabledColor;
    private final DisplayImageOptions optionLoadingPhotoImage;
    private final DisplayImageOptions optionLoadingThumbnailImage;
    private final SimpleDateFormat mDateFormat;
    private final boolean mFlagEntryInteractionEnable;
    private final boolean mEventLoginDisable;
    private final String mStringLoginRequiredTitle;
    private final String mStringLoginRequiredDescription;
    private final String mStringLoginTitle;
    private final String mStringCancel;
    private final int mEntryRecommendationInterval;
    private final String mEntryRecommendationTitle;
    private final String mEntryRecommendationAll;

    /**
     * Every resource and flag is read once here rather than on each bind; the recommendation
     * interval string must parse as an integer or Integer.parseInt throws during construction.
     */
    public EntryAdapter(Context context, BaseActivity baseActivity, List<Entry> entries, HashMap<Integer, Entity> recommendations, String entryType) {
        mContext = context;
        mBaseActivity = baseActivity;
        mEntryType = entryType;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDayFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());
        mHourFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());
        mEntries = entries;
        mRecommendations = recommendations;

        // --- Resources
        mListSectionColor = AppgradeApplication.listSectionColor;
        mDisabledColor = AppgradeApplication.disabledColor;
        // Person avatars use the person loading and empty placeholders, and post thumbnails use
        // the thumbnail ones; both cache in memory and on disk so recycled rows reload quickly.
        optionLoadingPhotoImage = new DisplayImageOptions.Builder().showImageOnLoading(Placeholder.loadingPersonImage()).showImageOnFail(Placeholder.emptyPersonImage()).showImageForEmptyUri(Placeholder.emptyPersonImage()).cacheInMemory(true).cacheOnDisk(true).build();
        optionLoadingThumbnailImage = new DisplayImageOptions.Builder().showImageForEmptyUri(Placeholder.emptyThumbnailImage()).showImageOnFail(Placeholder.emptyThumbnailImage()).showImageOnLoading(Placeholder.loadingThumbnailImage()).cacheInMemory(true).cacheOnDisk(true).build();
        mDateFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_complete), Locale.getDefault());
        // These two flags, with the entry type, decide in setBookmarkCount whether the like and
        // comment actions are shown at all.
        mFlagEntryInteractionEnable = ResourceManager.getFlag("entry_interaction_enable");
        mEventLoginDisable = ResourceManager.getFlag("event_login_disable");
        mStringLoginRequiredTitle = ResourceManager.getString(R.string.login_required_title);
        mStringLoginRequiredDescription = ResourceManager.getString(R.string.login_required_description);
        mStringLoginTitle = ResourceManager.getString(R.string.login_access_title);
        mStringCancel = ResourceManager.getString(R.string.cancel);
        // Sets how often a recommendation replaces an entry; isRecommendation divides by it, so it
        // must be positive.
        mEntryRecommendationInterval = Integer.parseInt(ResourceManager.getString(R.string.entry_recommendation_interval));
        mEntryRecommendationTitle = ResourceManager.getString(R.string.entry_recommendation_title);
        mEntryRecommendationAll = ResourceManager.getString(R.string.entry_recommendation_all);
    }

    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public Entry getItem(int i) {
        return mEntries.get(i);
    }

    @Override
    public long getItemId(int position) {
        // A null entry at this position gives id 0 instead of throwing.
        Entry entry = (Entry) mEntries.get(position);
        return entry == null ? 0 : mEntries.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recommendation slots are counted inside getCount, so at such a position the entry with
        // the same index is not bound.
        return isRecommendation(position) ? createRecommendationCard(position, convertView, parent) : createEntryCard(position, convertView, parent);
    }

    private View createEntryCard(int position, View convertView, ViewGroup parent) {
        int layoutResId;
        EntryViewHolder vh;
        Entry entry = mEntries.get(position);
        String type = entry.getType();
        int premium = entry.getPremium();
        // Inflates again when there is no recycled row, when its holder was made for another type,
        // or when a non-recommendation holder has a different premium value; for example, a
        // recycled news row with premium 0 shown for a news entry with premium 1 is replaced by a
        // premium layout. A recycled recommendation row always fails the type test, because no
        // entry type is "recommendation".
        if (convertView == null || !((ViewHolder) convertView.getTag()).mType.equals(type) || !isRecommendationCard(convertView) && ((ViewHolder) convertView.getTag()).mPremium != premium) {
            layoutResId = getCardLayout(type, premium);
            convertView = mLayoutInflater.inflate(layoutResId, parent, false);
            vh = new EntryViewHolder(convertView, type, premium);
            convertView.setTag(vh);
        } else {
            vh = (EntryViewHolder) convertView.getTag();
        }
        vh.bindViewHolder(entry);
        return convertView;
    }

    private int getCardLayout(String type, int premium) {
        int layoutResId;
        switch (type) {
            case "push":
            case "facebook":
            case "instagram":
            case "twitter":
            case "news":
            case "rss":
            case "short_post":
            case "poll":
                // Any non-zero premium value selects the premium layout, not just 1.
                layoutResId = premium == 0 ? R.layout.cell_feed_normal : R.layout.cell_feed_premium;
                break;
            case "person_post":
                layoutResId = R.layout.cell_feed_person_post;
                break;
            case "featured":
                layoutResId = R.layout.cell_feed_premium;
                break;
            // Unknown types still get a layout here, but EntryViewHolder.bindViewHolder hides
            // their card view.
            default:
                layoutResId = R.layout.cell_feed_normal;
        }
        return layoutResId;
    }

    private View createRecommendationCard(int position, View convertView, ViewGroup parent) {
        RecommendationViewHolder vh;
        // Any recycled row that is not tagged as a recommendation is thrown away, because its
        // holder type cannot be cast to RecommendationViewHolder.
        if (convertView == null || !isRecommendationCard(convertView)) {
            convertView = mLayoutInflater.inflate(R.layout.cell_feed_recommendation, parent, false);
            vh = new RecommendationViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (RecommendationViewHolder) convertView.getTag();
        }
        // The map is looked up by list position, so its keys must be the positions that
        // isRecommendation accepts, not the recommendation's sequence number.
        vh.bindViewHolder(mRecommendations.get(position));
        return convertView;
    }

    private boolean isRecommendationCard(View convertView) {
        return ((ViewHolder) convertView.getTag()).mType.equals("recommendation");
    }

    private boolean isRecommendation(int position) {
        // A position qualifies when it is not the first row, is a multiple of the interval, and
        // its slot number does not exceed the number of recommendations. With interval 5 and two
        // recommendations, positions 5 and 10 qualify (5/5 = 1 and 10/5 = 2, both at most 2),
        // while position 15 gives 3 and shows an entry.
        return position != 0 && position % mEntryRecommendationInterval == 0 && position / mEntryRecommendationInterval <= mRecommendations.size();
    }

    /**
     * Updates counts only when both the id and the event slug of the entry at this position match,
     * and returns whether it did. It does not call notifyDataSetChanged, so rows on screen keep
     * their old numbers until they are bound again.
     */
    public boolean updateCount(int position, String eventSlug, long entityId, int likeCount, int commentCount) {
        boolean result = false;
        Entry entry = mEntries.get(position);
        if (entry.getId() == entityId && entry.getEventSlug().equals(eventSlug)) {
            entry.setLikes(likeCount);
            entry.setComments(commentCount);
            result = true;
        }
        return result;
    }

    /**
     * Both collections are replaced before the notify, so the redraw sees a consistent pair of
     * entry list and recommendation map.
     */
    public void updateData(List<Entry> entries, HashMap<Integer, Entity> recommendations) {
        mRecommendations = recommendations;
        mEntries = entries;
        notifyDataSetChanged();
    }

    /**
     * Stores the type and premium value a row was inflated for; createEntryCard compares them with
     * the next item to decide whether the row can be reused.
     */
    private class ViewHolder {
        public String mType;
        public int mPremium;
    }

    private class RecommendationViewHolder extends ViewHolder {
        public TextView textViewTitle;
        public TextView textViewEntityTitle;
        public ColoredTextView textViewLink;
        public ImageView imageViewCircleImage;
        public ImageView imageViewSquareImage;
        public TextView textViewEntitySubtitle;

        public RecommendationViewHolder(View convertView) {
            // This marker is what isRecommendationCard checks, so recommendation rows are never
            // reused for entries.
            mType = "recommendation";
            mPremium = 0;
            textViewTitle = (TextView) convertView.findViewById(R.id.recommendation_title);
            textViewEntityTitle = (TextView) convertView.findViewById(R.id.recommendation_entity_title);
            textViewEntitySubtitle = (TextView) convertView.findViewById(R.id.recommendation_entity_subtitle);
            textViewLink = (ColoredTextView) convertView.findViewById(R.id.recommendation_link_list);
            imageViewCircleImage = (ImageView) convertView.findViewById(R.id.recommendation_image_person);
            imageViewSquareImage = (ImageView) convertView.findViewById(R.id.recommendation_image);
        }

        public void bindViewHolder(Entity entity) {
            // Sent on every bind, so scrolling a recommendation back into view reports it again.
            Analytics.sendRecommendation(mEntryType, "Viewed " + entity.getType(), entity.getName());

            // --- Title
            textViewTitle.setText(mEntryRecommendationTitle);

            // --- Image
            if (!TextUtils.isEmpty(entity.getPhoto())) {
                // Persons use the circular view with centre crop and other entities the square
                // view with fit centre; only one of the two is visible at a time, and with no
                // photo both are hidden.
                if (entity.getEntity().equals("person")) {
                    imageViewCircleImage.setVisibility(View.VISIBLE);
                    imageViewSquareImage.setVisibility(View.GONE);
                    imageViewCircleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoader.getInstance().displayImage(entity.getPhoto(), imageViewCircleImage, optionLoadingThumbnailImage);
                } else {
                    imageViewCircleImage.setVisibility(View.GONE);
                    imageViewSquareImage.setVisibility(View.VISIBLE);
                    imageViewSquareImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ImageLoader.getInstance().displayImage(entity.getPhoto(), imageViewSquareImage, optionLoadingThumbnailImage);
                }
            } else {
                imageViewCircleImage.setVisibility(View.GONE);
                imageViewSquareImage.setVisibility(View.GONE);
            }

            // --- Name
            if (entity.getEntity().equals("ongoing")) {
                textViewEntityTitle.setText(setOnGoingDate(entity));
                textViewEntitySubtitle.setText(entity.getName());
                textViewEntitySubtitle.setVisibility(View.VISIBLE);
                textViewEntityTitle.setAlpha(0.7F);
                textViewEntitySubtitle.setAlpha(1);
            } else if (entity.getEntity().equals("person")) {
                String companyName = ((Person) entity).getCompanyName();
                textViewEntityTitle.setText(entity.getName());
                textViewEntitySubtitle.setText(companyName);
                textViewEntitySubtitle.setVisibility(View.VISIBLE);
                textViewEntityTitle.setAlpha(1);
                textViewEntitySubtitle.setAlpha(0.7F);
            } else {
                textViewEntityTitle.setText(entity.getName());
                textViewEntitySubtitle.setVisibility(View.GONE);
                textViewEntityTitle.setAlpha(1);
                textViewEntitySubtitle.setAlpha(0.7F);
            }

            // --- Icon
            Integer icon = mDrawableIcon.get(entity.getType());
            // On a cache miss the id is fetched and stored under the type, including whatever
            // value ResourceManager returns for an unknown type.
            if (icon == null) {
                icon = ResourceManager.getDetailIcon(entity.getType());
                mDrawableIcon.put(entity.getType(), icon);
            }
            textViewLink.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            textViewLink.setText(mEntryRecommendationAll);
            textViewLink.setOnClickListener(new RecommendationClickListener(entity.getEntity(), entity.getType()));
        }

        /**
         * Builds "start day - start hour, the attraction_hour word, end hour"; only the start
         * date's day is shown, so the end date contributes just its time.
         */
        private String setOnGoingDate(Entity entity) {
            String fromHour = mHourFormatter.format(((OnGoing) entity).getStartDate());
            String tillHour = mHourFormatter.format(((OnGoing) entity).getEndDate());
            String fromDate = mDayFormatter.format(((OnGoing) entity).getStartDate());
            String tillDate = fromHour + " " + ResourceManager.getString(R.string.attraction_hour) + " " + tillHour;
            return fromDate + " - " + tillDate;
        }

        /**
         * Captures the entity kind and type at bind time, so the click opens the list for the item
         * that was shown when this listener was set.
         */
        private class RecommendationClickListener implements View.OnClickListener {
            String mEntity;
            String mType;
            public RecommendationClickListener(String entity, String type) {
                mEntity = entity;
                mType = type;
            }

            @Override
            public void onClick(View v) {
                NavigationManager.open(mBaseActivity, mEntity, mType);
                Analytics.sendRecommendation(mEntryType, "Clicked list", mType);
            }
        }
    }

    /**
     * Holds the views of every entry layout; a view missing from a layout is null, which is why
     * most setters check for null first.
     */
    private class EntryViewHolder extends ViewHolder {
        public View cardView;
        public TextView textViewName;
        public TextView textViewInfo;
        public TextView textViewDate;
        public ImageView imageView;
        public ImageView gradientView;
        // --- Person details
        public TextView textViewPerson;
        public ImageView personImage;
        // --- Like / Comment
        public ColoredTextView textViewLikeCount;
        public ColoredTextView textViewPollButtonAnswer;
        public ColoredImageView imageViewLike;
        public TextView textViewCommentCount;
        public ImageView imageViewComment;
        public LinearLayout likeAndCommentLayout;
        public LinearLayout textBox;
        public LinearLayout actionsLayout;
        private final LinearLayout textContentLayout;
        // --- Platform indicator
        public ImageView icon;

        /**
         * The type and premium value are stored so later rows can tell whether this inflated
         * layout fits them.
         */
        public EntryViewHolder(View convertView, String type, int premium) {
            mType = type;
            mPremium = premium;
            textViewName = (TextView) convertView.findViewById(R.id.text1);
            textViewInfo = (TextView) convertView.findViewById(R.id.text2);
            textViewDate = (TextView) convertView.findViewById(R.id.date);
            likeAndCommentLayout = (LinearLayout) convertView.findViewById(R.id.like_and_comment_layout);
            textBox = (LinearLayout) convertView.findViewById(R.id.textBox);
            imageView = (ImageView) convertView.findViewById(R.id.imageView);
            gradientView = (ImageView) convertView.findViewById(R.id.gradientView);
            textViewPerson = (TextView) convertView.findViewById(R.id.personName);
            textViewLikeCount = (ColoredTextView) convertView.findViewById(R.id.like_count);
            textViewPollButtonAnswer = (ColoredTextView) convertView.findViewById(R.id.poll_answer_button);
            imageViewLike = (ColoredImageView) convertView.findViewById(R.id.like_button);
            textViewCommentCount = (TextView) convertView.findViewById(R.id.comment_count);
            imageViewComment = (ImageView) convertView.findViewById(R.id.comment_button);
            personImage = (ImageView) convertView.findViewById(R.id.person_image);
            icon = (ImageView) convertView.findViewById(R.id.icon);
            actionsLayout = (LinearLayout) convertView.findViewById(R.id.actionsLayout);
            textContentLayout = (LinearLayout) convertView.findViewById(R.id.text_content);
            cardView = convertView.findViewById(R.id.card_view);
        }

        public void bindViewHolder(Entry entry) {
            // The setters run in a fixed order: setPollAnswerButton runs after setBookmarkCount,
            // so for a poll the actions layout hidden there is shown again, holding only the
            // answer button.
            switch (entry.getType()) {
                case "person_post":
                case "featured":
                case "push":
                case "facebook":
                case "instagram":
                case "twitter":
                case "news":
                case "rss":
                case "short_post":
                case "poll":
                    cardView.setVisibility(View.VISIBLE);
                    setContent(entry);
                    setImage(entry);
                    setBookmarkCount(entry);
                    setPersonInfo(entry);
                    setIcon(entry);
                    setModifiers(entry);
                    setPollAnswerButton(entry);
                    break;
                default:
                    cardView.setVisibility(View.GONE);
            }
        }

        /**
         * For a poll, the like and comment block is hidden while its parent actions layout stays
         * visible, so only the answer button shows.
         */
        private void setPollAnswerButton(Entry entry) {
            if (entry.getType().equals("poll")) {
                actionsLayout.setVisibility(View.VISIBLE);
                likeAndCommentLayout.setVisibility(View.GONE);
                textViewPollButtonAnswer.setVisibility(View.VISIBLE);
                textViewPollButtonAnswer.setText(ResourceManager.getString(R.string.entry_poll_button_answer));
            } else {
                textViewPollButtonAnswer.setVisibility(View.GONE);
            }
        }

        /**
         * With no image URL the image view is hidden; for person posts the gradient and author
         * text colour switch between the section colour on a plain background and white over the
         * image.
         */
        private void setImage(Entry entry) {
            if (TextUtils.isEmpty(entry.getImage())) {
                // --- Changing person's text color when no image
                if (entry.getType().equals("person_post")) {
                    gradientView.setVisibility(View.GONE);
                    textViewPerson.setTextColor(mListSectionColor);
                }
                imageView.setVisibility(View.GONE);
            } else {

                // --- Changing person's text color when image
                if (entry.getType().equals("person_post")) {
                    gradientView.setVisibility(View.VISIBLE);
                    textViewPerson.setTextColor(mContext.getResources().getColor(android.R.color.white));
                }

                // --- Square image for premium cards (except short posts) and person posts
                if (!entry.getType().equals("short_post") && mPremium == 1 || entry.getType().equals("person_post")) {
                    // The condition groups as (not short_post and premium 1) or person_post, so
                    // every person post gets a square image, whatever its premium value.
                    setSquarePostImage();
                }
                imageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(entry.getImage(), imageView, optionLoadingThumbnailImage);
            }
        }

        private void setSquarePostImage() {
            int height = Device.getWindowWidth();
            // The height equals the window width minus twice the horizontal padding, which makes
            // the image square within the padded card; with a 1080-pixel window and 16-pixel
            // padding the height is 1080 - 32 = 1048.
            imageView.getLayoutParams().height = height - (int) mContext.getResources().getDimension(R.dimen.home_paddingHorizontal) * 2;
            imageView.requestLayout();
        }

        private void setModifiers(Entry entry) {
            switch (entry.getType()) {
                case "featured":
                case "news":
                case "rss":
                case "poll":
                    textViewName.setTextColor(mListSectionColor);
                    break;
            }
        }

        private void setIcon(Entry entry) {
            switch (entry.getType()) {
                case "twitter":
                case "facebook":
                case "instagram":
                    // The drawable name is "icon_" plus the type, for example "icon_twitter", and
                    // it is tinted with the disabled colour using SRC_ATOP so only its opaque
                    // pixels are recoloured.
                    Drawable drawableIcon = mContext.getResources().getDrawable(ResourceManager.getDrawableIdByName("icon_" + entry.getType()));
                    drawableIcon.setColorFilter(new PorterDuffColorFilter(mDisabledColor, PorterDuff.Mode.SRC_ATOP));
                    icon.setImageDrawable(drawableIcon);
                    icon.setVisibility(View.VISIBLE);
                    break;
                default:
                    if (icon != null) {
                        icon.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        private void setPersonInfo(Entry entry) {
            // An author id of 0 means there is no author, so the name, photo and click handler are
            // left as they are.
            if (entry.getType().equals("person_post") && entry.getFromPerson() != 0) {
                Person participant = entry.getPerson();
                textViewPerson.setText(participant.getName());
                ImageLoader.getInstance().displayImage(participant.getPhoto(), personImage, optionLoadingPhotoImage);
                personImage.setOnClickListener(new PersonClickListener(entry.getFromPerson()));
            }
        }

        private void setBookmarkCount(Entry entry) {
            // The actions are hidden when login is disabled, when entry interaction is turned off,
            // or for short posts and polls.
            if (mEventLoginDisable || !mFlagEntryInteractionEnable || entry.getType().equals("short_post") || entry.getType().equals("poll")) {
                if (actionsLayout != null) {
                    actionsLayout.setVisibility(View.GONE);
                }
            } else {
                if (textViewLikeCount != null) {
                    textViewLikeCount.setText(String.valueOf(entry.getLikes()));
                    // The icon state comes from the entry's "like" bookmark, not from the count.
                    int visualLike = isLiked(entry) ? R.drawable.icon_like_on : R.drawable.icon_like_off;
                    imageViewLike.setImageResource(visualLike);
                    // A new listener is made on each bind, holding this entry and this count view,
                    // so a recycled row never acts on the entry it showed before.
                    imageViewLike.setOnClickListener(new LikeClickListener(entry, textViewLikeCount));
                }
                if (textViewCommentCount != null) {
                    textViewCommentCount.setText(String.valueOf(entry.getComments()));
                    BitmapUtils.applyColor(imageViewComment, mDisabledColor);
                }
            }
        }

        private void setContent(Entry entry) {
            if (textViewName != null) {
                if (TextUtils.isEmpty(entry.getName())) {
                    textViewName.setVisibility(View.GONE);
                } else {
                    String type = entry.getType();
                    if (type.equals("news") || type.equals("rss") || type.equals("featured")) {
                        textViewName.setSingleLine(false);
                    } else {
                        textViewName.setSingleLine(true);
                    }
                    textViewName.setVisibility(View.VISIBLE);
                    textViewName.setText(entry.getName());
                }
            }
            if (textViewInfo != null) {
                if (TextUtils.isEmpty(entry.getInfo())) {
                    textViewInfo.setVisibility(View.GONE);
                } else {
                    String text = entry.getInfo();
                    // When limiting is on, the text is cut to the first 200 characters with no
                    // ellipsis added.
                    if (isLimited && text.length() > MAX_TEXT_LENGTH) {
                        text = text.substring(0, MAX_TEXT_LENGTH);
                    }
                    textViewInfo.setVisibility(View.VISIBLE);
                    textViewInfo.setText(text);
                }
            }
            if (textViewDate != null) {
                if (entry.getType().equals("short_post")) {
                    textViewDate.setVisibility(View.GONE);
                    textContentLayout.setVisibility(View.GONE);
                } else if (entry.getPubDate() == 0 || entry.getType().equals("poll")) {
                    // An entry whose publication date is 0, or any poll, keeps its text block but
                    // shows no date.
                    textContentLayout.setVisibility(View.VISIBLE);
                    textViewDate.setVisibility(View.GONE);
                } else {
                    textContentLayout.setVisibility(View.VISIBLE);
                    // The publication date is treated as seconds and multiplied by 1000 to get the
                    // milliseconds that SimpleDateFormat expects; a value of 1,000 becomes
                    // 1,000,000 ms.
                    String startTime = mDateFormat.format(entry.getPubDate() * 1000);
                    textViewDate.setVisibility(View.VISIBLE);
                    textViewDate.setText(startTime);
                }
            }
        }

        /**
         * An entry counts as liked only when its bookmark map has a "like" entry whose active
         * value is 1; a missing bookmark means not liked.
         */
        private boolean isLiked(Entity entity) {
            Bookmark bookmark = entity.getBookmarks().get("like");
            return bookmark != null && bookmark.getActive() == 1;
        }

        private class PersonClickListener implements View.OnClickListener {
            private final long mParticipantId;

            public PersonClickListener(Long id) {
                mParticipantId = id;
            }

            @Override
            public void onClick(View view) {
                NavigationManager.open(mBaseActivity, "person", mParticipantId);
            }
        }

        /*
         * Like OnClickListener
         */
        private class LikeClickListener implements View.OnClickListener {
            private final Entry mEntry;
            private ColoredTextView mTextViewLikeCount;

            public LikeClickListener(Entry entry, TextView textViewLikeCount) {
                mEntry = entry;
                mTextViewLikeCount = (ColoredTextView) textViewLikeCount;
            }

            @Override
            public void onClick(View view) {
                // Clicks less than 1000 ms after the last accepted one are ignored. For example, a
                // click at 5000 ms followed by one at 5600 ms gives 600, so the second click is
                // dropped; the timestamp updates before the login check, so a click that only
                // opens the login dialog also starts the wait.
                if ((SystemClock.elapsedRealtime() - mLastClickTime) >= 1000) {
                    mLastClickTime = SystemClock.elapsedRealtime();
                    if (User.isLoggedIn()) {
                        setLike((ColoredImageView) view, mTextViewLikeCount, mEntry);
                    } else {
                        DialogUtils.showLoginDialog(mBaseActivity);
                    }
                }
            }

            private void setLike(ColoredImageView likeButton, ColoredTextView likeText, Entry entry) {
                // The new state is the opposite of the current bookmark state, and it is sent as 1
                // to like or 0 to unlike.
                boolean liked = !isLiked(entry);
                int value = liked ? 1 : 0;

                // --- Manual set update count
                mIdIgnoreUpdateBroadcastList.add(entry.getId());

                // --- API call
                BookmarkManager.saveActionAsync(entry, "like", value);
                // The count is changed locally rather than reloaded; an unlike at 0 leaves it at
                // 0, so the count never becomes negative.
                Analytics.sendLikeEvent(entry.getName(), entry.getType(), liked);

                // --- Update entry & bookmarks
                if (liked) {
                    entry.setLikes(entry.getLikes() + 1);
                } else {
                    if (entry.getLikes() > 0) {
                        entry.setLikes(entry.getLikes() - 1);
                    }
                }

                // The new count is written to the database before the label is refreshed, so the
                // database and the label show the same number.
                AppgradeDatabase.getInstance().updateBookmarkCount("like", entry);
                likeText.setText(String.valueOf(entry.getLikes()));

                // The icon is read again from the entry's bookmarks rather than from liked, so it
                // shows whatever state the bookmark holds after the calls above.
                int visualLike = isLiked(entry) ? R.drawable.icon_like_on : R.drawable.icon_like_off;
                likeButton.setImageResource(visualLike);
            }
        }
    }
}
