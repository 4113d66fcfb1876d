/*
 * Click listener with an empty onClick, so attaching it makes a view clickable without any action.
 */
package app.ui;

import android.view.View;

public final class NoOpClickListener
implements View.OnClickListener {
    public NoOpClickListener() {
    }

    @Override
    public void onClick(View view) {
    }
}
