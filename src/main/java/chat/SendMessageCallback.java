/*
 * Retrofit callback for one support-chat send, tied to the optimistic row's position in the
 * activity's message list. A reply counts as sent only when it is 2xx, has a body and that body
 * reports success; then the row takes the server id and the current time. Any other reply, or a
 * network failure, relabels the row and shows a toast. Both paths end in finish(), which unlocks
 * sending again.
 */
package chat;

import android.util.Log;
import android.widget.Toast;

import com.renromex.obd2.activities.SupportChatActivity;
import com.renromex.obd2.api.responses.BaseResponse;
import com.renromex.obd2.models.SupportMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Result of sending one support message. The optimistic row at {@code index} gets the server's
 * id and a time on success, or a failure mark; either way the send button is free again.
 */
public final class SendMessageCallback implements Callback<BaseResponse> {

    public final int index;
    public final SupportChatActivity activity;

    public SendMessageCallback(int index, SupportChatActivity activity) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
        SupportChatActivity a = activity;
        // An HTTP 200 whose body says success false still goes to the failure branch.
        if (response.isSuccessful() && response.body() != null && response.body().success) {
            int messageId = response.body().messageId;
            Log.d("SupportChat", "sendMessage OK id=" + messageId);
            // The list may have shrunk since the send; an out-of-range index leaves no row to
            // update instead of throwing.
            if (index < a.messages.size()) {
                SupportMessage msg = a.messages.get(index);
                msg.id = messageId;
                msg.time_str = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
            }
        } else {
            Log.e("SupportChat", "sendMessage FAILED HTTP=" + response.code());
            // Retrofit leaves body() null for non-2xx replies, so HTTP errors usually show the
            // fixed fallback text.
            String error = response.body() != null && response.body().message != null
                    ? response.body().message : "ارسال پیام ناموفق بود";
            markFailed(error);
        }
        finish();
    }

    @Override
    public final void onFailure(Call<BaseResponse> call, Throwable t) {
        Log.e("SupportChat", "sendMessage onFailure: " + t.getMessage(), t);
        markFailed("خطای شبکه: " + t.getMessage());
        finish();
    }

    private void markFailed(String error) {
        if (index < activity.messages.size()) {
            activity.messages.get(index).time_str = "ارسال نشد ✗";
        }
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs after both success and failure, so the sending flag and button never stay locked.
     */
    private void finish() {
        activity.sending = false;
        activity.sendButton.setEnabled(true);
        if (index < activity.messages.size()) activity.adapter.notifyItemChanged(index);
    }
}
