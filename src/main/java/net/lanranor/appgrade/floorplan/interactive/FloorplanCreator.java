/*
 * Renders the interactive floorplan as a libGDX ApplicationListener. The constructor parses the
 * places with ParserFloorplan and loads the favourite and visited place ids from the database
 * before any GL callback, so getStand, startWithStandToSearch and showPath work before create()
 * runs. create() builds the camera, the shape renderer and the pan and pinch gestures, centres on
 * a searched stand if there is one, and dismisses the loading dialog. render() redraws every
 * frame, filling each stand with a colour chosen by priority and drawing mPath as a red line. Map
 * y grows downward, so the camera and the drawing negate y.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PointF;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Place;
import net.lanranor.util.ResourceManager;

/**
 * Draws the interactive floorplan with libGDX: the places that ParserFloorplan reads (stands,
 * walls, services), the favourite and visited stands, the stands searched, and the way between two
 * stands. The places are read when it is built, so finding a stand, searching and the way work
 * before anything is drawn.
 */
public class FloorplanCreator implements ApplicationListener {
    public static int STREET_COLOR = 0xEDEDEDFF;
    /**
     * Static, so it is shared by every instance: false while a constructor reads the places, true
     * after; setProgressDialog shows the dialog only while it is false.
     */
    public static boolean doneLoading;

    /**
     * RGBA8888 ints, the form that libGDX's Color(int) constructor reads.
     */
    private static final int FAVORITE_COLOR = 0xF9A825FF, VISITED_COLOR = 0x43A047FF, SEARCH_COLOR = 0x1E6FB8FF, PATH_COLOR = 0xE53935FF;
    /**
     * The side of the path-finding grid. The map is taken as 2048 units wide, so each cell covers
     * 2048 / 128 = 16 units.
     */
    private static final int GRID = 128;

    private final Context mContext;
    private final float mMinZoom, mMaxZoom;
    private final ParserFloorplan mParser = new ParserFloorplan();
    private final Set<Long> mFavoriteStands = new HashSet<>(), mVisitedStands = new HashSet<>(), mSearchedStands = new HashSet<>();
    private boolean mShowFavorites = true, mShowVisited = true;
    private Stand mStandFrom, mStandTo;
    /**
     * The route as map-unit points from start to goal. It is null when no route was asked for and
     * empty when showPath found no way.
     */
    List<PointF> mPath;
    private ProgressDialog mProgressDialog;

    private OrthographicCamera mCamera;
    private ShapeRenderer mShapeRenderer;

    /**
     * zoom[0] is the smallest and zoom[1] the largest camera zoom allowed; the array needs both
     * entries.
     */
    public FloorplanCreator(Context context, float[] zoom) {
        mContext = context;
        mMinZoom = zoom[0];
        mMaxZoom = zoom[1];
        doneLoading = false;
        mParser.parse();
        mFavoriteStands.addAll(placeIds(AppgradeDatabase.getInstance().retrieveAllFavoriteCompaniesWithPlace()));
        mVisitedStands.addAll(placeIds(AppgradeDatabase.getInstance().retrieveAllVisitedCompaniesWithPlace()));
        doneLoading = true;
    }

    public FloorplanCreator(Context context, ArrayList<Place> places, float[] zoom) {
        this(context, zoom);
        startWithStandToSearch(places);
    }

    /**
     * Takes column 0 of each row as a place id and closes the cursor afterwards.
     */
    private static List<Long> placeIds(Cursor cursor) {
        List<Long> ids = new ArrayList<>();
        while (cursor.moveToNext()) ids.add(cursor.getLong(0));
        cursor.close();
        return ids;
    }

    /**
     * Shows "loading" until the places are read.
     */
    public void setProgressDialog() {
        // A ProgressDialog needs an Activity context to show a window; it is indeterminate and
        // cancelable.
        if (!doneLoading && mContext instanceof Activity) {
            mProgressDialog = ProgressDialog.show(mContext, null, ResourceManager.getString(R.string.loading_message), true, true);
        }
    }

    public Stand getStand(long placeId) {
        // Null when no stand was parsed for that place id.
        return mParser.mStandHashMap.get(placeId);
    }

    public void showFavoritedStands() {
        mShowFavorites = true;
    }

    public void hideFavoritedStands() {
        mShowFavorites = false;
    }

    public void showVisitedStands() {
        mShowVisited = true;
    }

