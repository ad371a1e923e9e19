/*
 * Supplies the app-specific steps of OAConfigBaseLoader: the JSON URL from a URL or an app id, a
 * log line when the JSON came from the builder extra, the queued APP_CONFIG row and one fake debug
 * page.
 */
package com.oa.client.loader.config;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.oa.client.R;
import com.oa.client.model.OATab;
import com.oa.client.model.table.AppConfig;
import com.oa.client.model.table.Tables;
import com.oa.client.util.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's config loader: the config server's URLs from the string resources, and one
 * APP_CONFIG row from the app JSON.
 */
public class OAConfigLoader extends OAConfigBaseLoader {

    /**
     * A page with an empty data array, so it brings no data items; the tests expect its name,
     * Debug, to come first in PAGE.
     */
    private static final String FAKE_PAGE = "{\"page\":\"debug\",\"name\":\"Debug\",\"type\":\"debug\",\"type_clsid\":\"debug\",\"data\":[]}";

    public OAConfigLoader(Context context, Bundle params) {
        super(context, params);
    }

    @Override
    protected String getJsonUrlFromUrl(String url) {
        return url;
    }

    @Override
    protected String getJsonUrlFromId(String appId) {
        // Fills the app id into the json_url_by_id resource; the tests expect the id demo to fetch
        // /apps/demo.json.
        return mContext.getString(R.string.json_url_by_id, appId);
    }

    @Override
    protected void onLoadJsonFromBuilder() {
        log("Using the app JSON given by the builder");
    }

    @Override
    protected void initAppConfig(JSONObject app, JSONObject navigations, JSONObject admobs, JSONObject notifications) throws JSONException {
        final ContentValues values = new ContentValues();
        // getString throws JSONException when clsid is missing, which fails this step, while the
        // optional fields below give an empty string when absent.
        values.put(AppConfig.CLSID.fieldName, app.getString(AppConfig.CLSID.fieldName));
        values.put(AppConfig.DATE_UPDATED.fieldName, app.optString(AppConfig.DATE_UPDATED.fieldName));
        values.put(AppConfig.NAME.fieldName, app.optString(AppConfig.NAME.fieldName));
        // navigations has no null check, so a null here throws NullPointerException; admobs and
        // notifications may be null and are then stored as SQL NULL.
        values.put(AppConfig.NAVIGATIONS.fieldName, navigations.toString());
        values.put(AppConfig.ADMOBS.fieldName, admobs == null ? null : admobs.toString());
        values.put(AppConfig.NOTIFICATIONS.fieldName, notifications == null ? null : notifications.toString());
        appendInsert(Tables.APP_CONFIG, values);
    }

    @Override
    protected void addFakePages() {
        try {
            // The catch logs and drops the fake page instead of failing the load.
            addPageData(new JSONObject(FAKE_PAGE));
        } catch (JSONException e) {
            Debug.msg("Unexpected fake page JSON format");
        }
    }

    @Override
    protected void addCustomPageContent(OATab tab, JSONObject content, JSONObject page, String pageId) {
        // This app defines no custom page types.
    }
}
