/*
 * Binds chat session summaries to RecyclerView rows and tracks which rows are selected. Each bind
 * shows the UTC creation time as a Tehran-time Jalali date, fills the preview and count text,
 * restores the checkbox and attaches fresh listeners for that position. The checkbox, long-press
 * and tap listeners call toggleSelection. Tap and delete also read callbackHost and deleteHost and
 * do nothing when those are null.
 */
package app.ui;

import com.renromex.obd2.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.activity.ActionClickListener;
import app.callbacks.CallbackDispatcher;
import app.listeners.PlatformTaskHelper;
import util.LogFormatter;

import com.renromex.obd2.api.responses.ChatSessionsResponse;
import com.google.android.material.button.MaterialButton;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class SessionHistoryAdapter
extends RecyclerView.Adapter {
    public final List sessions;
    public CallbackDispatcher callbackHost;
    /**
     * Holds one flag per session index, sized once from the list at construction; bind and toggle
     * index it by adapter position.
     */
    public final boolean[] selected;
    public PlatformTaskHelper presenter;
    public CallbackDispatcher deleteHost;
    public CallbackDispatcher detailHost;

    public SessionHistoryAdapter(List list) {
        this.sessions = list;
        this.selected = new boolean[list.size()];
    }

    /** Converts a Gregorian date to the Persian (Jalali) calendar; returns {year, month, day}. */
    public static int[] toJalaliDate(int year, int month, int day) {
        int[] gregorianMonthDays = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int[] jalaliMonthDays = new int[]{31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29};
        int yearOffset = year - 1600;
        int monthIndex = month - 1;
        int dayCount = (year - 1597) / 4 + yearOffset * 365 - (year - 1501) / 100 + (year - 1201) / 400;
        for (int i = 0; i < monthIndex; ++i) {
            dayCount += gregorianMonthDays[i];
        }
        // Adds this year's February 29 once March or later is reached. yearOffset is year minus
        // 1600, so its leap test agrees with the year's own.
        if (monthIndex > 1 && (yearOffset % 4 == 0 && yearOffset % 100 != 0 || yearOffset % 400 == 0)) {
            dayCount += 1;
        }
        int jalaliDayCount = day - 1 + dayCount - 79;
        // 12053 is 33*365+8 and 1461 is 4*365+1, so whole 33-year blocks and then whole 4-year
        // blocks advance the year by 33 and 4.
        int cycles = jalaliDayCount / 12053;
        int remaining = jalaliDayCount % 12053;
        int jalaliYear = cycles * 33 + 979 + remaining / 1461 * 4;
        int dayOfYear = remaining %= 1461;
        // A 4-year block starts with a 366-day year, and the days past it are split into 365-day
        // years. For example, remaining 400 adds 399/365 = 1 year and leaves day index 399%365 =
        // 34.
        if (remaining >= 366) {
            jalaliYear += (dayOfYear - 1) / 365;
            dayOfYear = (remaining - 1) % 365;
        }
        int jalaliMonth = 0;
        // Stops at index 11, so days left after eleven months all land in the twelfth.
        while (jalaliMonth < 11) {
            int monthLength = jalaliMonthDays[jalaliMonth];
            if (dayOfYear < monthLength) break;
            dayOfYear -= monthLength;
            ++jalaliMonth;
        }
        // Worked example: 2024-03-20 gives dayCount 154923 and jalaliDayCount 154863, which is 12
        // cycles with 10227 left. That remainder is exactly 7 blocks of 1461, so the year is
        // 396+979+28 = 1403 with day index 0, returned as {1403, 1, 1}.
        return new int[]{jalaliYear, jalaliMonth + 1, dayOfYear + 1};
    }

    @Override
    public int getItemCount() {
        return this.sessions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SessionViewHolder holder = (SessionViewHolder)viewHolder;
        ChatSessionsResponse.SessionSummary summary = (ChatSessionsResponse.SessionSummary)this.sessions.get(position);
        TextView textView = holder.dateText;
        String createdAt = summary.createdAt;
        if (createdAt == null) {
            createdAt = "";
        } else {
            try {
                // createdAt is read as UTC and re-read in Asia/Tehran before conversion, so the
                // date and clock shown are Tehran time. For example, "2024-03-19 21:00:00" becomes
                // 2024-03-20 00:30 there and displays as "1403/01/01  00:30".
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = format.parse(createdAt);
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran"));
                calendar.setTime(date);
                int gregorianYear = calendar.get(Calendar.YEAR);
                // Calendar months are zero-based, hence + 1.
                int gregorianMonth = calendar.get(Calendar.MONTH) + 1;
                int gregorianDay = calendar.get(Calendar.DAY_OF_MONTH);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int[] jalaliDate = SessionHistoryAdapter.toJalaliDate(gregorianYear, gregorianMonth, gregorianDay);
                createdAt = String.format(Locale.US, "%d/%02d/%02d  %02d:%02d", jalaliDate[0], jalaliDate[1], jalaliDate[2], hour, minute);
            }
            catch (Exception exception) {
                // An unparseable date is shown as received.
            }
        }
        textView.setText(createdAt);
        // The follow-up hint is hidden on every bind, so recycled rows never show it.
        holder.followUpHint.setVisibility(View.GONE);
        // The preview prefers non-empty userSymptoms, then firstAiPreview even if empty, else an
        // empty string.
        String preview = summary.userSymptoms != null && !summary.userSymptoms.isEmpty() ? summary.userSymptoms : (summary.firstAiPreview != null ? summary.firstAiPreview : "");
        holder.previewText.setText(preview);
        String countLabel = LogFormatter.appendAndToString(new StringBuilder().append(summary.messageCount).append("/"), summary.maxFollowUp, " \u067e\u06cc\u0627\u0645");
        holder.countText.setText(countLabel);
        holder.countText.setTextColor(-11243910);
        // Checkbox state is restored from the flag array because recycled holders keep the
        // previous row's check.
        boolean isSelected = this.selected[position];
        holder.selectBox.setChecked(isSelected);
        // Listeners are rebuilt on each bind so they capture this position and holder; long-press
        // and checkbox both toggle selection.
        holder.itemView.setOnClickListener(new SessionClickListener(this, position, holder, summary));
        holder.itemView.setOnLongClickListener(new SessionLongClickListener(this, position, holder));
        holder.selectBox.setOnClickListener(new SessionActionListener(this, position, holder));
        holder.continueButton.setOnClickListener(new ActionClickListener(this, summary, 1));
        SessionActionListener deleteListener = new SessionActionListener(this, summary, position);
        holder.deleteButton.setOnClickListener((View.OnClickListener)deleteListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_session, parent, false);
        SessionViewHolder sessionViewHolder = new SessionViewHolder(view);
        sessionViewHolder.selectBox = view.findViewById(R.id.sessionCheckBox);
        sessionViewHolder.dateText = view.findViewById(R.id.sessionDate);
        sessionViewHolder.followUpHint = view.findViewById(R.id.sessionFollowUpHint);
        sessionViewHolder.previewText = view.findViewById(R.id.sessionPreview);
        sessionViewHolder.countText = view.findViewById(R.id.sessionCount);
        sessionViewHolder.continueButton = view.findViewById(R.id.btnContinue);
        sessionViewHolder.deleteButton = view.findViewById(R.id.btnDeleteSession);
        return sessionViewHolder;
    }

    public void toggleSelection(int position, SessionViewHolder sessionViewHolder) {
        // XOR with true flips the flag and yields the new value for the checkbox.
        boolean checked = this.selected[position] ^= true;
        sessionViewHolder.selectBox.setChecked(checked);
        // With no presenter, only the flag and checkbox change. Otherwise the presenter gets the
        // recount, which is 0 once the last row is unselected.
        if (this.presenter != null) {
            int selectedCount = 0;
            for (boolean isSelected : this.selected) {
                selectedCount = isSelected ? selectedCount + 1 : selectedCount;
            }
            this.presenter.onSelectionChanged(this, selectedCount);
        }
    }
}
