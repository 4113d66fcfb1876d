package app.loader;

import android.os.Bundle;

import app.content.DataLoader;

public interface LoaderCallbacks {

    DataLoader onCreateLoader(int id, Bundle args);
    void onLoadFinished(DataLoader loader, Object data);
    /**
     * Called during teardown before the loader's reset, so the loader's data should be released
     * here.
     */
    void onLoaderReset(DataLoader loader);
}
