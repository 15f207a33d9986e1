/*
 * Hosts the libGDX-rendered interactive floorplan and the toolbar dialogs that drive it. The first
 * onCreateView builds a FloorplanCreator, optionally seeded with places passed through
 * newInstance, and embeds its rendering view. It then shows or wires the route, service, filter
 * and search buttons depending on what the database holds. Each dialog reads rows from an
 * AppgradeDatabase cursor or from this fragment's own fields, then calls into the shared
 * FloorplanCreator. The route endpoints and the filter toggles live in fields, so their values
 * carry over from one opening of a dialog to the next.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Floorplan;
import net.lanranor.model.Place;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * Entry point to the {@link FloorplanCreator}, with filter, search, service and route dialogs
 */
public class FloorplanFragment extends AndroidFragmentApplication {

    /**
     * Assigned in configureView before setButtonsListeners runs, because the button setup queries
     * it for services and exhibitors.
     */
    private AppgradeDatabase mDatabase;

    /**
     * Cached so that the layout is inflated, and the FloorplanCreator built, only once per
     * fragment instance.
     */
    private View mView;

    /**
     * Static, so every instance shares it; each instance that configures its view replaces it, and
     * all dialogs act on whichever was built last.
     */
    private static FloorplanCreator mFloorplan;

    private static final String STAND_ID = "standId";

    /**
     * Used both for page tracking and as the category and action of every analytics event sent
     * from the dialogs.
     */
    private String mScreenName = "Floorplan";

    //by default all stands are visible
    private boolean mShowFavorite = true;
    /**
     * Both flags hold the filter dialog's toggle state. A tap on a toggle changes them at once,
     * but they reach the floorplan only when the positive button is pressed.
     */
    private boolean mShowVisited = true;

    /**
     * Passed to showListDialog to choose whether a picked company fills the From or the To field.
     */
    private static final int FROM = 1;
    private static final int TO = 2;

    /**
     * Route endpoints chosen through showListDialog. They persist so the path dialog can prefill
     * them, and are cleared after a failed route request or a new search.
     */
    private Stand standFrom = null;
    private Stand standTo = null;

    /**
     * Point at the fields of the most recently opened path dialog, so the list dialog's pick can
     * write the chosen name into them.
     */
    private EditText editFrom;
    private EditText editTo;

	/**
	 * Two floats read from string resources in setSizeZoom and passed to either FloorplanCreator
	 * constructor.
	 */
	private float[] size_zoom;

    /**
     * Create a new Android Fragment with arguments
     *
     * @param standList the list of places to show
     * @return instance of {@link net.lanranor.appgrade.floorplan.interactive.FloorplanFragment} with arguments
     */
    public static FloorplanFragment newInstance(ArrayList<Place> standList) {
        FloorplanFragment mapFragment = new FloorplanFragment();

        // pass results to the fragment
        Bundle args = new Bundle();
        // configureView reads this list once and then replaces it with null.
        args.putSerializable(STAND_ID, standList);
        mapFragment.setArguments(args);

        return mapFragment;
    }
    
    /*
     * Getting min max zoom value
     */
    private void setSizeZoom() {		
		// Float.parseFloat throws NumberFormatException if either resource string is not a number.
		Float min = Float.parseFloat(ResourceManager.getString(R.string.floorplan_max_zoom));
		Float max = Float.parseFloat(ResourceManager.getString(R.string.floorplan_min_zoom));
		
		size_zoom = new float[]{min,max};
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the cached view and keep the existing FloorplanCreator instead of
        // rebuilding them.
        if (mView == null) {
            configureView(inflater);
        }
        return mView;
    }

