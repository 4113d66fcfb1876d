/*
 * Client callbacks to create a loader by id, receive its data and handle its reset.
 */
package app.loader;

import android.os.Bundle;

import androidx.loader.content.Loader;

public interface LoaderCallbacks {

    Loader onCreateLoader(int id, Bundle args);
    void onLoadFinished(Loader loader, Object data);
    void onLoaderReset(Loader loader);
}
