/*
 * Makes a bare TextView the whole screen and starts loader 0 with the launch extras; when the
 * loader reports true, it shows the config name from OAConfig and then the page names read from
 * PAGE.
 */
package com.oa.client;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.oa.client.loader.config.OAConfigLoader;
import com.oa.client.model.DBManager;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.Page;
import com.oa.client.model.table.Tables;

/**
 * The launcher: loads the app config from the intent's extras and shows the app's name and its
 * pages, or a message when there is no config.
 */
public class MainActivity extends Activity implements LoaderManager.LoaderCallbacks<Boolean> {

    private TextView mText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mText = new TextView(this);
        setContentView(mText);
        // initLoader reuses a loader with id 0 that already exists, for example across a
        // configuration change; the extras are null when the intent carries none.
        getLoaderManager().initLoader(0, getIntent().getExtras(), this);
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        return new OAConfigLoader(this, args);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean loaded) {
        if (!loaded) {
            mText.setText(R.string.no_config);
            return;
        }
        // Relies on OAConfig having been filled before this point; this class never fills it, and
        // getAppName throws while it is empty.
        final StringBuilder text = new StringBuilder(OAConfig.getAppName());
        final Cursor c = DBManager.getInstance(this).getReadableDatabase().query(Tables.PAGE,
                new String[]{Page.NAME.fieldName}, null, null, null, null, "rowid");
        while (c.moveToNext())
            text.append('\n').append(c.getString(0));
        c.close();
        mText.setText(text);
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
    }
}
