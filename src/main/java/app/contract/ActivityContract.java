package app.contract;

import app.wrapper.TaggedHolder;

import android.content.Intent;

import androidx.fragment.app.F_2;

public abstract class ActivityContract<I, O> {

    public abstract Intent createIntent(F_2 context, I input);

    public abstract O parseResult(int resultCode, Intent intent);

    /**
     * The base version always returns null; subclasses may override it.
     */
    public TaggedHolder getSynchronousResult(F_2 context, I input) {
        return null;
    }
}
