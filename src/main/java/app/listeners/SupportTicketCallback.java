/*
 * Handles the reply to the request for the user's active support ticket, the first step of the
 * support chat. On success it stores the ticket id on the activity, swaps the status view for the
 * message list and starts the full message load with SupportMessagesCallback action 0, which in
 * turn starts polling. Any failure, HTTP or network, shows a red status line with the code or
 * error and starts neither the message load nor polling.
 */
package app.listeners;

import android.util.Log;
import android.view.View;

import com.renromex.obd2.activities.SupportChatActivity;
import com.renromex.obd2.api.responses.SupportTicketResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for loading the active support ticket.
 */
public final class SupportTicketCallback implements Callback<SupportTicketResponse> {

    public final SupportChatActivity activity;

    public SupportTicketCallback(SupportChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(Call<SupportTicketResponse> call, Response<SupportTicketResponse> response) {
        Log.d("SupportChat", "loadTicket onResponse HTTP=" + response.code());
        if (response.isSuccessful() && response.body() != null) {
            Log.d("SupportChat", "loadTicket body.success=" + response.body().success
                    + " ticket=" + (response.body().ticket != null ? response.body().ticket.id : "null"));
        }

        if (!response.isSuccessful()) {
            try {
                // Reading the error body can throw IOException; it is caught so the status line
                // below is still shown.
                Log.e("SupportChat", "loadTicket errorBody: "
                        + (response.errorBody() != null ? response.errorBody().string() : "null"));
            } catch (IOException e) {
                Log.e("SupportChat", "errorBody read failed", e);
            }
        }

        SupportChatActivity a = activity;
        if (response.isSuccessful() && response.body() != null && response.body().success) {
            // Kept on the activity because the message load below reads it back from there
            // together with sessionToken.
            a.ticketId = response.body().ticket.id;
            Log.d("SupportChat", "ticket OK id=" + a.ticketId);
            a.statusText.setVisibility(View.GONE);
            a.progressBar.setVisibility(View.GONE);
            a.messageList.setVisibility(View.VISIBLE);
            a.emptyView.setVisibility(View.VISIBLE);
            Log.d("SupportChat", "loadAllMessages() ticketId=" + a.ticketId);
            // Chained here so messages are requested only once a ticket id exists.
            a.api.getSupportMessages(a.sessionToken, a.ticketId, 0)
                    .enqueue(new SupportMessagesCallback(a, 0));
        } else {
            Log.e("SupportChat", "loadTicket FAILED HTTP=" + response.code());
            // This branch also covers replies with success false, so the code shown can be 200.
            a.showStatus("خطا در اتصال به پشتیبانی (HTTP " + response.code() + ")", "#EF5350");
        }
    }

    @Override
    public final void onFailure(Call<SupportTicketResponse> call, Throwable t) {
        Log.e("SupportChat", "loadTicket onFailure: " + t.getClass().getSimpleName()
                + " — " + t.getMessage(), t);
        activity.showStatus("خطای شبکه: " + t.getMessage(), "#EF5350");
    }
}
