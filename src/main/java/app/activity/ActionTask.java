/*
 * Packs one of seven small UI or background jobs into a Runnable, chosen by kind and fed by three
 * untyped slots that each case casts to the type it needs. Some cases chain: kind 6 rewraps its
 * data as a kind 0 task for the activity's UI thread, and kind 2 fetches trip insights on the
 * running thread, then posts a kind 3 task through a main-looper Handler to fill the row views.
 * The other cases report a credit rollback, open or report a generated PDF, and show an anomaly
 * snapshot. A wrong object type in a slot fails with ClassCastException only when run() executes.
 */
package app.activity;

import app.ui.TripAdapter;
import app.ui.DashboardViewHolder;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.listeners.StartChatCallback;
import app.wrapper.TaggedHolder;
import app.account.DtcFragment;
import obd.connection.ConnectionManager;
import car.diag.db.TripRecord;
import car.diag.db.AnomalyRecord;

import com.renromex.obd2.MainActivity;
import com.renromex.obd2.activities.AIDiagnosisInputActivity;
import com.renromex.obd2.api.responses.RollbackCreditResponse;
import com.renromex.obd2.models.TripInsightResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Every field is final and set once by a constructor, so one instance performs the same job each
 * time it is run.
 */
public final class ActionTask implements Runnable {

    // Selects which task run() performs.
    public final int kind;

    /**
     * The object the chosen case acts on, such as a holder, callback, adapter, fragment or
     * connection manager.
     */
    public final Object target;
    public final Object second;
    public final Object first;
    /**
     * Fixed to kind 1; it wraps a rollback-credit response and a message for the diagnosis screen.
     */
    public ActionTask(StartChatCallback startChatCallback, Response response, String str) {
        this.kind = 1;
        this.target = startChatCallback;
        this.second = response;
        this.first = str;
    }
    /**
     * Generic form: obj2 becomes first and obj3 becomes second. A kind above 6 does nothing.
     */
    public ActionTask(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.target = obj;
        this.first = obj2;
        this.second = obj3;
    }
    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // The holder's value must be a MainActivity. The progress dialog is closed first,
                // and then the protocol list is shown with the text in first and the choices in
                // second.
                MainActivity mainActivitys = (MainActivity) ((TaggedHolder) this.target).value;
                MainActivity.dismissProgressDialog(mainActivitys);
                MainActivity.showProtocolSelection(mainActivitys, (String) this.first, (List) this.second);
                return;
            case 1:
                StartChatCallback startChatCallback = (StartChatCallback) this.target;

                AIDiagnosisInputActivity aIDiagnosisInputActivity = startChatCallback.activity;
                // The status view is swapped for the results view whether or not the rollback
                // succeeded.
                aIDiagnosisInputActivity.hideStatusLayout();
                aIDiagnosisInputActivity.showResultsLayout();

                Response response = (Response) this.second;
                String str = (String) this.first;
                // Counts as failed when the HTTP status is unsuccessful, the body is missing, or
                // the body's success flag is false. body() is checked for null before its field is
                // read.
                if (!response.isSuccessful() || response.body() == null || !((RollbackCreditResponse) response.body()).success) {
                    Toast.makeText(aIDiagnosisInputActivity, "خطا: " + str, Toast.LENGTH_LONG).show();
                    Log.w("AIDiagnosisInput", "Failed to rollback credit");
                    return;
                }
                // Only a successful rollback reaches here; it shows a different long toast
                // carrying the same message.
                Toast.makeText(aIDiagnosisInputActivity, "خطا در تحلیل. اعتبار شما برگشت داده شد: " + str, Toast.LENGTH_LONG).show();
                Log.d("AIDiagnosisInput", "Credit rollback successful");
                return;
            case 2:
                TripRecord tripRecords = (TripRecord) this.first;
                TripAdapter tripAdapters = (TripAdapter) this.target;
                TripInsightResult result;
                try {
                    // Runs on whatever thread executes this task, because only the result is
                    // handed to the main looper below.
                    result = tripAdapters.repository.getTripInsights(tripRecords.id);
                    // A null result or any exception ends the task silently and leaves the row's
                    // views unchanged.
                    if (result == null) {
                        return;
                    }
                } catch (Exception exceptions) {
                    return;
                }
                // Builds a kind 3 task with the holder in first and the result in second, which
                // matches what case 3 casts.
                new Handler(Looper.getMainLooper()).post(new ActionTask(tripAdapters, (DashboardViewHolder) this.second, result, 3));
                return;
            // Main thread only.
            case 3:
                ((TripAdapter) this.target).getClass();
                DashboardViewHolder retryLabel = (DashboardViewHolder) this.first;
                // The retry layout is made visible before its labels are filled.
                retryLabel.retryLayout.setVisibility(View.VISIBLE);

