/*
 * Base for loaders whose subclasses do their work in loadInBackground on a worker thread.
 */
package com.fenrofen.utils.task;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * An AsyncTaskLoader that keeps the Context it was given and loads as soon as it is started.
 */
public abstract class GenericLoader<T> extends AsyncTaskLoader<T> {

    protected Context mContext;

    public GenericLoader(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onStartLoading() {
        // Every start, including a restart, loads again, since this class keeps no earlier result
        // to deliver instead.
        forceLoad();
    }
}
