package app.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import app.diagnostics.LogEntry;
import app.listeners.MultiListAdapter;
import app.runnables.TaggedRunnable;
import app.ui.LogViewHolder;
import app.ui.TripAdapter;
import app.ui.dialog.MechanicContactDialog;
import car.diag.db.Trip;
import trips.TripListener;

import com.renromex.obd2.activities.AIChatActivity;
import com.renromex.obd2.api.responses.ChatSessionsResponse;
import com.renromex.obd2.models.MechanicContact;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Click listener shared by several screens; kind picks the action and what first and second
 * hold:
 * 0 notification popup "settings" button (Activity, dialog);
 * 1 continue an AI-diagnosis session (adapter, SessionSummary);
 * 2 developer log row, copies the entry (LogViewHolder, LogEntry);
 * 3 simple trip-history row (TripListener, Trip);
 * 4 PDF report of an analysed trip (TripAdapter, TripRecord);
 * 5 cancel of the share confirmation (MechanicContactDialog, confirmation dialog);
 * 6 saved mechanic picked in the contact sheet (MultiListAdapter, MechanicContact).
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public ActionClickListener(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0: {
                Activity activity = (Activity) this.first;
                ((DialogInterface) this.second).dismiss();
                Intent intent = new Intent();
                // The per-app notification page exists from API 26; older systems get the app's
                // details page, where notifications are switched on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                } else {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                }
                activity.startActivity(intent);
                return;
            }
            case 1: {
                ChatSessionsResponse.SessionSummary session = (ChatSessionsResponse.SessionSummary) this.second;
                Context context = view.getContext();
                // Same extras as a newly started chat, but without log_id, so closing it does not
                // confirm a credit a second time.
                Intent intent = new Intent(context, AIChatActivity.class);
                intent.putExtra("session_id", session.id);
                intent.putExtra("read_only", false);
                intent.putExtra("remaining_messages", Math.max(0, session.maxFollowUp - session.messageCount));
                intent.putExtra("user_symptoms", session.userSymptoms);
                intent.putExtra("first_ai_response", session.firstAiPreview);
                context.startActivity(intent);
                return;
            }
            case 2: {
                LogEntry entry = (LogEntry) this.second;
                Context context = ((LogViewHolder) this.first).itemView.getContext();
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(entry.timestampMillis));
                StringBuilder text = new StringBuilder();
                text.append(time).append(" [").append(entry.source).append("] ").append(entry.category)
                        .append('\n').append(entry.action);
                if (entry.value != null && !entry.value.isEmpty()) {
                    text.append('\n').append(entry.value);
                }
                if (entry.raw != null && !entry.raw.isEmpty()) {
                    text.append("\nRaw: ").append(entry.raw);
                }
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("OBD log", text.toString()));
                Toast.makeText(context, "Log entry copied", Toast.LENGTH_SHORT).show();
                return;
            }
            case 3: {
                TripListener listener = (TripListener) this.first;
                if (listener != null) {
                    listener.onTripClick((Trip) this.second);
                }
                return;
            }
            case 4: {
                TripAdapter adapter = (TripAdapter) this.first;
                Toast.makeText(view.getContext(), "\u062f\u0631 \u062d\u0627\u0644 \u0633\u0627\u062e\u062a \u06af\u0632\u0627\u0631\u0634 PDF...", Toast.LENGTH_SHORT).show();
                // The report is built off the UI thread; TaggedRunnable 6 posts the result back.
                adapter.executor.execute(new TaggedRunnable(adapter, this.second, 6));
                return;
            }
            case 5: {
                // Cancel closes only the confirmation; the contact sheet stays open for edits.
                ((DialogInterface) this.second).dismiss();
                return;
            }
            default: {
                MechanicContact contact = (MechanicContact) this.second;
                MechanicContactDialog dialog = (MechanicContactDialog) ((MultiListAdapter) this.first).data;
                dialog.nameInput.setText(contact.name != null ? contact.name : "");
                dialog.phoneInput.setText(contact.phone);
                dialog.phoneInput.setError(null);
                return;
            }
        }
    }
}
