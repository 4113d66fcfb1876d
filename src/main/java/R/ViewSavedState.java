package R;

import app.parcel.ParcelCreator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base class for state persisted across instances of a view.
 */
public abstract class ViewSavedState implements Parcelable {
    /** Empty view state. */
    public static final EmptySavedState EMPTY_STATE = new EmptySavedState();
    /**
     * No comment here: the creator is built elsewhere.
     */
    public static final Parcelable.Creator<ViewSavedState> CREATOR = new ParcelCreator(5);

    /**
     * Null when built without a parent state, or when given EMPTY_STATE.
     */
    public final Parcelable superState;

    /**
     * Constructor for a state without a parent state.
     */
    public ViewSavedState() {
        this.superState = null;
    }

    /**
     * Constructor called from derived classes when saving their view state.
     */
    public ViewSavedState(Parcelable parcelable) {
        // Callers with no parent state pass EMPTY_STATE; null is rejected.
        if (parcelable == null) {
            throw new IllegalArgumentException("superState must not be null");
        } else {
            // EMPTY_STATE is stored as null, so the sentinel itself is never written to a parcel.
            if (parcelable == EMPTY_STATE) {
                parcelable = null;
            }
            this.superState = parcelable;
        }
    }

    /**
     * Constructor called when reading from a parcel.
     */
    public ViewSavedState(Parcel parcel, ClassLoader classLoader) {
        Parcelable readParcelable = parcel.readParcelable(classLoader);
        // A null read back becomes EMPTY_STATE, so restored state always has a non-null
        // superState.
        if (readParcelable == null) {
            readParcelable = EMPTY_STATE;
        }
        this.superState = readParcelable;
    }

    @Override
    public final int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.superState, i);
    }
}
