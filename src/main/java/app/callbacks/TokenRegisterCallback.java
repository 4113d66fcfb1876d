/*
 * Logs the result of the FCM token upload without retrying. A reply counts as success only with an
 * HTTP success code, a body and its success flag set; anything else logs the HTTP code and, when a
 * body exists, its message.
 */
package app.callbacks;

import android.util.Log;

import com.renromex.obd2.api.responses.BaseResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Result of the FCM token upload. Only logged: the token is already saved
 * locally before the upload.
 */
public final class TokenRegisterCallback implements Callback<BaseResponse> {

    @Override
    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
        if (response.isSuccessful() && response.body() != null && response.body().success) {
            Log.d("FCM", "Token registered on server");
        } else {
            Log.w("FCM", "Token registration failed: HTTP " + response.code()
                    + (response.body() != null ? " " + response.body().message : ""));
        }
    }

    @Override
    public void onFailure(Call<BaseResponse> call, Throwable t) {
        // Network errors land here, with no HTTP code to report.
        Log.e("FCM", "Token registration failed: " + t.getMessage());
    }
}
