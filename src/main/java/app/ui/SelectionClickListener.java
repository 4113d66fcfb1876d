/*
 * Handles a row click by moving the single open or selected position of its adapter. Mode 0 drives
 * SnapshotAdapter.expandedPosition, and any other mode drives TripAdapter.selectedIndex. Both the
 * old row and the new row are rebound, so only one shows as open.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** کلیک انتخاب آیتم */
public final class SelectionClickListener implements View.OnClickListener {

    public final int mode;
    public final RecyclerView.Adapter adapter;
    public final boolean deselect;
    public final int position;

    public SelectionClickListener(RecyclerView.Adapter adapter, boolean deselect, int pos, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.deselect = deselect;
        this.position = pos;
    }

    @Override public void onClick(View v) {
        switch (mode) {
            case 0: {
                SnapshotAdapter sa = (SnapshotAdapter) adapter;
                int oldPos = sa.expandedPosition;
                // deselect is true when the clicked row was already open, so clicking it again
                // stores -1. For example, with row 2 open, clicking row 5 stores 5 and rebinds
                // rows 2 and 5.
                sa.expandedPosition = deselect ? -1 : position;
                sa.notifyItemChanged(oldPos);
                sa.notifyItemChanged(position);
                break;
            }
            default: {
                TripAdapter ta = (TripAdapter) adapter;
                int oldPos = ta.selectedIndex;
                ta.selectedIndex = deselect ? -1 : position;
                ta.notifyItemChanged(oldPos);
                ta.notifyItemChanged(position);
                break;
            }
        }
    }
}
