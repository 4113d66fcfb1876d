/*
 * Creates a LoaderStore; the owner must also be a ViewModelStoreOwner, or the cast throws.
 */
package app.loader;

import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.t_2;

public abstract class LoaderStores {

	public static LoaderStore createLoaderStore(t_2 owner) {
        return new LoaderStore(owner, ((ViewModelStoreOwner) owner).getViewModelStore());
	}

}
