/*
 * Support chat screen that loads the user's ticket, lists its messages in a RecyclerView and sends
 * new ones with an optimistic entry. onCreate reads the session token once and requests the ticket
 * through SupportTicketCallback. ticketId starts at 0, and sending stays blocked until it becomes
 * non-zero. sendMessage appends a placeholder message and passes its list position to
 * SendMessageCallback. schedulePoll reposts pollRunnable on the main handler every ten seconds;
 * onResume starts polling only once a ticket is known, and onPause cancels it.
 */
package com.renromex.obd2.activities;

import chat.SendMessageCallback;

import app.carousel.DispatchRunnable;

import app.activity.BaseActivity;

import app.listeners.ObdListAdapter;
import app.listeners.SupportChatClickListener;
import app.listeners.SupportTicketCallback;
import app.listeners.EditorActionHandler;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.obd2.R;
import com.renromex.obd2.api.RenroMexAPI;
import com.renromex.obd2.api.requests.SupportSendRequest;
import com.renromex.obd2.models.SupportMessage;

import app.diagnostics.AuthHelper;

import obd.RetrofitClient;

import java.util.ArrayList;

/**
 * چت پشتیبانی — Polling + Optimistic UI
 */
public class SupportChatActivity extends BaseActivity {

    private static final String TAG = "SupportChat";
    private static final long   POLL_MS = 10_000; // polling هر 10 ثانیه

    // UI
    public RecyclerView messageList;
    public EditText     messageInput;
    public ImageButton  sendButton;
    public ProgressBar  progressBar;
    public TextView     statusText;
    public View         emptyView;

    // State
    public final ArrayList<SupportMessage> messages = new ArrayList<>();
    public ObdListAdapter adapter;
    public String     sessionToken;
    /**
     * 0 means no ticket yet; while it is 0, sendMessage returns early and onResume does not poll.
     */
    public int        ticketId = 0;
    public int        lastMessageId = 0;
    /**
     * While true, further sends are ignored, and sendButton is disabled at the same time.
     */
    public boolean    sending = false;

    // Polling
    public final Handler  handler  = new Handler(Looper.getMainLooper());
    /**
     * The same instance is both posted and removed, which is what lets removeCallbacks find it.
     */
    public final DispatchRunnable pollRunnable = new DispatchRunnable(4, this);

    // API
    public RenroMexAPI api;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_chat);

        sessionToken = AuthHelper.getToken(this); // یکبار یکسان در کل activity
        api = RetrofitClient.getRetrofit().create(RenroMexAPI.class);

        // ── Views ─────────────────────────────────────────────────────────────
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new SupportChatClickListener(this, 0));

        messageList  = findViewById(R.id.messageList);
        messageInput = findViewById(R.id.messageInput);
        sendButton   = findViewById(R.id.sendButton);
        progressBar  = findViewById(R.id.progressBar);
        statusText   = findViewById(R.id.statusText);
        emptyView    = findViewById(R.id.emptyView);

        // ── RecyclerView ───────────────────────────────────────────────────────
        adapter = new ObdListAdapter(2, messages);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        messageList.setAdapter(adapter);

        // ── Input ──────────────────────────────────────────────────────────────
        sendButton.setOnClickListener(new SupportChatClickListener(this, 1));
        messageInput.setOnEditorActionListener(new EditorActionHandler(this, 1));

        // ── Load ───────────────────────────────────────────────────────────────
        Log.d(TAG, "loadTicket() → token length=" + sessionToken.length());
        showStatus("در حال اتصال...", "#64B5F6");
        api.getSupportTicket(sessionToken).enqueue(new SupportTicketCallback(this));
    }

    public final void sendMessage() {
        String text = messageInput.getText().toString().trim();
        // Empty text, a send in progress or a missing ticket all return without touching the UI or
        // the input.
        if (text.isEmpty() || sending || ticketId == 0) return;

        sending = true;
        sendButton.setEnabled(false);

        // Optimistic UI — پیام فوراً نمایش
        SupportMessage optimistic = new SupportMessage();
        optimistic.sender = "user";
        optimistic.message  = text;
        optimistic.time_str = "ارسال...";
        messages.add(optimistic);
        // SendMessageCallback receives this position, which stays correct only while nothing is
        // inserted or removed before it.
        int idx = messages.size() - 1;
        adapter.notifyItemInserted(idx);
        scrollToBottom();
        // The input is cleared after its text was captured, so the request still carries that
        // text.
        messageInput.setText("");

        Log.d(TAG, "sendMessage ticketId=" + ticketId + " len=" + text.length());
        api.sendSupportMessage(sessionToken,
                new SupportSendRequest(ticketId, text))
                .enqueue(new SendMessageCallback(idx, this));
    }

    // ── Polling ────────────────────────────────────────────────────────────────

    public final void schedulePoll() {
        // Removing first keeps at most one poll pending, even when schedulePoll is called
        // repeatedly.
        handler.removeCallbacks(pollRunnable);
        handler.postDelayed(pollRunnable, POLL_MS);
    }

    // lifecycle

    @Override
    public final void onResume() {
        super.onResume();
        if (ticketId > 0) schedulePoll();
    }

    @Override
    public final void onPause() {
        super.onPause();
        handler.removeCallbacks(pollRunnable);
    }

    // helpers

    public final void scrollToBottom() {
        // Guards the empty list, where size minus one would be -1.
        if (!messages.isEmpty()) messageList.scrollToPosition(messages.size() - 1);
    }

    public final void showStatus(String text, String bgColor) {
        statusText.setText(text);
        // bgColor must be a string that Color.parseColor accepts, such as "#64B5F6"; an invalid
        // value throws IllegalArgumentException.
        statusText.setBackgroundColor(android.graphics.Color.parseColor(bgColor));
        statusText.setVisibility(View.VISIBLE);
    }
}
