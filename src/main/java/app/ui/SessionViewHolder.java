/*
 * Holds one chat-session row's views: selection checkbox, date, follow-up hint, preview, message
 * count, and continue and delete buttons, each refilled by SessionHistoryAdapter on every bind.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Fields start null and are assigned by SessionHistoryAdapter.onCreateViewHolder right after construction.
 */
public final class SessionViewHolder
extends RecyclerView.ViewHolder {
    public CheckBox selectBox;
    public TextView dateText;
    public TextView followUpHint;
    public TextView previewText;
    public TextView countText;
    public MaterialButton continueButton;
    public MaterialButton deleteButton;

    public SessionViewHolder(View view) {
        super(view);
    }
}
