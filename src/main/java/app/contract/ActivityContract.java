/*
 * Abstract contract pairing an Intent built from an input with parsing of the returned result code
 * and Intent; by default no synchronous result is offered, so the Intent is launched.
 */
package app.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

public abstract class ActivityContract<I, O> {

    public abstract Intent createIntent(Context context, I input);

    public abstract O parseResult(int resultCode, Intent intent);

    public ActivityResultContract.SynchronousResult<O> getSynchronousResult(Context context, I input) {
        return null;
    }
}
