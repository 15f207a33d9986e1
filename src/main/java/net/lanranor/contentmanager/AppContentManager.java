/*
 * Imports bundled JSON content into the local database for one event, then runs the incremental
 * ContentManager update. Each get*Json helper parses a raw resource with Gson into a RequestJson
 * of one record type. The parsed payload goes to the matching InsertionContentManager method, and
 * its last_update is recorded under a type name for the event slug. The first run imports every
 * type; later runs re-import only menu and config, and only when no last update is stored for
 * them. mEventSlug and mGson are set per intent, before any helper runs.
 */
package net.lanranor.contentmanager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawAdvertisement;
import net.lanranor.database.model.ralf.RawCategory;
import net.lanranor.database.model.ralf.RawCompany;
import net.lanranor.database.model.ralf.RawConfig;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RawHyperlink;
import net.lanranor.database.model.ralf.RawMenu;
import net.lanranor.database.model.ralf.RawOnGoing;
import net.lanranor.database.model.ralf.RawPlace;
import net.lanranor.database.model.ralf.RawProduct;
import net.lanranor.database.model.ralf.RawQuestion;
import net.lanranor.database.model.ralf.RawSubevent;
import net.lanranor.database.model.ralf.RawWebView;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.table.UpdateDatabaseManager;

public class AppContentManager extends IntentService {
	/**
	 * Created anew in syncService; every get*Json helper reads it, so the helpers must only run
	 * after syncService has set it.
	 */
	private Gson mGson;
	/**
	 * Read from the application at the start of each intent; it scopes every insertion and every
	 * last-update record.
	 */
	private String mEventSlug;