    private void configureView(LayoutInflater inflater) {
        mDatabase = AppgradeDatabase.getInstance();

        setHasOptionsMenu(true);
        
        // Must run before the FloorplanCreator is constructed, because size_zoom is handed to its
        // constructor.
        setSizeZoom();
        
        mView = inflater.inflate(R.layout.fragment_floorplan, null);

        mView.findViewById(R.id.floorplan_navigation).setBackgroundColor(AppgradeApplication.mainColor);

        ArrayList<Place> standList = null;

        if (getArguments() != null) {
            // Unchecked cast; the value is the ArrayList that newInstance stored, or null once it
            // has been cleared.
            standList = (ArrayList<Place>) getArguments().getSerializable(STAND_ID);
        }

        //create the FloorplanCreator
        if (standList != null) {
            mFloorplan = new FloorplanCreator(getActivity(), standList, size_zoom);
        } else {
            mFloorplan = new FloorplanCreator(getActivity(), size_zoom);
        }

        //Reset the object to avoid id stuff from previous floorplan.
        if (getArguments() != null) {
            // A fragment recreated from these saved arguments then finds null and takes the
            // no-list constructor.
            getArguments().putSerializable(STAND_ID, null);
        }

        //Show the 'Loading ...' dialog if the floorplan is not ready to be used by the user
        if (mFloorplan != null) {
            mFloorplan.setProgressDialog();
        }

        // Has to follow the creation of mFloorplan, since the rendering view is built around it.
        setButtonsListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast assumes the host activity is a BaseActivity; any other host throws
        // ClassCastException here and in onStart.
        BaseActivity base = (BaseActivity) getActivity();
        
        String floorplanTitle = ResourceManager.getTitle(Floorplan.retrieveFloorplanType());
        
        base.configureActionBar(floorplanTitle);
        Analytics.trackPage(mScreenName);
    }

    @Override
    public void onStart() {
        ((BaseActivity) getActivity()).setBannerBehavior(View.GONE);
        super.onStart();
    }

