package net.lanranor.contentmanager;

import net.lanranor.AppgradeApplication;
import net.lanranor.BuildConfig;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

/**
 * What a request needs besides its body: the client, the type it syncs, the event, the user, the
 * last update of the type, the language, the client's name and, when paged, the page.
 */
public class RequestParams {
    /**
     * Sent as the source parameter on every call.
     */
    public static final String SOURCE = "android";

    public RalfRequest request;
    public String type;
    public String eventSlug;
    public String userId;
    public long lastUpdate;
    public String language;
    public String source = SOURCE;
    /**
     * Pages are counted from 1.
     */
    public int page = 1;
    public int rpp = BuildConfig.RALF_RPP_REQUEST;

    public RequestParams(RalfRequest request, boolean paged) {
        this(request, AppgradeApplication.getCurrentEventSlug(), "", paged);
    }

    public RequestParams(RalfRequest request, String type, boolean paged) {
        this(request, AppgradeApplication.getCurrentEventSlug(), type, paged);
    }

    public RequestParams(RalfRequest request, String eventSlug, String type, boolean paged) {
        this.request = request;
        this.eventSlug = eventSlug;
        this.type = type;
        this.language = ResourceManager.getString(R.string.language);
        // An empty type skips the database lookup and leaves lastUpdate at 0. type must not be
        // null, since isEmpty would throw.
        this.lastUpdate = type.isEmpty() ? 0 : AppgradeDatabase.getInstance().retrieveLastUpdateForType(type, eventSlug);
    }
}
