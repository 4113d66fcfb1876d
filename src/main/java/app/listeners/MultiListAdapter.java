/*
 * RecyclerView adapter that serves one of two lists, chosen at construction by mode: notifications
 * from a List of AppNotification, or a mechanic contact dialog's mechanics list. Every adapter
 * method switches on mode and casts data to match, so data must agree with the mode. The
 * no-argument constructor leaves data null until a caller assigns the notification list.
 */
package app.listeners;

import com.renromex.obd2.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.activity.ActionClickListener;
import app.ui.dialog.ContactViewHolder;
import app.ui.dialog.MechanicContactDialog;

import com.renromex.obd2.models.MechanicContact;
import com.renromex.obd2.models.subscription.AppNotification;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public final class MultiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 0: list of notifications, 1: mechanic contacts of a dialog
    public final int mode;
    /**
     * Holds a List in mode 0 or the MechanicContactDialog in mode 1; it is read afresh on every
     * call, so reassigning it and then notifying refreshes the rows.
     */
    public Object data;

    public MultiListAdapter() {
        this.mode = 0;
    }
    public MultiListAdapter(MechanicContactDialog mechanicContactDialog) {
        this.mode = 1;
        this.data = mechanicContactDialog;
    }
    @Override
    public final int getItemCount() {
        switch (this.mode) {
            case 0:
                // Dereferences data, so in mode 0 it must already hold a list when the
                // RecyclerView asks for a count.
                return ((List) this.data).size();
            default:
                return ((MechanicContactDialog) this.data).mechanics.size();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.mode) {
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
                NotificationViewHolder holder = new NotificationViewHolder(view);
                // View lookups happen once per created holder and are cached in its fields, so
                // binding does not search the layout again.
                holder.iconView = view.findViewById(R.id.notifIcon);
                holder.titleView = view.findViewById(R.id.notifTitle);
                holder.messageView = view.findViewById(R.id.notifMessage);
                holder.dateView = view.findViewById(R.id.notifDate);
                return holder;
            default:
                TextView textView = (TextView) LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false);
                // setPadding takes pixels, not dp, so these gaps look smaller on denser screens.
                textView.setPadding(8, 12, 8, 12);
                return new ContactViewHolder(textView);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int position) {
        switch (this.mode) {
            case 0:
                NotificationViewHolder notificationVH = (NotificationViewHolder) recyclerHolder;
                AppNotification notif = ((List<AppNotification>) this.data).get(position);
                notificationVH.iconView.setText(notif.getIcon());
                notificationVH.titleView.setText(notif.title);
                notificationVH.messageView.setText(notif.message);

                // Keeps the first ten characters of created_at, which assumes the string has at
                // least ten; a null date shows as blank.
                String date = notif.created_at != null
                        ? notif.created_at.substring(0, 10) : "";
                notificationVH.dateView.setText(date);

                // Read notifications are dimmed. Alpha is set for both states because recycled
                // views keep their previous value.
                notificationVH.itemView.setAlpha(notif.is_read ? 0.65f : 1.0f);
                return;
            default:
                TextView tv = (TextView) recyclerHolder.itemView;
                MechanicContact mc = (MechanicContact) ((MechanicContactDialog) this.data).mechanics.get(position);
                tv.setText(mc.getDisplayName());
                // A new listener carrying this row's contact replaces any listener left on the
                // recycled view from an earlier position.
                tv.setOnClickListener(new ActionClickListener(this, mc, 6));
                return;
        }
    }
}
