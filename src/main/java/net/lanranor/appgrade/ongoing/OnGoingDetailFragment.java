/*
 * Shows one session, loaded by id in onCreate, as a header and a column of cards built with the
 * DetailFragment helpers in onCreateView. The session's type sets the module name, the screen name
 * and the action bar title, so the same screen serves each session type. The options menu shows a
 * favourite star whose state comes from the session's bookmarks; saveFavorite updates it on a tap.
 */
package net.lanranor.appgrade.ongoing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.OnGoing;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ResourceManager;

/**
 * Detail screen of a session: when and where (the alarm cell sets or clears a reminder), what it is
 * about, its speakers, its exhibitor, the questions to its speakers, its links, and the favourite
 * mark.
 */
public class OnGoingDetailFragment extends DetailFragment {

    private OnGoing mOnGoing;

    public static OnGoingDetailFragment newInstance(long id) {
        OnGoingDetailFragment fragment = new OnGoingDetailFragment();
        Bundle b = new Bundle();
        b.putLong(OBJECT_ID, id);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOnGoing = OnGoing.retrieveData(getArguments().getLong(OBJECT_ID));
        // The base class's mEntity is the same object, so its helpers act on this session.
        mEntity = mOnGoing;
        // The type with its first letter upper-cased: a type "lecture" gives the module "Lecture"
        // and the screen name "Lecture Detail - " followed by the session's name.
        mModuleType = Character.toUpperCase(mOnGoing.getType().charAt(0)) + mOnGoing.getType().substring(1);
        mScreenName = mModuleType + " Detail - " + mOnGoing.getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the company detail layout with its logo hidden; the header takes the event's main
        // colour.
        View view = inflater.inflate(R.layout.fragment_company_detail, container, false);
        view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
        view.findViewById(R.id.imageViewLogo).setVisibility(View.GONE);
        mInflater = inflater;
        mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);
        // The title is the string named by the type plus "_detail", for example "lecture_detail".
        getBaseActivity().configureActionBar(ResourceManager.getString(mOnGoing.getType() + "_detail"));
        setHasOptionsMenu(true);

        ((TextView) view.findViewById(R.id.textViewTitle)).setText(mOnGoing.getName());
        TextView subtitle = (TextView) view.findViewById(R.id.textViewSubtitle);
        // Only the first category is shown as the subtitle; with no category the subtitle is
        // hidden.
        if (mOnGoing.getCategory() != null && !mOnGoing.getCategory().isEmpty()) subtitle.setText(mOnGoing.getCategory().get(0).getName());
        else subtitle.setVisibility(View.GONE);

        LinearLayout whenCard = addCard();
        // The alarm cell gets the start, the end and whether a reminder is set. Its listener
        // carries the screen name along with the session.
        addAlarmView(whenCard, mOnGoing.getStartDate(), mOnGoing.getEndDate(), mOnGoing.hasAlarm(),
                new AlarmOnClickListener(getActivity(), mOnGoing, mScreenName));
        addFloorplanView(whenCard, ResourceManager.getString(R.string.detail_title_local), mOnGoing.getPlaceName(), mOnGoing.getPlace());

        addAboutCard(mOnGoing.getInfo());
        addTypedListCard(mOnGoing.getPersons());
        // A company with id 0 counts as none, so no exhibitor card is added.
        if (mOnGoing.getCompany() != null && mOnGoing.getCompany().getId() != 0) {
            addCompanyView(addCard(ResourceManager.getString(R.string.section_company)), mOnGoing.getCompany().getName(),
                    mOnGoing.getCompany().getId(), mOnGoing.getCompany().getPhoto());
        }
        // The question cell, showing the current question count, is added only when questions are
        // enabled for the session.
        if (mOnGoing.isQuestionEnable()) {
            addQuestionView(addCard(), ResourceManager.getString(R.string.question_title), String.valueOf(mOnGoing.getQuestionCount()), mOnGoing.getId());
        }
        addHyperlinksCard(mOnGoing.getHyperlinks());
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_entity_person_detail, menu);
        boolean favorite = getBooleanFavorite(mOnGoing.getBookmarks().get("favorite"));
        menu.findItem(R.id.menu_favorite).setChecked(favorite);
        menu.findItem(R.id.menu_favorite).setIcon(getStar(favorite));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_favorite) saveFavorite(item, mOnGoing);
        // The favourite is saved here, and every item, the favourite included, still goes on to
        // the base class, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getPageName() {
        return mScreenName;
    }
}
