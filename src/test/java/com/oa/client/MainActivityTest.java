/*
 * Runs the whole launch path through StartApp.show under Robolectric, with a builder JSON extra,
 * an app id or no extras, against a MockWebServer on the fixed port the URL resources use, then
 * checks the screen text, the stored rows and the stats flag; it also checks the debug fake page
 * and SQLiteTransaction's rollback.
 */
package com.oa.client;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.fenrofen.utils.db.SQLiteTransaction;
import com.oa.client.loader.config.OAConfigLoader;
import com.oa.client.model.DBManager;
import com.oa.client.util.stats.OAStats;

import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The screen for stubs/apps/sample.json: the app name, then its pages in rowid order.
     */
    private static final String SAMPLE_SCREEN = "Sample App\nHome\nNews\nContact";
    /**
     * The two extra keys the loader reads; StartApp uses the same ones.
     */
    private static final String BUILDER_JSON = "com.octopusapps.jotasondata";
    private static final String APP_ID = "com.octopusapps.app_id_from_rtm_app";

    private final OctopusApplication app = (OctopusApplication) RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private static String sample() throws Exception {
        // A relative path, so the tests must run with the project folder as the working directory.
        return new String(Files.readAllBytes(Paths.get("stubs/apps/sample.json")), UTF_8);
    }

    /** The config server, on the port of the URL resources. */
    private void serve(MockResponse response) throws Exception {
        server.enqueue(response);
        // Only one response is queued, so a test that serves can answer one request.
        server.start(8765);
    }

    private Intent launch(String extra, String value) {
        return new Intent(app, MainActivity.class).putExtra(extra, value);
    }

    private SQLiteDatabase db() {
        // The same helper the app uses, so these queries see the rows the loader wrote.
        return DBManager.getInstance(app).getReadableDatabase();
    }

    private boolean statsOn() {
        // Reads the flag that OAStats.init writes, false when it was never written.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(OAStats.PREF_STATS_ENABLED, false);
    }

    @Test
    public void builderJsonIsStoredAndShown() throws Exception {
        // The sample has four data items, two of them on the news page, and stats stay off when
        // the JSON comes from the builder extra.
        assertEquals(SAMPLE_SCREEN, StartApp.show(launch(BUILDER_JSON, sample())));
        assertEquals(4, DatabaseUtils.queryNumEntries(db(), "PAGE_DATA"));
        assertEquals(2, DatabaseUtils.queryNumEntries(db(), "PAGE_DATA", "page = ?", new String[]{"news"}));
        assertFalse(statsOn());
    }

    @Test
    public void appIdIsFetchedFromTheConfigServerWithTheKey() throws Exception {
        serve(new MockResponse().setBody(sample()));
        assertEquals(SAMPLE_SCREEN, StartApp.show(launch(APP_ID, "demo")));
        final RecordedRequest request = server.takeRequest();
        // The id demo becomes /apps/demo.json through the json_url_by_id resource, and the key
        // comes from the interceptor.
        assertEquals("/apps/demo.json", request.getPath());
        assertEquals(app.getString(R.string.oa_api_key), request.getHeader("X-Api-Key"));
        assertFalse(statsOn());
    }

    @Test
    public void jsonUrlIsFetchedWithoutExtrasAndTurnsStatsOn() throws Exception {
        serve(new MockResponse().setBody(sample()));
        // With no extras, the loader fetches /apps/sample.json, and this is the only case here
        // that turns stats on.
        assertEquals(SAMPLE_SCREEN, StartApp.show(new Intent(app, MainActivity.class)));
        assertEquals("/apps/sample.json", server.takeRequest().getPath());
        assertTrue(statsOn());
    }

    @Test
    public void reloadClearsOldDataAndBadPageDataStopsOnlyThatPage() throws Exception {
        final JSONObject json = new JSONObject(sample());
        // Replaces the first data item of the second page with a plain string, so that page's
        // items fail to parse.
        json.getJSONArray("pages").getJSONObject(1).getJSONArray("data").put(0, "not an object");
        StartApp.show(launch(BUILDER_JSON, sample()));
        // The screen is unchanged and two items remain, none of them on news: the reload removed
        // the first load's rows, and the bad item dropped every item of that page.
        assertEquals(SAMPLE_SCREEN, StartApp.show(launch(BUILDER_JSON, json.toString())));
        assertEquals(2, DatabaseUtils.queryNumEntries(db(), "PAGE_DATA"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db(), "PAGE_DATA", "page = ?", new String[]{"news"}));
    }

    @Test
    public void failedFetchKeepsTheEarlierConfig() throws Exception {
        StartApp.show(launch(BUILDER_JSON, sample()));
        // No server was started, so the fetch for unknown fails and the earlier config stays on
        // the screen.
        assertEquals(SAMPLE_SCREEN, StartApp.show(launch(APP_ID, "unknown")));
    }

    @Test
    public void noConfigShowsTheMessage() throws Exception {
        // A 401 with no earlier config makes the loader report false.
        serve(new MockResponse().setResponseCode(401));
        assertEquals(app.getString(R.string.no_config), StartApp.show(launch(APP_ID, "demo")));
    }

    @Test
    public void debugBuildsAddFakePagesBeforeTheRealOnes() throws Exception {
        final Bundle params = new Bundle();
        params.putString(BUILDER_JSON, sample());
        // What a debug build does: OctopusApplication.isDebug() is BuildConfig.DEBUG, false here.
        assertTrue(new OAConfigLoader(app, params) {
            @Override
            protected void initAppConfig(JSONObject app, JSONObject navigations, JSONObject admobs, JSONObject notifications) throws JSONException {
                super.initAppConfig(app, navigations, admobs, notifications);
                addFakePages();
            }
        }.loadInBackground());
        // Debug is first by rowid, and 4 PAGE rows are the three sample pages plus the fake one.
        assertEquals("Debug", DatabaseUtils.stringForQuery(db(), "SELECT name FROM PAGE ORDER BY rowid LIMIT 1", null));
        assertEquals(4, DatabaseUtils.queryNumEntries(db(), "PAGE"));
    }

    @Test
    public void transactionWritesAllOrNothing() {
        final SQLiteTransaction transaction = DBManager.getInstance(app).newSQLiteTransaction();
        final ContentValues page = new ContentValues();
        // page is UNIQUE in PAGE, so the second identical insert aborts under CONFLICT_ABORT.
        page.put("page", "p");
        transaction.appendInsert("PAGE", null, page, false);
        transaction.appendInsert("PAGE", null, page, false);
        assertThrows(SQLiteException.class, transaction::commit);
        // No rows means the first insert was rolled back along with the second.
        assertEquals(0, DatabaseUtils.queryNumEntries(db(), "PAGE"));
    }
}