    public void hideVisitedStands() {
        mShowVisited = false;
    }

    public void setStandFrom(Stand stand) {
        mStandFrom = stand;
    }

    public void setStandTo(Stand stand) {
        mStandTo = stand;
    }

    /**
     * Marks the places (of an exhibitor or a service) and centres the view on the first.
     */
    public void startWithStandToSearch(ArrayList<Place> places) {
        // Replaces any earlier search and drops a shown route; places with no parsed stand are
        // skipped.
        mSearchedStands.clear();
        mPath = null;
        for (Place place : places) {
            if (getStand(place.getId()) != null) mSearchedStands.add(place.getId());
        }
        // Before create() the camera is null, so centring waits until create() centres on one of
        // the searched stands. A first place with no stand passes null, which centerOn ignores.
        if (!places.isEmpty() && mCamera != null) centerOn(getStand(places.get(0).getId()));
    }

    /**
     * Finds the way from one stand to the other between the walls and the other stands (A* over a
     * grid of the map), empty when there is none.
     */
    public void showPath() {
        mSearchedStands.clear();
        // Set to an empty list even when an end is missing, so nothing is drawn but the old route
        // is gone.
        mPath = new ArrayList<>();
        if (mStandFrom == null || mStandTo == null) return;
        float cell = 2048f / GRID;
        boolean[][] blocked = new boolean[GRID][GRID];
        for (Stand stand : mParser.mStandList) {
            // Only "stand" and "wall" places block the way, and the two ends are skipped so the
            // route can leave and enter them. Every cell touched by a blocking stand's box is
            // marked, edges included. For example, left 100 and right 140 give cells 6 to 8.
            if (stand == mStandFrom || stand == mStandTo || !(stand.type.equals("stand") || stand.type.equals("wall"))) continue;
            for (int x = cellOf(stand.left(), cell); x <= cellOf(stand.right(), cell); x++)
                for (int y = cellOf(stand.top(), cell); y <= cellOf(stand.bottom(), cell); y++) blocked[x][y] = true;
        }
        int[] start = {cellOf(mStandFrom.center().x, cell), cellOf(mStandFrom.center().y, cell)};
        int[] goal = {cellOf(mStandTo.center().x, cell), cellOf(mStandTo.center().y, cell)};
        // The end cells are unblocked in case another stand's box covers the centre of an end.
        blocked[start[0]][start[1]] = false;
        blocked[goal[0]][goal[1]] = false;

        // Both arrays are indexed x * GRID + y. A cost of MAX_VALUE means the cell is unreached,
        // and cameFrom stays null for the start, whose cost 0 can never be lowered.
        int[][] cameFrom = new int[GRID * GRID][];
        double[] cost = new double[GRID * GRID];
        java.util.Arrays.fill(cost, Double.MAX_VALUE);
        cost[start[0] * GRID + start[1]] = 0;
        // Entries are {priority, x, y}, smallest first; the priority is the cost so far plus the
        // straight-line cell distance to the goal. Outdated entries stay in the queue but do no
        // harm, because only cheaper costs are written.
        PriorityQueue<double[]> open = new PriorityQueue<>(11, (a, b) -> Double.compare(a[0], b[0]));
        open.add(new double[]{0, start[0], start[1]});
        while (!open.isEmpty()) {
            double[] node = open.poll();
            int x = (int) node[1], y = (int) node[2];
            // The search stops as soon as the goal cell leaves the queue.
            if (x == goal[0] && y == goal[1]) break;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    int nx = x + dx, ny = y + dy;
                    if ((dx == 0 && dy == 0) || nx < 0 || ny < 0 || nx >= GRID || ny >= GRID || blocked[nx][ny]) continue;
                    // There are eight neighbours: a straight step costs 1 and a diagonal step
                    // costs √2, about 1.414.
                    double next = cost[x * GRID + y] + Math.hypot(dx, dy);
                    if (next >= cost[nx * GRID + ny]) continue;
                    cost[nx * GRID + ny] = next;
                    cameFrom[nx * GRID + ny] = new int[]{x, y};
                    open.add(new double[]{next + Math.hypot(goal[0] - nx, goal[1] - ny), nx, ny});
                }
            }
        }
        // An unreached goal leaves mPath empty.
        if (cost[goal[0] * GRID + goal[1]] == Double.MAX_VALUE) return;
        // Walks back from the goal to the start, whose cameFrom is null, and turns each cell into
        // its centre: cell (6, 8) becomes (104, 136). When start and goal share a cell the route
        // is one point, and render draws no segment for it.
        for (int[] at = goal; at != null; at = cameFrom[at[0] * GRID + at[1]]) {
            mPath.add(new PointF((at[0] + 0.5f) * cell, (at[1] + 0.5f) * cell));
        }
        // The walk back runs goal first, so the list is reversed to run from start to goal.
        Collections.reverse(mPath);
    }

    private static int cellOf(float value, float cell) {
        // Clamps into 0 to 127; for example -5 gives 0 and 3000 gives 127.
        return Math.max(0, Math.min(GRID - 1, (int) (value / cell)));
    }

    private void centerOn(Stand stand) {
        if (stand == null) return;
        PointF center = stand.center();
        // y is negated to match the flipped drawing in render().
        mCamera.position.set(center.x, -center.y, 0);
    }

    @Override
    public void create() {
        mCamera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Starts over the middle of the 2048-unit map, fully zoomed out.
        mCamera.position.set(1024, -1024, 0);
        mCamera.zoom = mMaxZoom;
        mShapeRenderer = new ShapeRenderer();
        Gdx.input.setInputProcessor(new GestureDetector(new GestureDetector.GestureAdapter() {
            private float mInitialZoom;

            @Override
            public boolean touchDown(float x, float y, int pointer, int button) {
                // The zoom at touch-down is the base for a pinch, so each zoom event scales from
                // it instead of from the previous event.
                mInitialZoom = mCamera.zoom;
                return false;
            }

            @Override
            public boolean pan(float x, float y, float deltaX, float deltaY) {
                // The movement is scaled by the zoom so the map follows the finger at any zoom. y
                // is not negated because screen y grows downward.
                mCamera.translate(-deltaX * mCamera.zoom, deltaY * mCamera.zoom);
                return true;
            }

            @Override
            public boolean zoom(float initialDistance, float distance) {
                // For example, from a base of 1.0, fingers spreading from 200 to 400 px give 1.0 *
                // 200 / 400 = 0.5, a closer view, which is then clamped to mMinZoom and mMaxZoom.
                mCamera.zoom = Math.max(mMinZoom, Math.min(mMaxZoom, mInitialZoom * initialDistance / distance));
                return true;
            }
        }));
        if (!mSearchedStands.isEmpty()) centerOn(getStand(mSearchedStands.iterator().next()));
        if (mProgressDialog != null) mProgressDialog.dismiss();
    }

    @Override
    public void resize(int width, int height) {
        // Keeps the viewport in pixels of the resized surface, so one unit stays one pixel at zoom
        // 1.
        mCamera.viewportWidth = width;
        mCamera.viewportHeight = height;
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        mCamera.update();
        mShapeRenderer.setProjectionMatrix(mCamera.combined);
        mShapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        for (Stand stand : mParser.mStandList) {
            mShapeRenderer.setColor(new Color(standColor(stand)));
            // The rectangle starts at (left, -bottom), with its height being bottom minus top in
            // map units; quad[0] and quad[3] are read as opposite corners of an upright box.
            mShapeRenderer.rect(stand.left(), -stand.bottom(), stand.right() - stand.left(), stand.bottom() - stand.top());
        }
        if (mPath != null) {
            mShapeRenderer.setColor(new Color(PATH_COLOR));
            for (int i = 1; i < mPath.size(); i++) {
                // Each route step becomes a 6-unit-wide line between consecutive points.
                mShapeRenderer.rectLine(new Vector2(mPath.get(i - 1).x, -mPath.get(i - 1).y), new Vector2(mPath.get(i).x, -mPath.get(i).y), 6);
            }
        }
        mShapeRenderer.end();
    }

    private int standColor(Stand stand) {
        // The colours go in priority order: a searched stand or a route end first, then a
        // favourite, then a visited one (each only while its display is on), then the stand's own
        // colour.
        if (mSearchedStands.contains(stand.standId) || stand == mStandFrom || stand == mStandTo) return SEARCH_COLOR;
        if (mShowFavorites && mFavoriteStands.contains(stand.standId)) return FAVORITE_COLOR;
        if (mShowVisited && mVisitedStands.contains(stand.standId)) return VISITED_COLOR;
        return stand.color;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        // The check covers dispose() being called without create() having run.
        if (mShapeRenderer != null) mShapeRenderer.dispose();
    }
}
