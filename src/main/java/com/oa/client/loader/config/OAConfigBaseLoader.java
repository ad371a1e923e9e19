/*
 * Loads the app's configuration JSON from one of three sources: JSON passed in the loader
 * arguments, a server fetch by app id, or a server fetch from a URL held in resources. It decides
 * whether the stored data is out of date and, if so, clears it. It then queues the app config and
 * every page into one SQLite transaction and commits it. Subclasses supply the URL builders, the
 * builder hook, app config setup, debug pages and per-page custom content, and they all write
 * through the shared transaction. The result is true whenever the database holds an app config row
 * afterwards, whether it is fresh or left over from before.
 */
package com.oa.client.loader.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fenrofen.utils.OpenUDID.OpenUDID_manager;
import com.fenrofen.utils.db.SQLiteTransaction;
import com.fenrofen.utils.prefs.SharedHelper;
import com.fenrofen.utils.stream.Net;
import com.fenrofen.utils.task.GenericLoader;
import com.oa.client.OctopusApplication;
import com.oa.client.R;
import com.oa.client.model.DBManager;
import com.oa.client.model.OATab;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.AppConfig;
import com.oa.client.model.table.Page;
import com.oa.client.model.table.Tables;
import com.oa.client.util.Debug;
import com.oa.client.util.stats.OAStats;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OAConfigBaseLoader extends GenericLoader<Boolean> {

    /**
     * This is how long, in milliseconds, the loader spins waiting for OpenUDID before going on
     * without it.
     */
    private static final int UDID_RETRY_TIMEOUT = 10000;
    protected DBManager mDatabase;
    private String mJsonApp;
    private String mAppId;
    /**
     * Created at the start of each load. Every insert from this class and its subclasses is queued
     * here and applied only on commit.
     */
    private SQLiteTransaction mQueryGroup;

    public OAConfigBaseLoader(Context context, Bundle params) {
        super(context);
        mDatabase = DBManager.getInstance(context);
        // With no arguments, both fields stay null and the config is fetched from the resource
        // URL.
        if (params != null) {
            mJsonApp = params.getString("com.octopusapps.jotasondata");
            mAppId = params.getString("com.octopusapps.app_id_from_rtm_app");
        }
    }

    @Override
    public Boolean loadInBackground() {
        SharedHelper.init(mContext);
        try {
            final boolean fromBuilder = !TextUtils.isEmpty(mJsonApp);
            final boolean fromID = !TextUtils.isEmpty(mAppId);
            final OAStats stats = OAStats.with(mContext);
            // Stats are initialised with true only when neither builder JSON nor an app id was
            // given.
            stats.init(!fromBuilder && !fromID);

            mQueryGroup = mDatabase.newSQLiteTransaction();

            OpenUDID_manager.sync(mContext);

            // Wait until OpenUDID is initialized or the timeout passes
            boolean OpenUDID_initialized = OpenUDID_manager.isInitialized();
            final long startTime = System.currentTimeMillis();
            // This is a busy loop that keeps the thread polling until OpenUDID reports it is ready
            // or 10 seconds pass. It then carries on either way.
            while (!OpenUDID_initialized && System.currentTimeMillis() - startTime < UDID_RETRY_TIMEOUT) {
                OpenUDID_initialized = OpenUDID_manager.isInitialized();
            }


            if (fromBuilder) { // No need to make a call to the server, json was provided by the builder
                log("Loading app from json (builder)");
                // mJsonApp already holds the builder's JSON, so this hook runs before that same
                // string is parsed below.
                onLoadJsonFromBuilder();
            } else if (fromID) {
                log("Loading app by id: " + mAppId);
                mJsonApp = Net.get(getJsonUrlFromId(mAppId));
            } else {
                log("Loading app from url");
                mJsonApp = Net.get(getJsonUrlFromUrl(mContext.getResources().getString(R.string.json_url)));
            }

            // A null or malformed string throws JSONException here, which skips all writes and
            // leaves the previously stored data in place.
            final JSONObject config = new JSONObject(mJsonApp);

            final JSONArray pages = config.getJSONArray("pages");
            final JSONObject app = config.getJSONObject("app");
            final JSONObject navigations = config.getJSONObject("navigations");
            // admobs and notifications are optional and may reach initAppConfig as null, whereas
            // pages, app, navigations and clsid are required.
            final JSONObject admobs = config.optJSONObject("admobs");
            final JSONObject notifications = config.optJSONObject("notifications");

            final String clsid = app.getString(AppConfig.CLSID.fieldName);
            final String date_updated = app.optString(AppConfig.DATE_UPDATED.fieldName);

            // The delete and all the inserts become visible only on commit. A JSON error raised by
            // initAppConfig or addFakePages therefore skips the commit entirely.
            if (checkToUpdate(!TextUtils.isEmpty(mJsonApp), clsid, date_updated)) {
                clearData();
                initAppConfig(app, navigations, admobs, notifications);

                if (OctopusApplication.isDebug())
                    addFakePages();

                for (int i = 0; i < pages.length(); i++)
                    addPageData(pages.getJSONObject(i));

                mQueryGroup.commit();
            }

        } catch (JSONException e) {
            Log.e("OAConfigLoader", "Unexpected JSON format", e);
        } catch (IOException e) {
            Log.e("OAConfigLoader", "Error while retrieving app config data", e);
        }

        // This runs even after a failed fetch or parse, so the app can still start from the config
        // stored earlier. Only the first row is used to initialise OAConfig.
        final Cursor c = mDatabase.getAppConfig();
        boolean ret = false;
        if (c.moveToFirst()) {
            OAConfig.initFromCursor(c);
            c.close();
            ret = true;
        } else {
            c.close();
        }
        return ret;
    }

    /**
     * Returns false only when the update is not forced, the stored clsid equals the new one, a
     * stored date exists, and that date is the same as or later than the new one, or either date
     * fails to parse. For example, stored date T and new date T gives no update, while a new date
     * later than T gives an update.
     */
    private boolean checkToUpdate(boolean forceUpdate, String clsid, String date_updated) {
        boolean needToUpdate = true;
        final String[] meta = mDatabase.getAppMetadata();
        final String currentClsid = meta[0];
        final String currentDate = meta[1];
        if (!forceUpdate && currentClsid != null && clsid.equals(currentClsid) && !TextUtils.isEmpty(currentDate)) {
            try {
                long curDate = AppConfig.DATE_FORMAT.parse(currentDate).getTime();
                long newDate = AppConfig.DATE_FORMAT.parse(date_updated).getTime();
                if (curDate >= newDate)
                    needToUpdate = false;
            } catch (ParseException e) {
                needToUpdate = false;
            }
        }

        if (needToUpdate)
            log(String.format("App (%s) needs to be updated...", clsid));
        else log(String.format("App (%s) is up to date", clsid));
        return needToUpdate;
    }

    protected abstract void addFakePages();

    protected abstract void onLoadJsonFromBuilder();

    protected abstract String getJsonUrlFromId(String appId) throws IOException;

    protected abstract String getJsonUrlFromUrl(String url) throws IOException;

    protected abstract void initAppConfig(JSONObject app, JSONObject navigations, JSONObject admobs, JSONObject notifications) throws JSONException;

    /**
     * Queues one PAGE row, then one set of rows per item in the page's "data" array, using the
     * table chosen from the page's type. A JSON error ends this page only: any rows already queued
     * for it stay in the transaction, and later pages still load.
     */
    protected void addPageData(JSONObject page) {
        final ContentValues tcontent = new ContentValues();
        JSONArray data;
        int i;
        JSONObject content;
        OATab tab;

        try {
            final String page_id = page.getString("page");

            tcontent.put(Page.PAGE_ID.fieldName, page_id);
            tcontent.put(Page.NAME.fieldName, page.optString(Page.NAME.fieldName));
            tcontent.put(Page.ICON.fieldName, page.optString(Page.ICON.fieldName));
            tcontent.put(Page.THEME.fieldName, page.optString(Page.THEME.fieldName));
            tcontent.put(Page.TABLET_THEME.fieldName, page.optString(Page.TABLET_THEME.fieldName));
            tcontent.put(Page.TYPE.fieldName, page.getString(Page.TYPE.fieldName));
            tcontent.put(Page.TYPE_CLSID.fieldName, page.getString(Page.TYPE_CLSID.fieldName));
            mQueryGroup.appendInsert("PAGE", null, tcontent, true);

            final String type = page.getString(Page.TYPE.fieldName);
            data = page.getJSONArray("data");
            tab = OATab.byName(type);
            i = 0;
            while (i < data.length()) {
                content = data.getJSONObject(i);
                Tables.insertValuesFromJson(tab, content, page_id, mQueryGroup);
                try {
                    // For pages defined by child classes
                    addCustomPageContent(tab, content, page, page_id);
                } catch (JSONException je) {
                    log("Unexpected JSON format in custom page content for page: " + page_id);
                    // This is rethrown so the outer catch stops the remaining items of this page
                    // after logging which page failed.
                    throw je;
                }
                i++;
            }
        } catch (JSONException e) {
            Debug.msg("Unexpected page JSON format");
        }
    }

    protected abstract void addCustomPageContent(OATab tab, JSONObject content, JSONObject page, String pageId) throws JSONException;

    protected void clearData() {
        log("Deleting previous stored data...");
        mDatabase.clearPreviousData();
    }

    /**
     * This needs loadInBackground to have created the transaction, so subclasses may call it only
     * from the hooks invoked during a load.
     */
    protected void appendInsert(String table, ContentValues values) {
        mQueryGroup.appendInsert(table, null, values, true);
    }

    protected void log( String msg){
        Log.d("OAConfigLoader", msg);
    }

}
