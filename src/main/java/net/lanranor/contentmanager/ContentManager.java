/*
 * Brings one event's content up to date with one request per type. update() sets mPending to the
 * number of content types, requests each of them, then also requests questions and people, which
 * are outside that count. Each content answer goes through ContentCallback: the rows are saved,
 * the type's last update is recorded, and mPending is counted down. The answer that brings it to
 * zero sends UPDATE_DONE as a local broadcast. Config and entry answers send their own broadcasts
 * as well, and each saved person answer sends UPDATE_ENTRY.
 */
package net.lanranor.contentmanager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.get.PersonCallback;
import net.lanranor.contentmanager.callback.get.QuestionCallback;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawAdvertisement;
import net.lanranor.database.model.ralf.RawCategory;
import net.lanranor.database.model.ralf.RawCompany;
import net.lanranor.database.model.ralf.RawConfig;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RawHyperlink;
import net.lanranor.database.model.ralf.RawMenu;
import net.lanranor.database.model.ralf.RawOnGoing;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RawPlace;
import net.lanranor.database.model.ralf.RawProduct;
import net.lanranor.database.model.ralf.RawSubevent;
import net.lanranor.database.model.ralf.RawWebView;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.table.UpdateDatabaseManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Brings an event's content up to date: each type is asked for what changed since its last update,
 * saved, and its last update recorded. The requests run on Retrofit's threads and their results are
 * saved as they come back.
 */
public class ContentManager {
    /**
     * Local broadcast actions; receivers must register for these same strings.
     */
    public static final String UPDATE_DONE = "UPDATE_DONE";
    public static final String CONFIG_BROADCAST = "config_broadcast";
    public static final String UPDATE_ENTRY = "update_entry";

    /**
     * The twelve types counted towards UPDATE_DONE. Each needs a case in request. A type with no
     * case sends no request, so mPending would never reach zero and UPDATE_DONE would never be
     * sent.
     */
    private static final String[] CONTENT_TYPES = {"menu", "config", "entry", "company", "ongoing", "product",
            "advertisement", "place", "category", "webview", "hyperlink", "subevent"};

    private final String mEventSlug;
    /**
     * Answers still owed in the current round; zero means no counted round is running.
     */
    private int mPending;

    public ContentManager(String eventSlug) {
        mEventSlug = eventSlug;
    }

    /**
     * Updates every type of content, the questions and the people; UPDATE_DONE is sent once every
     * type of content has answered.
     */
    public void update() {
        // Set before any request goes out, so the twelve answers count down from 12.
        mPending = CONTENT_TYPES.length;
        for (String type : CONTENT_TYPES) {
            request(type);
        }
        // Questions and people use their own callbacks, so their answers leave mPending alone.
        request("question");
        request("person");
    }

    /**
     * Sends a single request without resetting mPending. A content type's answer still counts down
     * a round already running, and does nothing when the count is zero.
     */
    public void updateEntity(String type) {
        request(type);
    }

