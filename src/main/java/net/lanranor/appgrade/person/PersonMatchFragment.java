/*
 * Shows recommended participants as a stack of swipeable cards and records each swipe as a
 * "recommendation" bookmark action. onCreateView restores the filter fields and queries the
 * database for participants, using a WHERE fragment built by configureQuery. It turns the cursor
 * into a list of Person objects and hands that list to SwipeDeckAdapter, which fills one card per
 * person. Swipes and the skip and like buttons call showEmptyView once the last card is gone. The
 * content is a FrameLayout holding both the empty view and the card layout, and their visibility
 * decides which one shows.
 */
package net.lanranor.appgrade.person;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daprlabs.cardstack.SwipeDeck;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Person;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.SubtypeGetter;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.PersonCircleImageView;

public class PersonMatchFragment extends ContentFragment {

    /**
     * Shared by reference with SwipeDeckAdapter.data, so swipe positions index the same persons
     * the cards show.
     */
    private List<Person> mPersonArrayList;
    private DisplayImageOptions mImageOptions;
    private View mEmptyView;
    private SwipeDeck mSwipeDeck;
    private View mPersonCard;
    /**
     * Zero means no subtype filter; any other value is expanded into an IN list by
     * separatesInNumbers.
     */
    private int mFilterSubtypes = 0;
    private boolean mIsRecommendation = false;
    private String mCategoryIds;
    /**
     * When non-empty, restricts the query to these ids through configurePersonIds.
     */
    private long[] mPersonIds;
    protected String mListEntity;
    protected String mListType;
    protected boolean mIsFavorite = false;
    protected String mSearch = "";