    private void setButtonsListeners() {
        //initialize the drawing engine view for the fragment
        View floorplanView = initializeForView(mFloorplan, new AndroidApplicationConfiguration());

        FrameLayout layout = (FrameLayout) mView.findViewById(R.id.gdxView);
        layout.addView(floorplanView);

        // Without stands the navigation bar is hidden and no button listeners are set.
        if (!Floorplan.hasStands()) {
            LinearLayout layoutButtons = (LinearLayout) mView.findViewById(R.id.floorplan_navigation);
            layoutButtons.setVisibility(View.GONE);
        } else {
            ImageButton button_path = (ImageButton) mView.findViewById(R.id.button_path);
            // The route button is removed entirely when this resource flag is set.
            if (ResourceManager.getFlag("floorplan_route_disable")){
	            button_path.setVisibility(View.GONE);
            } else {
            	button_path.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showPathDialog();
                    }
                });
            }
            
            // The service button stays visible only if at least one visible service exists.
            boolean hasService = mDatabase.hasAnyVisibleService();
            ImageButton button_service = (ImageButton) mView.findViewById(R.id.button_service);
            if (hasService) {
            	button_service.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showServiceDialog();
                    }
                });
            } else {
                button_service.setVisibility(View.GONE);
            }


            boolean hasExhibitors = mDatabase.hasExhibitorsWithStands();
            LinearLayout floorplan_navigation = (LinearLayout) mView.findViewById(R.id.floorplan_navigation);

            // Filter and search are wired only here; without exhibitors that have stands, the same
            // navigation layout is hidden.
            if (hasExhibitors) {
                setFloorplanButtons(mView);
            } else {
                floorplan_navigation.setVisibility(View.GONE);
            }
        }
    }

    private void setFloorplanButtons(View view) {
        ImageButton button_filter = (ImageButton) view.findViewById(R.id.button_filter);
        button_filter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });

        ImageButton button_search = (ImageButton) view.findViewById(R.id.button_search);
        button_search.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
            	showSearchDialog();
            }
        });
    }

    /**
     * A new dialog is built on each call, so its icons reflect the current mShowFavorite and
     * mShowVisited values.
     */
    private void showFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.floorplan_dialog_filter, null);

        builder.setView(view);
        builder.setTitle(ResourceManager.getString(R.string.floorplan_filter_title));
        builder.setPositiveButton(ResourceManager.getString(R.string.floorplan_filter_button), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The label is worked out from both flags: favorite only gives "Favorited",
                // visited only gives "Visited", both give "Both", neither gives "None".
                String label = "None";
                if (mShowFavorite) {
                    label = "Favorited";
                    mFloorplan.showFavoritedStands();
                } else {
                    mFloorplan.hideFavoritedStands();
                }

                if (mShowVisited) {
                    label = "Visited";
                    mFloorplan.showVisitedStands();
                } else {
                    mFloorplan.hideVisitedStands();
                }

                // Overrides the "Visited" label set above when favorites are shown too.
                if (mShowFavorite && mShowVisited) {
                    label = "Both";
                }

                Analytics.sendEvent(mScreenName, mScreenName, "Filter", label);
            }
        });

        ((TextView) view.findViewById(R.id.floorplan_favorite_text)).setText(ResourceManager.getString(R.string.floorplan_filter_favorite));
        final ImageButton favorite = (ImageButton) view.findViewById(R.id.floorplan_favorite_button);
        // Picks the on or off icon from the current flag.
        int drawableId = mShowFavorite ? R.drawable.btn_floorplan_favorite : R.drawable.btn_floorplan_favorite_off;
        favorite.setImageDrawable(getActivity().getResources().getDrawable(drawableId));

        ((TextView) view.findViewById(R.id.floorplan_visited_text)).setText(ResourceManager.getString(R.string.floorplan_filter_visited));
        final ImageButton visited = (ImageButton) view.findViewById(R.id.floorplan_visited_button);
        drawableId = mShowVisited ? R.drawable.btn_floorplan_visited : R.drawable.btn_floorplan_visited_off;
        visited.setImageDrawable(getActivity().getResources().getDrawable(drawableId));

        // Flips the flag and swaps the icon without touching the floorplan; the new value is
        // applied by the positive button.
        favorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id;
                if (mShowFavorite) {
                    id = R.drawable.btn_floorplan_favorite_off;
                    mShowFavorite = false;
                } else {
                    id = R.drawable.btn_floorplan_favorite;
                    mShowFavorite = true;
                }

                favorite.setImageDrawable(getActivity().getResources().getDrawable(id));
            }
        });

        visited.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id;

                if (mShowVisited) {
                    id = R.drawable.btn_floorplan_visited_off;
                    mShowVisited = false;
                } else {
                    id = R.drawable.btn_floorplan_visited;
                    mShowVisited = true;
                }

                visited.setImageDrawable(getActivity().getResources().getDrawable(id));

            }
        });

        builder.show();
    }

    /**
     * Prefills the endpoints from earlier picks. Tapping either field opens the company list, and
     * OK requests a route only when both ends are set.
     */
    private void showPathDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.floorplan_dialog_path, null);

        builder.setView(view);
        builder.setTitle(ResourceManager.getString(R.string.floorplan_path_title));
        builder.setPositiveButton(ResourceManager.getString(R.string.floorplan_filter_button), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both endpoints are required. If either is missing, a toast is shown and both are
                // reset, so the next dialog opens empty.
                if (standTo != null && standFrom != null) {
                    String label = standFrom.exhibitorName + " ate " + standTo.exhibitorName;
                    //sending the analytics event
                    Analytics.sendEvent(mScreenName, mScreenName, "Route", label);

                    // Both ends are set on the floorplan before showPath, which draws the route
                    // between them.
                    mFloorplan.setStandTo(standTo);
                    mFloorplan.setStandFrom(standFrom);
                    mFloorplan.showPath();
                } else {
                    String message = ResourceManager.getString(R.string.floorplan_path_empty_field);
                    Analytics.sendEvent(mScreenName, mScreenName, "Route", message);

                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                    //clearing the selected stands
                    standTo = null;
                    standFrom = null;
                }
            }
        });

        ((TextView) view.findViewById(R.id.from_text)).setText(ResourceManager.getString(R.string.from));
        ((TextView) view.findViewById(R.id.to_text)).setText(ResourceManager.getString(R.string.to));

        // The field references are replaced each time this dialog opens; showListDialog writes
        // into whichever pair is current.
        editFrom = (EditText) view.findViewById(R.id.edit_from);
        if (standFrom != null) {
            editFrom.setText(standFrom.getExhibitorName());
        }
        editFrom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showListDialog(FROM);
            }
        });

        editTo = (EditText) view.findViewById(R.id.edit_to);
        if (standTo != null) {
            editTo.setText(standTo.getExhibitorName());
        }
        editTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showListDialog(TO);
            }
        });

        builder.show();
    }

    private void showSearchDialog() {
        // getInstance yields the same database singleton held in mDatabase.
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        // The cursor is handed to the dialog and is closed when the dialog is dismissed.
        final Cursor cursor = database.retrieveCompaniesWithPlaces();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Lists the cursor's "name" column; the index of the tapped item equals the cursor row
        // position.
        builder.setCursor(cursor, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                cursor.moveToPosition(which);

                long companyId = cursor.getLong(cursor.getColumnIndex("_id"));
                String companyName = cursor.getString(cursor.getColumnIndex("name"));

                // Collects every place belonging to the chosen company, copying only each place id
                // into a new Place.
                Cursor placeCursor = mDatabase.retrievePlaceByCompanyId(companyId);

                ArrayList<Place> placeList = new ArrayList<Place>();
                if (placeCursor.moveToFirst()) {
                    do {
                        Place place = new Place();
                        place.setId(placeCursor.getLong(placeCursor.getColumnIndex("_id")));

                        placeList.add(place);
                    } while (placeCursor.moveToNext());
                }
                // Closed as soon as the ids are read; it is not tied to the dialog.
                placeCursor.close();

                // Until FloorplanCreator reports it has finished loading, a pick only dismisses
                // the dialog and nothing is searched.
                if (FloorplanCreator.doneLoading) {
                    //If all the objects are loaded then we can start the search
                    mFloorplan.startWithStandToSearch(placeList);

                    //clearing the selected stands to avoid unmatched stands on path/filter menu.
                    standTo = null;
                    standFrom = null;

                    Analytics.sendEvent(mScreenName, mScreenName, "Search", companyName);
                }
            }
        }, "name");
        // Runs on every dismissal, including the explicit dismiss in the item handler, so the list
        // cursor is closed exactly when the dialog goes away.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cursor.close();
            }
        });

        builder.show();
    }

    private void showServiceDialog() {
        // Rows of visible services; the dialog lists their "info" column.
        final Cursor cursor = mDatabase.retrieveAllVisibleServicesName();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCursor(cursor, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // The loading check comes before the cursor is read, so an early tap does no
                // database work.
                if (FloorplanCreator.doneLoading) {
                    cursor.moveToPosition(which);

                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    String info = cursor.getString(cursor.getColumnIndex("info"));

                    // Every place whose type and info match the picked service is highlighted
                    // together.
                    Cursor serviceCursor = mDatabase.retrievePlaceByTypeAndInfo(type, info);

                    ArrayList<Place> serviceList = new ArrayList<Place>();
                    if (serviceCursor.moveToFirst()) {
                        do {
                            Place place = new Place();
                            place.setId(serviceCursor.getLong(serviceCursor.getColumnIndex("_id")));

                            serviceList.add(place);
                        } while (serviceCursor.moveToNext());
                    }
                    serviceCursor.close();

                    //If all the objects are loaded then we can start the search
                    mFloorplan.startWithStandToSearch(serviceList);

                    //clearing the selected stands to avoid unmatched stands on path/filter menu.
                    standTo = null;
                    standFrom = null;

                    Analytics.sendEvent(mScreenName, mScreenName, "Search", info);
                }
            }
        }, "info");
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cursor.close();
            }
        });

        builder.show();
    }

    /**
     * Shows the same company list as the search dialog, but stores the picked company's stand as a
     * route endpoint instead of searching.
     */
    private void showListDialog(final int action) {
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        final Cursor cursor = database.retrieveCompaniesWithPlaces();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCursor(cursor, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                cursor.moveToPosition(which);

                // Reads the place id column of the tapped row, not the company id that the search
                // dialog uses.
                long placeId = cursor.getLong(cursor.getColumnIndex("place__id"));
                String object = cursor.getString(cursor.getColumnIndex("name"));

                // The Stand is looked up in the current FloorplanCreator by that place id.
                Stand stand = mFloorplan.getStand(placeId);

                // Any action value other than FROM or TO leaves both fields and endpoints
                // unchanged.
                switch (action) {
                    case FROM:
                        editFrom.setText(object);
                        standFrom = stand;
                        break;
                    case TO:
                        editTo.setText(object);
                        standTo = stand;
                        break;
                }
            }
        }, "name");
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cursor.close();
            }
        });

        builder.show();
    }
}
