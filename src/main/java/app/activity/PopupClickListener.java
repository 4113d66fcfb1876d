/*
 * Handles taps for two unrelated uses picked by kind: the confirm button that shares a mechanic
 * contact and closes both dialogs, and FAQ question rows that expand one answer while collapsing
 * the previous one. owner, first and second are stored untyped and cast only on click, so the
 * objects passed in must match the kind.
 */
package app.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ui.dialog.MechanicContactDialog;

import com.renromex.obd2.activities.FAQActivity;

/**
 * Kind 0: confirm button of the share confirmation (MechanicContactDialog, message, dialog).
 * Kind 1: question row of the FAQ (FAQActivity, answer text, arrow); one answer is open at a time.
 */
public final class PopupClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object first;
    public final Object second;

    /**
     * Fixes kind at 0, so share-confirmation callers cannot pass a kind that mismatches their
     * arguments.
     */
    public PopupClickListener(MechanicContactDialog dialog, String message, AlertDialog alertDialog) {
        this(dialog, message, alertDialog, 0);
    }

    /**
     * Any kind other than 0 takes the FAQ branch, where owner must be a FAQActivity.
     */
    public PopupClickListener(Object owner, Object first, Object second, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0: {
                MechanicContactDialog dialog = (MechanicContactDialog) this.owner;
                dialog.shareMechanic((String) this.first);
                ((AlertDialog) this.second).dismiss();
                // The contact sheet closes only after the share call and the confirmation
                // dismissal.
                dialog.dismiss();
                return;
            }
            default: {
                FAQActivity activity = (FAQActivity) this.owner;
                TextView answer = (TextView) this.first;
                ImageView arrow = (ImageView) this.second;
                if (answer.getVisibility() == View.VISIBLE) {
                    answer.setVisibility(View.GONE);
                    arrow.setRotation(0f);
                    // Clearing the record means the next opened row finds nothing to close.
                    activity.expandedAnswer = null;
                    activity.expandedArrow = null;
                    return;
                }
                // Closing the answer opened before keeps a single one expanded.
                if (activity.expandedAnswer != null) {
                    activity.expandedAnswer.setVisibility(View.GONE);
                    activity.expandedArrow.setRotation(0f);
                }
                answer.setVisibility(View.VISIBLE);
                arrow.setRotation(180f);
                activity.expandedAnswer = answer;
                activity.expandedArrow = arrow;
                return;
            }
        }
    }
}