    public static PersonMatchFragment newInstance() {
        PersonMatchFragment fragment = new PersonMatchFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retrieve parameters
        if (savedInstanceState != null) {
            // Each value falls back to the field's current value when its key is absent from the
            // saved bundle.
            mCategoryIds = savedInstanceState.getString("mCategoryIds", mCategoryIds);
            mIsFavorite = savedInstanceState.getBoolean("mIsFavorite", mIsFavorite);
            mIsRecommendation = savedInstanceState.getBoolean("mIsRecommendation", mIsRecommendation);
            mFilterSubtypes = savedInstanceState.getInt("mFilterSubtypes", mFilterSubtypes);
        }

        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.tab_recommendation));

        mEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_layout, null);
        mPersonCard = inflater.inflate(R.layout.fragment_match_person, container, false);

        mSwipeDeck = (SwipeDeck) mPersonCard.findViewById(R.id.swipe_deck);
        // Must come after both inflations, because getParticipantsRecommended toggles the
        // visibility of mEmptyView and mPersonCard and also builds mImageOptions before any card
        // is bound.
        mPersonArrayList = getPersonListFromCursor(getParticipantsRecommended());
        final SwipeDeckAdapter adapter = new SwipeDeckAdapter(mPersonArrayList, getBaseActivity().getBaseContext());
        mSwipeDeck.setAdapter(adapter);

        mSwipeDeck.setEventCallback(new SwipeDeck.SwipeEventCallback() {
            @Override
            public void cardSwipedLeft(int position) {
                // Reloads the person by id for the current event and passes 0L and 0 for a left
                // swipe; the right-swipe handler differs only in passing 1L and 1.
                BookmarkManager.saveActionAsync(Person.retrieveData(mPersonArrayList.get(position).getId(), AppgradeApplication.getCurrentEventSlug()), "recommendation", "", 0L, 0);
                // Positions count from zero, so with three persons, swiping position 2 removes the
                // last card and shows the empty state.
                if (position == adapter.data.size() - 1) showEmptyView();
            }

            @Override
            public void cardSwipedRight(int position) {
                BookmarkManager.saveActionAsync(Person.retrieveData(mPersonArrayList.get(position).getId(), AppgradeApplication.getCurrentEventSlug()), "recommendation", "", 1L, 1);
                if (position == adapter.data.size() - 1) showEmptyView();
            }

            @Override
            public void cardsDepleted() {

            }

            @Override
            public void cardActionDown() {

            }

            @Override
            public void cardActionUp() {

            }
        });

        // The empty view is added first, so the card layout sits above it; showEmptyView and
        // hideEmptyView keep exactly one of them visible.
        FrameLayout contentLayout = new FrameLayout(getActivity());
        contentLayout.addView(mEmptyView);
        contentLayout.addView(mPersonCard);
        return contentLayout;
    }

    /**
     * Sets the title and description text each time it runs, then hides the card layout.
     */
    protected void showEmptyView() {
        String mEmptyTitleText = ResourceManager.getString(R.string.recommendation_empty_title);
        String mEmptyDescriptionText = ResourceManager.getString(R.string.recommendation_empty_description);
        mEmptyView.setVisibility(View.VISIBLE);
        mPersonCard.setVisibility(View.GONE);
        ((ColoredTextView) mEmptyView.findViewById(R.id.empty_title)).setText(mEmptyTitleText);
        ((TextView) mEmptyView.findViewById(R.id.empty_description)).setText(mEmptyDescriptionText);
    }

    protected void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
        mPersonCard.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the person list to SwipeDeck cards; as an inner class, it can reach the activity,
     * mSwipeDeck, mImageOptions and showEmptyView.
     */
    public class SwipeDeckAdapter extends BaseAdapter {
        private List<Person> data;
        private Context context;

        public SwipeDeckAdapter(List<Person> data, Context context) {
            this.data = data;
            this.context = context;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the position itself, not the person id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            if (v == null) {
                // Inflated only when SwipeDeck supplies no view to reuse; a reused view is rebound
                // by showCardInfo.
                v = getActivity().getLayoutInflater().inflate(R.layout.card_match_recommendation, parent, false);
            }


            showCardInfo(v, data, position);

            return v;
        }



        /**
         * Fills one card from dataPerson.get(position) with the name, job title, about text,
         * interests and photo, plus two buttons that swipe the top card.
         */
        private void showCardInfo(View view, List<Person> dataPerson, int position) {



            TextView mCardTitleName = (TextView) view.findViewById(R.id.header_title_text_view);
            TextView mCardJobTitle = (TextView) view.findViewById(R.id.header_description_text_view);
            TextView mCardInterestsTitle = (TextView) view.findViewById(R.id.interest_card_title);
            TextView mCardInterestsDescription = (TextView) view.findViewById(R.id.interest_card_description);
            TextView mCardAboutTitle = (TextView) view.findViewById(R.id.about_card_title);
            TextView mCardAboutDescription = (TextView) view.findViewById(R.id.about_card_description);
            PersonCircleImageView mCardPersonImageView = (PersonCircleImageView) view.findViewById(R.id.drawer_header_person_picture);

            //Layout's strings
            mCardAboutTitle.setText(ResourceManager.getString(R.string.participant_about));
            mCardInterestsTitle.setText(ResourceManager.getString(R.string.participant_interests));

            mCardTitleName.setText(dataPerson.get(position).getName());

            final ColoredTextView jumpButton = (ColoredTextView) view.findViewById(R.id.button_jump);

            jumpButton.setText(ResourceManager.getString(R.string.recommendation_card_skip));
            jumpButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Animates the top card off to the left, passing 500 to SwipeDeck; if this
                    // card is the last in the list, the empty view is shown straight away.
                    mSwipeDeck.swipeTopCardLeft(500);
                    if (position == dataPerson.size() - 1) showEmptyView();
                }
            });
            final ColoredTextView likeButton = (ColoredTextView) view.findViewById(R.id.button_like);
            likeButton.setText(ResourceManager.getString(R.string.recommendation_card_like));
            likeButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    mSwipeDeck.swipeTopCardRight(500);
                    if (position == dataPerson.size() -1) showEmptyView();
                }
            });


            // Only an exactly empty job title hides the line; any other value is shown and the
            // view is made visible again, since the card may have been reused.
            if (dataPerson.get(position).getJobTitle().equals("")) {
                mCardJobTitle.setVisibility(View.GONE);
            } else {
                mCardJobTitle.setVisibility(View.VISIBLE);
                mCardJobTitle.setText(dataPerson.get(position).getJobTitle());

            }

            // An empty info string hides both the about heading and its text.
            if(dataPerson.get(position).getInfo().equals("")){
                mCardAboutTitle.setVisibility(View.GONE);
                mCardAboutDescription.setVisibility(View.GONE);
            } else {
                mCardAboutTitle.setVisibility(View.VISIBLE);
                mCardAboutDescription.setVisibility(View.VISIBLE);
                mCardAboutDescription.setText(dataPerson.get(position).getInfo());
            }

            // getInterests runs a database query, and the else branch calls it again for the same
            // person to set the text.
            if(getInterests(dataPerson.get(position)).equals("")){
                mCardInterestsTitle.setVisibility(View.GONE);
                mCardInterestsDescription.setVisibility(View.GONE);
            } else {
                mCardInterestsDescription.setText(getInterests(dataPerson.get(position)));
            }

            // mImageOptions was built in getParticipantsRecommended when the query returned rows,
            // with placeholders for loading, empty and failed images.
            ImageLoader.getInstance().displayImage(dataPerson.get(position).getPhoto(), mCardPersonImageView, mImageOptions);

        }

        /**
         * Joins the name column of the person's category rows with ", ": rows "Design" and "Music"
         * give "Design, Music", and a cursor with no rows leaves the empty string.
         */
        private String getInterests(Person person){

            String resultText = "";

            Cursor cursor = AppgradeDatabase.getInstance().retrievePersonCategories(person.getId());

            // Join the person's category names with commas
            if(cursor.moveToFirst()) {

                resultText = cursor.getString(cursor.getColumnIndex("name"));

                while (cursor.moveToNext()) {

                    String interestName = cursor.getString(cursor.getColumnIndex("name"));

                    resultText += ", " + interestName;
                }

            }

            return resultText;
        }
    }


    /**
     * Only a changed search string is stored and triggers update(), so repeating the same search
     * does nothing.
     */
    public void setSearch(String search) {
        if (!mSearch.equals(search)) {
            mSearch = search;
            update();
        }
    }

    public boolean isFavorite() {
        return this.mIsFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.mIsFavorite = isFavorite;
    }

    private Cursor getParticipantsRecommended() {
        // Queries persons of type "participant" with the extra clause from configureQuery, plus
        // mCategoryIds and mSearch; the other arguments are fixed values.
        Cursor cursor = AppgradeDatabase.getInstance().retrieveAllPersonsByType("participant", configureQuery(), false, true, mCategoryIds, null, mSearch, false);
        // An empty result shows the empty state at once; otherwise the cards are shown and image
        // options with memory and disk caching are prepared.
        if (cursor.getCount() == 0) showEmptyView();
        else {
            hideEmptyView();
            mImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(Placeholder.loadingPersonImage()).showImageForEmptyUri(Placeholder.emptyPersonImage()).showImageOnFail(Placeholder.emptyPersonImage()).build();
        }
        return cursor;
    }

    private List<Person> getPersonListFromCursor(Cursor cursor) {

        List<Person> personList = new ArrayList<Person>();

        // A fresh cursor sits before the first row, so moveToNext visits every row in order; each
        // row's _ID is used to load the full Person for the current event.
        while (cursor.moveToNext()) {
            Person person = Person.retrieveData(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)), AppgradeApplication.getCurrentEventSlug());
            personList.add(person);
        }

        return personList;
    }


    /**
     * Every fragment starts with " AND " so it can be appended to a base condition. With search
     * "ana" and no other filters, the result is " AND person.search_ascii LIKE ? ", leaving the ?
     * to the database call, which also receives mSearch.
     */
    private String configureQuery() {
        String query = "";
        if (!TextUtils.isEmpty(mSearch)) {
            query = query + " AND person.search_ascii LIKE ? ";
        }
        if (mFilterSubtypes != 0) {
            query = query + " AND person.premium IN(" + separatesInNumbers(mFilterSubtypes) + ") ";
        }
        if (mPersonIds != null && mPersonIds.length > 0) {
            query = query + " AND person._id IN(" + configurePersonIds() + ") ";
        }
        return query;
    }

    /**
     * Needs SubtypeGetter.getAll to return at least one value, since the first element is read
     * before the loop; a list [2, 5] becomes "2, 5".
     */
    private String separatesInNumbers(int result) {
        List<Integer> subtypes = SubtypeGetter.getAll(result);
        String query = String.valueOf(subtypes.get(0));
        for (int i = 1; i < subtypes.size(); i++) {
            query = query + ", " + String.valueOf(subtypes.get(i));
        }
        return query;
    }

    /**
     * Appends each id with a trailing comma and then cuts the last one: ids 4 and 9 give "4,9,"
     * and then "4,9". Only called when mPersonIds is non-empty, so the cut always has a comma to
     * remove.
     */
    private String configurePersonIds() {
        String ids = "";
        for (long personId : mPersonIds) {
            ids = ids + personId + ",";
        }
        return ids.substring(0, ids.length() - 1);
    }


}