                TripInsightResult tripInsights = (TripInsightResult) this.second;
                String sb5 = "وضعیت: " + tripInsights.getStatus();
                retryLabel.retryLabel.setText(sb5);
                String sb6 = "اطمینان: " + tripInsights.getConfidence();
                retryLabel.retryValue.setText(sb6);

                List<String> insights = tripInsights.getTopInsights();
                View retryStatus = retryLabel.retryStatus;
                TextView retryDetail = retryLabel.retryDetail;
                // The insights header and text appear only when the list has at least one entry; a
                // null or empty list hides both.
                if (insights != null && !insights.isEmpty()) {
                    retryStatus.setVisibility(View.VISIBLE);
                    retryDetail.setVisibility(View.VISIBLE);
                    retryDetail.setText(TripAdapter.joinBullets(insights));
                } else {
                    retryStatus.setVisibility(View.GONE);
                    retryDetail.setVisibility(View.GONE);
                }

                List<String> recommendations = tripInsights.getRecommendations();
                View view = retryLabel.retryExtra;
                TextView textView = retryLabel.retryNote;
                // Recommendations follow the same rule: a null or empty list hides the header and
                // the note.
                if (recommendations == null || recommendations.isEmpty()) {
                    view.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                    return;
                } else {
                    view.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);

                    textView.setText(TripAdapter.joinBullets(recommendations));
                    return;
                }
            case 4:
                TripAdapter tripAdapter = (TripAdapter) this.target;
                String str2 = (String) this.first;
                // A path in first signals success. Otherwise second holds an optional error
                // message.
                if (str2 != null) {
                    Toast.makeText(tripAdapter.context, "PDF ذخیره شد!", Toast.LENGTH_LONG).show();

                    try {
                        File pFile = new File(str2);
                        // The authority is the package name plus .fileprovider. It must match a
                        // FileProvider declared for the app, or getUriForFile throws, and the
                        // catch below reports it.
                        Uri uri = FileProvider.getUriForFile(tripAdapter.context, tripAdapter.context.getPackageName() + ".fileprovider", pFile);

                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        intent.setDataAndType(uri, "application/pdf");
                        // NEW_TASK lets a non-Activity context start the viewer, and the read
                        // grant lets the chosen app open the content URI.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // A chooser is shown. An exception while building the URI or launching
                        // falls through to the short error toast.
                        tripAdapter.context.startActivity(Intent.createChooser(intent, "باز کردن PDF با"));
                        return;
                    } catch (Exception e) {

                        Toast.makeText(tripAdapter.context, "خطا در باز کردن PDF: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                String str4 = (String) this.second;
                String str3;
                // With no path and no message, a generic failure text is shown instead.
                if (str4 != null) {

                    str3 = "خطا: ".concat(str4);
                } else {
                    str3 = "خطا در ساخت PDF";
                }
                Toast.makeText(tripAdapter.context, str3, Toast.LENGTH_LONG).show();
                return;
            case 5:
                AnomalyRecord anomalyRecords = (AnomalyRecord) this.first;
                // Second must be an ArrayList here, not just any List.
                ArrayList arrayList = (ArrayList) this.second;
                ((DtcFragment) this.target).showSnapshot(anomalyRecords, arrayList);
                return;
            case 6:
                // Nothing is posted when the connection manager holds no activity reference.
                TaggedHolder taggedHolders = ((ConnectionManager) this.target).activityRef;
                if (taggedHolders != null) {
                    // Rewraps the data as kind 0 with the same text and list, so the protocol list
                    // is shown on the UI thread.
                    ActionTask task = new ActionTask(taggedHolders, (String) this.first, (List) this.second, 0);
                    ((MainActivity) taggedHolders.value).runOnUiThread(task);
                }
                return;
        }
    }
}