    private void request(String type) {
        // Each request gets a new client built for this event's base address. RequestParams also
        // takes the slug, the type, and whether the type is "person".
        RequestParams params = new RequestParams(RestManager.createRalfClient(
                "https://content.eventapp.example/api/v1_1/event/" + mEventSlug, 120), mEventSlug, type, type.equals("person"));
        RalfRequest request = params.request;
        long lastUpdate = params.lastUpdate;
        String language = params.language;
        String source = params.source;
        // A type with no matching case sends nothing.
        switch (type) {
            case "menu":
                request.responseMenu(lastUpdate, language, source, new ContentCallback<RawMenu>(type) {
                    @Override
                    void save(RequestJson<RawMenu> json) {
                        InsertionContentManager.manageMenu(json, mEventSlug);
                    }
                });
                break;
            case "config":
                request.responseConfig(lastUpdate, language, source, new ContentCallback<RawConfig>(type) {
                    @Override
                    void save(RequestJson<RawConfig> json) {
                        // The application is reconfigured before CONFIG_BROADCAST goes out, so
                        // receivers see the new settings.
                        InsertionContentManager.manageMeta(json, mEventSlug);
                        AppgradeApplication.reconfigure();
                        broadcast(CONFIG_BROADCAST);
                    }
                });
                break;
            case "entry":
                request.responseEntry(lastUpdate, language, source, new ContentCallback<RawEntry>(type) {
                    @Override
                    void save(RequestJson<RawEntry> json) {
                        InsertionContentManager.manageEntries(json, mEventSlug);
                        // UPDATE_ENTRY goes out only when this answer held at least one entry;
                        // null or empty content sends nothing.
                        if (json.content != null && !json.content.isEmpty()) broadcast(UPDATE_ENTRY);
                    }
                });
                break;
            case "company":
                request.responseCompany(lastUpdate, language, source, new ContentCallback<RawCompany>(type) {
                    @Override
                    void save(RequestJson<RawCompany> json) {
                        InsertionContentManager.manageCompany(json, mEventSlug);
                    }
                });
                break;
            case "ongoing":
                request.responseOnGoing(lastUpdate, language, source, new ContentCallback<RawOnGoing>(type) {
                    @Override
                    void save(RequestJson<RawOnGoing> json) {
                        InsertionContentManager.manageOnGoings(json, mEventSlug);
                    }
                });
                break;
            case "product":
                request.responseProduct(lastUpdate, language, source, new ContentCallback<RawProduct>(type) {
                    @Override
                    void save(RequestJson<RawProduct> json) {
                        InsertionContentManager.manageProducts(json, mEventSlug);
                    }
                });
                break;
            case "advertisement":
                request.responseAdvertisement(lastUpdate, language, source, new ContentCallback<RawAdvertisement>(type) {
                    @Override
                    void save(RequestJson<RawAdvertisement> json) {
                        InsertionContentManager.manageAdvertisements(json, mEventSlug);
                    }
                });
                break;
            case "place":
                request.responsePlace(lastUpdate, language, source, new ContentCallback<RawPlace>(type) {
                    @Override
                    void save(RequestJson<RawPlace> json) {
                        InsertionContentManager.managePlaces(json, mEventSlug);
                    }
                });
                break;
            case "category":
                request.responseCategory(lastUpdate, language, source, new ContentCallback<RawCategory>(type) {
                    @Override
                    void save(RequestJson<RawCategory> json) {
                        InsertionContentManager.manageCategory(json, mEventSlug);
                    }
                });
                break;
            case "webview":
                request.responseWebView(lastUpdate, language, source, new ContentCallback<RawWebView>(type) {
                    @Override
                    void save(RequestJson<RawWebView> json) {
                        InsertionContentManager.manageWebView(json, mEventSlug);
                    }
                });
                break;
            case "hyperlink":
                request.responseHyperlink(lastUpdate, language, source, new ContentCallback<RawHyperlink>(type) {
                    @Override
                    void save(RequestJson<RawHyperlink> json) {
                        InsertionContentManager.manageHyperlinks(json, mEventSlug);
                    }
                });
                break;
            case "subevent":
                request.responseSubevent(lastUpdate, language, source, new ContentCallback<RawSubevent>(type) {
                    @Override
                    void save(RequestJson<RawSubevent> json) {
                        InsertionContentManager.manageSubevent(json, mEventSlug);
                    }
                });
                break;
            case "question":
                // Questions are handled by QuestionCallback from the shared params, not by
                // ContentCallback.
                request.responseQuestion(type, lastUpdate, language, source, new QuestionCallback(params));
                break;
            case "person":
                // The timeline lists a post only once its author is stored, so it reloads as people come in.
                request.responsePerson(type, lastUpdate, language, source, params.page, params.rpp, new PersonCallback(params) {
                    @Override
                    protected void saveData(RequestJson<RawPerson> json) {
                        // The people are saved first, so by the time the broadcast arrives they
                        // are already stored.
                        super.saveData(json);
                        broadcast(UPDATE_ENTRY);
                    }
                });
                break;
        }
    }

    private void broadcast(String action) {
        // Delivered only inside this app's process, through the application context.
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent(action));
    }

    /**
     * Saves one type's changes and records its last update; every answer, good or bad, counts
     * towards UPDATE_DONE.
     */
    private abstract class ContentCallback<T> implements Callback<RequestJson<T>> {
        private final String mType;

        ContentCallback(String type) {
            mType = type;
        }

        /**
         * Each type supplies its own save; it runs before the type's last update is recorded.
         */
        abstract void save(RequestJson<T> json);

        @Override
        public void success(RequestJson<T> json, Response response) {
            save(json);
            // The answer's last_update is recorded for this type and event only after its rows
            // have been saved.
            UpdateDatabaseManager.updateLastUpdateForEntityOrType(mType, json.last_update, mEventSlug);
            finished();
        }

        @Override
        public void failure(RetrofitError error) {
            // A failure saves nothing and leaves the last update as it was. It still counts down,
            // so UPDATE_DONE arrives even when some types fail.
            finished();
        }

        private void finished() {
            // The >0 guard stops an answer that arrives outside a round from driving the count
            // negative or sending UPDATE_DONE again. Within a round of 12, the twelfth answer
            // takes the count from 1 to 0 and sends it.
            if (mPending > 0 && --mPending == 0) broadcast(UPDATE_DONE);
        }
    }
}
