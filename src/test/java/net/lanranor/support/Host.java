package net.lanranor.support;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.badlogic.gdx.utils.GdxNativesLoader;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.AppContentManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.contentmanager.callback.post.UserAttendeeCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;
import net.lanranor.stubs.EventServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests: the event-server stand-in runs, the services the app starts are run,
 * and the main looper is idled until the app has nothing left to do.
 */
public class Host {
    /** The seed event's first day (2027-03-15) and how far ahead of now it lay when the seed was written. */
    private static final long EVENT_START = 1805108400L, WEEK = 7 * 24 * 3600L, AHEAD = 12 * WEEK;
    /**
     * Seconds by which the tests move the event's times (sessions, subevents, meetings, its days)
     * so that it stays at least AHEAD of now: whole weeks, 0 while it already is.
     */
    public static final long SHIFT = Math.max(0, (System.currentTimeMillis() / 1000 + AHEAD - EVENT_START + WEEK - 1) / WEEK) * WEEK;
    /**
     * True once the bundled seed rows were moved in this test; start clears it so each launch
     * shifts them once.
     */
    private static boolean sSeedShifted;

    public static void start() throws Exception {
        // libGDX's natives cannot load on this machine (see README).
        GdxNativesLoader.disableNativesLoading = true;
        // SHIFT rounds up to whole weeks: if now plus AHEAD is 1 s past EVENT_START it is 604800
        // s, 1 s past a further week it is 1209600 s. The property set by shiftServerSeed keeps a
        // later start in the same JVM from shifting the server seed again.
        if (SHIFT > 0 && System.getProperty("stubs.data") == null) shiftServerSeed();
        sSeedShifted = false;
        EventServer.reset();
        // Each test is a fresh process and install: the singletons of an earlier test go.
        forget(net.lanranor.database.AppgradeDatabase.class, "sDatabase");
        forget(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
    }

    /**
     * Nulls a static field, private ones too; a name the type does not declare throws
     * NoSuchFieldException.
     */
    private static void forget(Class<?> type, String singleton) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(singleton);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs started services and idles the main looper until a second passes with neither.
     */
    @SuppressWarnings("unchecked")
    public static void settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int quiet = 0;
        // At most 300 rounds of about 100 ms; 10 quiet rounds in a row end it early. It returns
        // without failing if the app never goes quiet.
        for (int i = 0; i < 300 && quiet < 10; i++) {
            boolean busy = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                busy = true;
                // The class comes from the intent's component, so only explicit intents can be run
                // here; one without a component throws.
                Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(service)) {
                    // Only IntentServices are run; any other started service is taken off the
                    // queue and never run.
                    Robolectric.buildIntentService((Class<? extends IntentService>) service, intent).create().handleIntent().destroy();
                }
                // The bundled seed is in (some of the server's answers may be too).
                if (service == AppContentManager.class && SHIFT > 0 && !sSeedShifted) shiftBundledSeed();
            }
            // Checked before idling, so work pending this round counts as busy even if idleFor
            // finishes it.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) busy = true;
            // The clock moves on too, so what the app posts with a delay runs.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            quiet = busy ? 0 : quiet + 1;
            // Real time passes too, so work on other threads can post its results before the next
            // round.
            Thread.sleep(100);
        }
    }

    /** The server's seed with the event's times moved by SHIFT, in a folder the server reads. */
    private static void shiftServerSeed() throws Exception {
        // Paths are relative to the working directory, so tests must run from the module's root.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/server.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        shift(seed);
        File folder = new File("target/stubs/shifted");
        folder.mkdirs();
        Files.write(new File(folder, "server.json").toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubs.data", folder.getPath());
    }

    /**
     * Every start_time and end_time anywhere in the tree is moved; a null or non-numeric value
     * there throws.
     */
    private static void shift(JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) shift(item);
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                if (field.getKey().equals("start_time") || field.getKey().equals("end_time")) field.setValue(new JsonPrimitive(field.getValue().getAsLong() + SHIFT));
                else shift(field.getValue());
            }
        }
    }

    /**
     * The bundled seed's sessions, subevents and event days moved by SHIFT. Rows the server has
     * already sent start a week or more later than the seed's days and are left as they are.
     */
    private static void shiftBundledSeed() {
        // Set before the updates, so a second AppContentManager run in the same test does not
        // shift the rows again.
        sSeedShifted = true;
        SQLiteDatabase db = AppgradeDatabase.mSqliteDatabase;
        // Seed rows start before this; server rows are moved by SHIFT, a whole week or more, so
        // they fall at or after it and are skipped.
        long seedDays = EVENT_START + WEEK;
        db.execSQL("UPDATE ongoing SET startdate = startdate + ?, enddate = enddate + ? WHERE startdate < ?", new Object[]{SHIFT, SHIFT, seedDays});
        db.execSQL("UPDATE subevent SET start_time = start_time + ?, end_time = end_time + ? WHERE start_time < ?", new Object[]{SHIFT, SHIFT, seedDays});
        for (String day : new String[]{"event_start_date", "event_end_date"}) {
            // The configured day is epoch seconds as text; anything else throws
            // NumberFormatException.
            long seconds = Long.parseLong(ResourceManager.getString(day));
            // Written back as text with SHIFT added, in the same form as the value read above.
            db.execSQL("INSERT OR REPLACE INTO meta (event_slug, type, name, info, sort, mode, link) VALUES (?, 'config', ?, ?, 0, 'app', '0')",
                    new Object[]{AppgradeApplication.getAppEventSlug(), day, String.valueOf(seconds + SHIFT)});
        }
    }

    /** The number a COUNT query gives. */
    public static int count(String sql) {
        // Reads the first column of the first row; a query giving no rows fails at getInt.
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /** A time of the seed (epoch seconds), in milliseconds as the tests see it. */
    public static long seedTime(long seconds) {
        // With SHIFT = 604800, the seed's 1805108400 becomes 1805713200000.
        return (seconds + SHIFT) * 1000;
    }

    /** The app as its launcher starts it, with its first screen shown. */
    public static MainActivity launch() throws Exception {
        // Before the activity is built, so it never sees an earlier test's database or broadcast
        // manager.
        start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Signs in to the current event as the login form does. */
    public static void signIn(String email, String password) throws Exception {
        User user = new User();
        user.setName(email);
        user.setPassword(password);
        RequestParams params = new RequestParams(RestManager.createRalfClient("https://api.example/api/v1_1/event/smwsp", 120), false);
        params.request.userAttendee(user, true, params.source, new UserAttendeeCallback(params, user));
        // Lets the request and its callback finish before the login form's next steps.
        settle();
        // what the login form does next
        User.syncData();
        android.support.v4.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("login_broadcast"));
        settle();
    }

    public static Fragment shown(MainActivity activity) {
        // Null while nothing is in content_frame.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static void click(View view) throws Exception {
        view.performClick();
        settle();
    }

    /** The texts a view shows, its children's included. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Views that are invisible or gone, and all their children, are left out; so are empty
        // texts.
        if (view == null || view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The names of the entities the lists under a view hold. */
    public static List<String> listed(View view) {
        List<String> names = new ArrayList<>();
        if (view instanceof android.widget.AdapterView) {
            android.widget.Adapter adapter = ((android.widget.AdapterView<?>) view).getAdapter();
            // A list without an adapter gives no names; items that are not Entities are skipped,
            // and an AdapterView's own children are not searched.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof net.lanranor.model.Entity) names.add(((net.lanranor.model.Entity) adapter.getItem(i)).getName());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) names.addAll(listed(((ViewGroup) view).getChildAt(i)));
        }
        return names;
    }

    /** The items of a list, as text. */
    public static List<String> listedNames(android.widget.AdapterView<?> list) {
        List<String> names = new ArrayList<>();
        // A null item gives "null"; a list without an adapter throws.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(String.valueOf(list.getAdapter().getItem(i)));
        return names;
    }
}