	/**
	 * IntentService uses this name for its worker thread, so onHandleIntent runs off the main
	 * thread.
	 */
	public AppContentManager(){
		super("ContentManagerService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Refreshed before every sync so that records are stored under the slug the application
		// reports at that moment.
		mEventSlug = AppgradeApplication.getAppEventSlug();
		syncService();
	}

	/**
	 * synchronized keeps two syncs on this instance from interleaving their imports.
	 */
	public synchronized void syncService(){
		// A missing key reads as true, so a fresh install takes the full import path.
		boolean isFirstRunning = this.getSharedPreferences("application-preferences", Context.MODE_PRIVATE).getBoolean("isFirstRunning", true);
		mGson = new Gson();
		if(isFirstRunning){
			firstUpdate();
		}
		else{
			// A stored last update of 0 counts as never imported, so menu is reloaded from the
			// resource; any other value leaves the stored menu alone.
			if(AppgradeDatabase.getInstance().retrieveLastUpdateForType("menu") == 0){
				RequestJson<RawMenu> rawMenu = getMenuJson();
				InsertionContentManager.manageMenu(rawMenu, mEventSlug);
				UpdateDatabaseManager.updateLastUpdateForEntityOrType("menu", rawMenu.last_update, mEventSlug);
			}
			if(AppgradeDatabase.getInstance().retrieveLastUpdateForType("config") == 0){
				RequestJson<RawConfig> rawConfig = getConfigJson();
				InsertionContentManager.manageMeta(rawConfig, mEventSlug);
				UpdateDatabaseManager.updateLastUpdateForEntityOrType("config", rawConfig.last_update, mEventSlug);
			}
		}
		// Runs after either branch, so the incremental update always follows the local import.
		ContentManager contentManager = new ContentManager(mEventSlug);
		contentManager.update();
	}

	/**
	 * Imports in a fixed order: menu, config and entry, then the config broadcast, then company,
	 * ongoing, product, advertisement, place, category, webview, hyperlink, subevent and question.
	 */
	private void firstUpdate(){
		SharedPreferences settings = this.getSharedPreferences("application-preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The flag is cleared and committed before any import. If an import throws partway, the
		// next run takes the incremental branch, which re-imports only menu and config.
		editor.putBoolean("isFirstRunning", false);
		editor.commit();
		RequestJson<RawMenu> rawMenu = getMenuJson();
		InsertionContentManager.manageMenu(rawMenu, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("menu", rawMenu.last_update, mEventSlug);

		RequestJson<RawConfig> rawConfig = getConfigJson();
		InsertionContentManager.manageMeta(rawConfig, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("config", rawConfig.last_update, mEventSlug);

		RequestJson<RawEntry> rawEntry = getEntryJson();
		InsertionContentManager.manageEntries(rawEntry, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("entry",rawEntry.last_update, mEventSlug);

		// Sent once menu, config and entries are stored and before the remaining types, so
		// receivers of "config_broadcast" can react while the import continues.
		Intent configIntent = new Intent("config_broadcast");
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(configIntent);

		RequestJson<RawCompany> rawCompany = getCompanyJson();
		InsertionContentManager.manageCompany(rawCompany, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("company",rawCompany.last_update, mEventSlug);

		RequestJson<RawOnGoing> rawOnGoing = getOnGoingJson();
		InsertionContentManager.manageOnGoings(rawOnGoing, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("ongoing", rawOnGoing.last_update, mEventSlug);

		RequestJson<RawProduct> rawProduct = getProductJson();
		InsertionContentManager.manageProducts(rawProduct, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("product", rawProduct.last_update, mEventSlug);

		RequestJson<RawAdvertisement> rawAdvertisement = getAdvertisementJson();
		InsertionContentManager.manageAdvertisements(rawAdvertisement, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("advertisement", rawAdvertisement.last_update, mEventSlug);

		RequestJson<RawPlace> rawPlace = getPlaceJson();
		InsertionContentManager.managePlaces(rawPlace, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("place", rawPlace.last_update, mEventSlug);

		RequestJson<RawCategory> rawCategory = getCategoryJson();
		InsertionContentManager.manageCategory(rawCategory, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("category",rawCategory.last_update, mEventSlug);

		RequestJson<RawWebView> rawWebView = getWebViewJson();
		InsertionContentManager.manageWebView(rawWebView, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("webview",rawWebView.last_update, mEventSlug);

		RequestJson<RawHyperlink> rawHyperlink = getHyperlinkJson();
		InsertionContentManager.manageHyperlinks(rawHyperlink, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("hyperlink",rawHyperlink.last_update, mEventSlug);

		RequestJson<RawSubevent> rawSubevent = getSubeventJson();
		InsertionContentManager.manageSubevent(rawSubevent, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("subevent",rawSubevent.last_update, mEventSlug);
		
		RequestJson<RawQuestion> rawQuestion = getQuestionJson();
		InsertionContentManager.manageQuestion(rawQuestion, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("question",rawQuestion.last_update, mEventSlug);
	}


	/**
	 * All loaders follow one pattern. The anonymous TypeToken subclass keeps the generic
	 * RequestJson<T> type, which erasure would otherwise lose, so Gson can build the right record
	 * class.
	 */
	private RequestJson<RawMenu> getMenuJson(){
		Type collectionType = new TypeToken<RequestJson<RawMenu>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.menu),collectionType);
	}

	private RequestJson<RawConfig> getConfigJson(){
		Type collectionType = new TypeToken<RequestJson<RawConfig>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.config),collectionType);
	}

	private RequestJson<RawHyperlink> getHyperlinkJson() {
		Type collectionType = new TypeToken<RequestJson<RawHyperlink>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.hyperlink), collectionType);
	}

	private RequestJson<RawWebView> getWebViewJson(){
		Type collectionType = new TypeToken<RequestJson<RawWebView>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.webview),collectionType);
	}

	private RequestJson<RawCategory> getCategoryJson(){
		Type collectionType = new TypeToken<RequestJson<RawCategory>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.category),collectionType);
	}

	private RequestJson<RawProduct> getProductJson(){
		Type collectionType = new TypeToken<RequestJson<RawProduct>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.product),collectionType);
	}

	private RequestJson<RawOnGoing> getOnGoingJson(){
		Type collectionType = new TypeToken<RequestJson<RawOnGoing>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.ongoing),collectionType);
	}

	private RequestJson<RawPlace> getPlaceJson(){
		Type collectionType = new TypeToken<RequestJson<RawPlace>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.place),collectionType);
	}

	private RequestJson<RawCompany> getCompanyJson(){
		Type collectionType = new TypeToken<RequestJson<RawCompany>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.company),collectionType);
	}

	private RequestJson<RawAdvertisement> getAdvertisementJson(){
		Type collectionType = new TypeToken<RequestJson<RawAdvertisement>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.advertisement),collectionType);
	}

	private RequestJson<RawEntry> getEntryJson(){
		Type collectionType = new TypeToken<RequestJson<RawEntry>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.entry),collectionType);
	}

	private RequestJson<RawSubevent> getSubeventJson(){
		Type collectionType = new TypeToken<RequestJson<RawSubevent>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.subevent),collectionType);
	}

	private RequestJson<RawQuestion> getQuestionJson(){
		Type collectionType = new TypeToken<RequestJson<RawQuestion>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.question),collectionType);
	}

	/**
	 * An InputStreamReader without a charset decodes the raw resource with the platform default
	 * charset.
	 */
	private BufferedReader jsonReaderFromResource(int resource){
		return new BufferedReader( new InputStreamReader(getResources().openRawResource(resource)));
	}

}
