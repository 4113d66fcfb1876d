/*
 * Long-pressing a session row toggles its selection through the adapter. Returning true consumes
 * the press, so the row's tap listener does not also fire and toggle it back.
 */
package app.ui;

import android.view.View;

public final class SessionLongClickListener
implements View.OnLongClickListener {
    public final SessionHistoryAdapter adapter;
    public final int position;
    public final SessionViewHolder holder;

    public SessionLongClickListener(SessionHistoryAdapter sessionHistoryAdapter, int position, SessionViewHolder sessionViewHolder) {
        this.adapter = sessionHistoryAdapter;
        this.position = position;
        this.holder = sessionViewHolder;
    }

    @Override
    public boolean onLongClick(View view) {
        this.adapter.toggleSelection(this.position, this.holder);
        return true;
    }
}
