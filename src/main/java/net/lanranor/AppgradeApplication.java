/*
 * Application subclass that sets up process-wide state at startup: crash reporting, push
 * notifications, the event slugs, time zone, locale, analytics tracker, image loader, theme
 * colors, crash user data and a one-time notification migration. The instance, tracker, slugs and
 * colors live in static fields, so other code reads them through the static getters once onCreate
 * has run. The constructor stores the instance before onCreate, so getContext works as soon as the
 * application object exists. Switching events goes through setCurrentEventSlug, which saves the
 * new slug and calls reconfigure to refresh the colors and time zone.
 */
package net.lanranor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import net.lanranor.model.Person;
import net.lanranor.model.Subevent;
import net.lanranor.model.User;
import net.lanranor.notification.NotificationManager;
import net.lanranor.notification.NotificationOpened;
import net.lanranor.util.LogoutPeriodicTimeManager;
import net.lanranor.util.ResourceManager;

public class AppgradeApplication extends Application {
    private static AppgradeApplication instance;
    private static Tracker tracker;
    /**
     * currentEventSlug starts as the slug saved in preferences and changes through
     * setCurrentEventSlug. appEventSlug comes from R.string.event_slug and also names the
     * SharedPreferences file that stores the current slug.
     */
    private static String currentEventSlug;
    private static String appEventSlug;

    public static Context getContext() {
        return instance;
    }

    public static Tracker getTracker() {
        return tracker;
    }

    public static String getCurrentEventSlug() {
        return currentEventSlug;
    }

    /**
     * Needs configureEventSlug to have run, because appEventSlug names the preferences file. apply
     * updates the in-memory preferences at once and writes to disk in the background. reconfigure
     * then makes the colors and time zone follow the new event.
     */
    public static void setCurrentEventSlug(String eventSlug) {
        currentEventSlug = eventSlug;

        SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(appEventSlug, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("current_event_slug", eventSlug);
        editor.apply();

        reconfigure();
    }

    /**
     * Refreshes only the colors and time zone. The locale, analytics and image loader keep their
     * startup settings.
     */
    public static void reconfigure() {
        configureColors();
        configureTimezone();
    }

    public static String getAppEventSlug() {
        return appEventSlug;
    }

    /**
     * Returns appEventSlug when the app event has event_unified_login_enable set, and the current
     * slug otherwise. For example, with app slug "a" and current slug "b", the flag on gives "a"
     * and the flag off gives "b".
     */
    public static String getEventSlugWithUnifiedLogin() {

        if (ResourceManager.getFlag("event_unified_login_enable", getAppEventSlug())) {
            return appEventSlug;
        }
        return currentEventSlug;
    }

    /**
     * Theme colors filled by configureColors. They hold 0 until it first runs.
     */
    public static int backgroundColor;
    public static int buttonColor;
    public static int disabledColor;
    public static int listSectionColor;
    public static int mainColor;
    public static int pressedColor;
    public static int sideMenuColor;

    /**
     * Setting instance here, before onCreate, makes getContext non-null as soon as the framework
     * has built the application.
     */
    public AppgradeApplication() {
        super();
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered before any activity starts, so its callbacks cover every activity.
        registerActivityLifecycleCallbacks(new LogoutPeriodicTimeManager());

        // Fabric
        Fabric.with(this, new Crashlytics());

        // Git SHA
        Crashlytics.setString("git_sha", BuildConfig.GIT_SHA_COMMIT);

        // OneSignal (Push Notification)
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(new NotificationOpened())
                .init();

        // Order matters here. configureEventSlug sets both slugs before the later steps run, and
        // configureColors fills the static colors that views read.
        configureEventSlug();
        configureTimezone();
        configureLanguage();
        configureAnalytics();
        configureImageLoader();
        configureColors();
        configureUser();
        configureNotification();
    }

    /**
     * Runs only when a user id is stored. It tags crash reports with that id, then with the mail
     * and name from Person.retrieveMyData.
     */
    private void configureUser() {
        String id = User.getUserId();
        if (!TextUtils.isEmpty(id)) {

            Crashlytics.setUserIdentifier(id);

            Person person = Person.retrieveMyData();

            Crashlytics.setUserEmail(person.getMail());
            Crashlytics.setUserName(person.getName());
        }
    }

    private void configureNotification() {

        SharedPreferences sharedPreferences = getSharedPreferences("application-preferences", MODE_PRIVATE);
        boolean isParseMigrated = sharedPreferences.getBoolean("parse_data_migrated", false);
        boolean isFirstRunning = sharedPreferences.getBoolean("isFirstRunning", true);

        // Migration runs only when isFirstRunning is stored as false and the migration flag is not
        // yet set. A missing isFirstRunning key counts as a first run and skips the migration.
        if ((!isFirstRunning) && (!isParseMigrated)) {
            ArrayList<String> eventsAccessed = Subevent.retrieveAccessed();
            for (String slug : eventsAccessed) {
                long participantId = User.getParticipantId(slug);
                boolean eventRestricted = ResourceManager.getFlag("event_restricted", slug);
                // Skips a restricted event when the participant id is 0. An unrestricted event
                // with id 0 still subscribes.
                if (!(eventRestricted && participantId == 0))
                    NotificationManager.subscribe(slug, participantId);
            }
            NotificationManager.sendMigrated();
        }

        // Written on every start, whether or not the loop ran, so later starts never repeat the
        // migration while these preferences exist.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("parse_data_migrated", true);
        editor.putInt("version_code", BuildConfig.VERSION_CODE);
        editor.apply();
    }

    public static void configureColors() {
        mainColor = ResourceManager.getColor(R.color.main_bar_color);
        listSectionColor = ResourceManager.getColor(R.color.list_section_color);
        buttonColor = ResourceManager.getColor(R.color.button_color);
        disabledColor = ResourceManager.getColor(R.color.past_event_confirmed);
        backgroundColor = ResourceManager.getColor(R.color.background_color);
        sideMenuColor = ResourceManager.getColor(R.color.side_menu_color);
        pressedColor = ResourceManager.getColor(R.color.pressed_lanranor_color);
    }


    private void configureEventSlug() {
        // The saved current_event_slug falls back to appEventSlug, so before any switch both slugs
        // are equal.
        appEventSlug = AppgradeApplication.getContext().getResources().getString(R.string.event_slug);
        SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(appEventSlug, Context.MODE_PRIVATE);
        currentEventSlug = settings.getString("current_event_slug", appEventSlug);
    }

    private void configureAnalytics() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        // Hits stored locally are sent every 1800 seconds, which is 30 minutes.
        analytics.setLocalDispatchPeriod(1800);

        tracker = analytics.newTracker("UA-000000000-0");
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

    private void configureImageLoader() {
        // 2 * 1024 * 1024 = 2,097,152 bytes for the frequency-limited memory cache. The disk cache
        // in the app's own cache/cache directory has no size limit.
        int max_cache_size = 2 * 1024 * 1024;
        File cacheDir = StorageUtils.getOwnCacheDirectory(
                this.getApplicationContext(),
                "cache/cache");

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                            .cacheInMemory(true)
                                            .cacheOnDisk(true)
                                            .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this.getApplicationContext())
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY)
                .memoryCache(new UsingFreqLimitedMemoryCache(max_cache_size))
                .discCache(new UnlimitedDiskCache(cacheDir))
                .imageDownloader(new BaseImageDownloader(this.getApplicationContext()))
                .defaultDisplayImageOptions(options)
                .build();

