/*
 * Holds the table names, the CREATE statements DBManager runs on first open, the list it clears,
 * and a helper that queues one PAGE_DATA row per page data item.
 */
package com.oa.client.model.table;

import android.content.ContentValues;

import com.fenrofen.utils.db.SQLiteTransaction;
import com.oa.client.model.OATab;

import org.json.JSONObject;

public class Tables {

    public static final String PAGE = "PAGE";
    public static final String APP_CONFIG = "APP_CONFIG";
    public static final String PAGE_DATA = "PAGE_DATA";

    public static final String[] ALL = {PAGE, APP_CONFIG, PAGE_DATA};

    /**
     * page in PAGE is UNIQUE, so two pages with one id make a commit fail unless replace was
     * chosen; PAGE_DATA has no key, so its rows may repeat.
     */
    public static final String[] CREATE = {
            "CREATE TABLE PAGE (page TEXT UNIQUE, name TEXT, icon TEXT, theme TEXT, tablet_theme TEXT, type TEXT, type_clsid TEXT)",
            "CREATE TABLE APP_CONFIG (clsid TEXT, date_updated TEXT, name TEXT, navigations TEXT, admobs TEXT, notifications TEXT)",
            "CREATE TABLE PAGE_DATA (page TEXT, type TEXT, data TEXT)"
    };

    /**
     * Queues one PAGE_DATA row for a page's data item: the page id, the tab type and the item's
     * JSON text.
     */
    public static void insertValuesFromJson(OATab tab, JSONObject item, String pageId, SQLiteTransaction transaction) {
        final ContentValues values = new ContentValues();
        values.put("page", pageId);
        values.put("type", tab.name);
        values.put("data", item.toString());
        // The tab name goes in unchecked, so whatever OATab.byName was given is stored.
        transaction.appendInsert(PAGE_DATA, null, values, false);
    }
}
