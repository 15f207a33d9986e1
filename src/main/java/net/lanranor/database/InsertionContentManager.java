/*
 * Each manage method takes one parsed API list for one event, calls
 * AppgradeDatabase.getInstance(), then hands the list and the event slug to the matching table
 * query class, whose update() does the writing. The methods are static and keep no state, so one
 * call does not depend on another. How rows are inserted, replaced or removed is decided inside
 * the query classes. createListItem wraps a single object so that a row made or fetched on its own
 * can take the same path as a full list.
 */
package net.lanranor.database;

import java.util.ArrayList;

import net.lanranor.database.model.ralf.RawAdvertisement;
import net.lanranor.database.model.ralf.RawCategory;
import net.lanranor.database.model.ralf.RawCompany;
import net.lanranor.database.model.ralf.RawConfig;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RawHyperlink;
import net.lanranor.database.model.ralf.RawLead;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RawMenu;
import net.lanranor.database.model.ralf.RawOnGoing;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RawPlace;
import net.lanranor.database.model.ralf.RawProduct;
import net.lanranor.database.model.ralf.RawQuestion;
import net.lanranor.database.model.ralf.RawSubevent;
import net.lanranor.database.model.ralf.RawWebView;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.table.AdvertisementQuery;
import net.lanranor.database.table.CategoryQuery;
import net.lanranor.database.table.CompanyQuery;
import net.lanranor.database.table.ConfigQuery;
import net.lanranor.database.table.EntryQuery;
import net.lanranor.database.table.HyperlinkQuery;
import net.lanranor.database.table.LeadQuery;
import net.lanranor.database.table.MailQuery;
import net.lanranor.database.table.MenuQuery;
import net.lanranor.database.table.OnGoingQuery;
import net.lanranor.database.table.PersonQuery;
import net.lanranor.database.table.PlaceQuery;
import net.lanranor.database.table.ProductQuery;
import net.lanranor.database.table.QuestionQuery;
import net.lanranor.database.table.SubeventQuery;
import net.lanranor.database.table.WebViewQuery;

/**
 * Writes what the API sends (or the app bundles) into the database, one list of one type for one
 * event. The last update of the type is recorded by the callers.
 */
public class InsertionContentManager {

    public static void manageMenu(RequestJson<RawMenu> json, String eventSlug) {
        // The result is dropped; the call comes first so that whatever setup getInstance does has
        // happened before the query is built and update() touches the database.
        AppgradeDatabase.getInstance();
        // A new query object is built from this json and slug on each call, and nothing is reused
        // between calls.
        new MenuQuery(json, eventSlug).update();
    }

    public static void manageMeta(RequestJson<RawConfig> json, String eventSlug) {
        AppgradeDatabase.getInstance();
        // eventSlug is passed through unchanged, as in every manage method here.
        new ConfigQuery(json, eventSlug).update();
    }

    public static void manageEntries(RequestJson<RawEntry> json, String eventSlug) {
        AppgradeDatabase.getInstance();
        new EntryQuery(json, eventSlug).update();
    }

    public static void manageCompany(RequestJson<RawCompany> json, String eventSlug) {
        AppgradeDatabase.getInstance();
        new CompanyQuery(json, eventSlug).update();
    }

    public static void manageOnGoings(RequestJson<RawOnGoing> json, String eventSlug) {
        AppgradeDatabase.getInstance();
        new OnGoingQuery(json, eventSlug).update();
    }

    public static void manageProducts(RequestJson<RawProduct> json, String eventSlug) {
        AppgradeDatabase.getInstance();
        new ProductQuery(json, eventSlug).update();
    }

    public static void manageAdvertisements(RequestJson<RawAdvertisement> json, String eventSlug) {
        AppgradeDatabase.getInstance();
        new AdvertisementQuery(json, eventSlug).update();
    }

    public static void managePlaces(RequestJson<RawPlace> json, String eventSlug) {
        AppgradeDatabase.getInstance();
        new PlaceQuery(json, eventSlug).update();
    }

    public static void manageCategory(RequestJson<RawCategory> json, String eventSlug) {
        AppgradeDatabase.getInstance();
        new CategoryQuery(json, eventSlug).update();
    }

    public static void manageWebView(RequestJson<RawWebView> json, String eventSlug) {
        AppgradeDatabase.getInstance();
        new WebViewQuery(json, eventSlug).update();
    }

    public static void manageHyperlinks(RequestJson<RawHyperlink> json, String eventSlug) {
        AppgradeDatabase.getInstance();
        new HyperlinkQuery(json, eventSlug).update();
    }

    public static void manageSubevent(RequestJson<RawSubevent> json, String eventSlug) {
        AppgradeDatabase.getInstance();
        new SubeventQuery(json, eventSlug).update();
    }

    public static void manageQuestion(RequestJson<RawQuestion> json, String eventSlug) {
        AppgradeDatabase.getInstance();
        new QuestionQuery(json, eventSlug).update();
    }

    public static void manageMails(RequestJson<RawMail> json, String eventSlug) {
        AppgradeDatabase.getInstance();
        new MailQuery(json, eventSlug).update();
    }

    public static void managePersons(RequestJson<RawPerson> json, String eventSlug) {
        AppgradeDatabase.getInstance();
        new PersonQuery(json, eventSlug).update();
    }

    public static void manageLeads(RequestJson<RawLead> json, String eventSlug) {
        AppgradeDatabase.getInstance();
        // Leads go through the same path as the other types; a lead made on the device can be
        // wrapped with createListItem and passed here.
        new LeadQuery(json, eventSlug).update();
    }

    /**
     * One row as a list, for a row the app made or got alone.
     */
    public static <T> RequestJson<T> createListItem(T item) {
        // Only content is set on the new RequestJson, and every other field keeps the default its
        // class gives.
        RequestJson<T> json = new RequestJson<>();
        // A fresh list means content holds exactly one element: createListItem(lead) gives a json
        // whose content is [lead], size 1, and this holds even for a null item, since ArrayList
        // accepts null.
        json.content = new ArrayList<>();
        json.content.add(item);
        return json;
    }
}