        // Must run before any displayImage call, such as those in the banner fragments.
        ImageLoader.getInstance().init(config);
    }

    private static void configureTimezone() {
        // An empty value from ResourceManager falls back to the packaged resource string.
        String timezoneName = ResourceManager.getString(R.string.event_timezone);

        if (TextUtils.isEmpty(timezoneName)) {
            timezoneName = AppgradeApplication.getContext().getResources().getString(R.string.event_timezone);
        }
        // TimeZone.getTimeZone returns GMT for an unknown ID, and setDefault changes the zone for
        // the whole process.
        TimeZone t = TimeZone.getTimeZone(timezoneName);
        TimeZone.setDefault(t);
    }

    private void configureLanguage() {
        String languageName = ResourceManager.getString(R.string.language);
        Locale defaultLocation;
        Configuration configuration;

        if(TextUtils.isEmpty(languageName)){
            languageName = getResources().getString(R.string.language);
        }

        // Only en, th and es are mapped. Any other code, for example "fr", selects pt-BR.
        switch (languageName) {

            case "en":
                defaultLocation = new Locale("en", "US");

                break;
            case "th":
                defaultLocation = new Locale("th", "TH");

                break;
            case "es":
                defaultLocation = new Locale("es", "ES");

                break;

            default:
                 defaultLocation = new Locale("pt", "BR");

        }

        // Sets both the JVM default locale and the resources configuration, so formatters and
        // localized resources use the same locale.
        Locale.setDefault(defaultLocation);
        configuration = getResources().getConfiguration();
        configuration.locale = defaultLocation;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
}
