/*
 * Wraps one DataLoader, registers itself as that loader's listener under id 0 and forwards start
 * and stop calls to it; it also keeps the observer and owner so the observer can later be detached
 * or rebound.
 */
package app.loader;

import androidx.lifecycle.A_2;
import androidx.lifecycle.B_2;
import androidx.lifecycle.t_2;

import app.content.DataLoader;
import app.content.LoadCompleteListener;

import com.bumptech.glide.manager.r_2;

public final class LoaderInfo extends A_2 implements LoadCompleteListener {

	public final DataLoader loader;

	public r_2 observer;
	public Object owner;

	public LoaderInfo(DataLoader loader) {
		this.loader = loader;
		loader.registerListener(0, this);
	}

	@Override
    public final void f() {
        loader.startLoading();
    }

	@Override
    public final void g() {
        loader.stopLoading();
    }

	@Override
    public final void h(B_2 observer) {
        // Clearing owner and observer after removal stops reattachObserver from rebinding an
        // observer that was detached.
        super.h(observer);
		this.owner = null;
		this.observer = null;
    }

    // Re-registers the current observer with its owner, if both are set
    public final void reattachObserver() {
        Object owner = this.owner;
        r_2 previousObserver = this.observer;
        if (owner != null && previousObserver != null) {
            // Calling the superclass h rather than this class's h keeps owner and observer set, so
            // both are still available for the d call.
            super.h(previousObserver);
            d((t_2) owner, previousObserver);
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(64);
        sb.append("LoaderInfo{");
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        // The id is written as a fixed #0, matching the id passed at registration.
        sb.append(" #0 : ");
        Class<?> cls = loader.getClass();
        sb.append(cls.getSimpleName());
        sb.append("{");
        sb.append(Integer.toHexString(System.identityHashCode(cls)));
        sb.append("}}");
        return sb.toString();
    }
}
