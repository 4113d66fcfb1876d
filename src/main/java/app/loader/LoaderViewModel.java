/*
 * View model that keeps LoaderInfo entries in a SparseObjectArray and, in b, shuts every loader
 * down and clears the array.
 */
package app.loader;

import androidx.emoji2.text.j_2;
import androidx.lifecycle.Q_2;

import app.content.DataLoader;
import collection.SparseObjectArray;

import com.bumptech.glide.manager.r_2;

public class LoaderViewModel extends Q_2 {

    public static final j_2 FACTORY = new j_2(5);

    public final SparseObjectArray loaderInfos = new SparseObjectArray();

    public boolean creatingLoader = false;

    // Tears down every loader, then empties the array
    @Override
    public final void b() {
        SparseObjectArray infos = loaderInfos;
        int count = infos.size;
        for (int i = 0; i < count; i++) {
            LoaderInfo info = (LoaderInfo) infos.values[i];
            DataLoader loader = info.loader;
            // For each loader: cancel and abandon it, detach the observer, call onLoaderReset only
            // when the observer's b flag is set, unregister the listener, then reset the loader.
            loader.cancelLoad();
            loader.abandon();
            r_2 observer = info.observer;
            if (observer != null) {
                info.h(observer);
                if (observer.b) {
                    ((LoaderCallbacks) observer.d).onLoaderReset((DataLoader) observer.c);
                }
            }
            loader.unregisterListener(info);
            if (observer != null) {
                boolean reset = observer.b;
            }
            loader.reset();
        }
        // Nulling each used slot drops references to the infos; setting size to 0 empties the
        // array while keeping its capacity.
        int n = infos.size;
        Object[] objArr = infos.values;
        for (int i = 0; i < n; i++) {
            objArr[i] = null;
        }
        infos.size = 0;
    }
}
