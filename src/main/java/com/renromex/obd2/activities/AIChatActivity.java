/*
 * Shows a chat with the AI backend, either as a read-only transcript of a closed session or as a
 * live conversation with a limited number of questions. onCreate reads the session state from
 * Intent extras and wires the list, input and send button. It then either requests the history
 * (AIChatCallback mode 1) or seeds the list with the initial symptoms and answer. sendMessage
 * echoes the user's text locally and posts it with mode 0, while back navigation goes through
 * closeChat, which may post a credit confirmation with mode 2. Each callback gets this activity
 * itself, so it can reach these public fields and views.
 */
package com.renromex.obd2.activities;

import app.activity.BaseActivity;

import app.listeners.AIChatCallback;

import app.ui.ChatAdapter;

import obd.RetrofitClient;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.obd2.R;
import com.renromex.obd2.api.RenroMexAPI;
import com.renromex.obd2.api.requests.ChatMessageRequest;
import com.renromex.obd2.api.requests.ConfirmCreditRequest;
import com.renromex.obd2.models.ChatMessage;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import app.diagnostics.AuthHelper;

/**
 * چت با هوش مصنوعی
 */
public class AIChatActivity extends BaseActivity {

    public RecyclerView messageList;
    public EditText inputField;
    public MaterialButton sendButton;
    public TextView remainingLabel;
    public LinearLayout loadingLayout;
    public LinearLayout inputContainer;
    public ChatAdapter chatAdapter;

    public RenroMexAPI api;
    /**
     * Defaults to 0 when the extra is absent; it identifies the backend session for both the
     * history request and each sent message.
     */
    public int sessionId;
    /**
     * Defaults to -1, and closeChat confirms credit only when this is positive.
     */
    public int logId;
    public int remainingMessages;
    public boolean readOnly;
    /**
     * While true, sendMessage refuses to send and shows the same toast as when no questions
     * remain.
     */
    public boolean busy;
    /**
     * Set just before the confirm request, so a second back press finishes at once instead of
     * posting another confirmation.
     */
    public boolean confirmingCredit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_chat);

        // Must be created before any request below is enqueued.
        api = RetrofitClient.createApi();

        // دریافت extras
        sessionId = getIntent().getIntExtra("session_id", 0);
        logId = getIntent().getIntExtra("log_id", -1);
        remainingMessages = getIntent().getIntExtra("remaining_messages", 0);
        readOnly = getIntent().getBooleanExtra("read_only", false);
        String firstResponse = getIntent().getStringExtra("first_ai_response");
        String userSymptoms = getIntent().getStringExtra("user_symptoms");

        // Toolbar
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // View references
        messageList = findViewById(R.id.messageList);
        inputField = findViewById(R.id.inputField);
        sendButton = findViewById(R.id.sendButton);
        remainingLabel = findViewById(R.id.remainingLabel);
        loadingLayout = findViewById(R.id.loadingLayout);
        inputContainer = findViewById(R.id.inputContainer);

        // Adapter
        chatAdapter = new ChatAdapter(0);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        messageList.setAdapter(chatAdapter);

        // Send button
        sendButton.setOnClickListener(v -> sendMessage());

        // Enter to send
        inputField.setOnEditorActionListener((v, actionId, event) -> {
            sendMessage();
            return true;
        });

        // عنوان
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(readOnly ? "تاریخچه تحلیل" : "عیب‌یاب هوشمند");
        }

        // Read-only mode hides the whole input area, so sendMessage cannot be reached from the UI.
        if (readOnly) {
            // حالت فقط خواندنی
            inputContainer.setVisibility(View.GONE);
            remainingLabel.setText("حالت مشاهده — session بسته شده");
            remainingLabel.setBackgroundColor(0xFF757575);

            // بارگذاری تاریخچه از backend
            String token = AuthHelper.getToken(this);
            // The token is fetched fresh for each request, and the history arrives asynchronously
            // through callback mode 1.
            api.getChatHistory(token, sessionId).enqueue(new AIChatCallback(this, 1));
        } else {
            // حالت فعال
            updateRemainingLabel();

            // اولین پیام از تحلیل اولیه
            if (userSymptoms != null && !userSymptoms.isEmpty()) {
                // The user's symptoms are added before the first answer so the transcript keeps
                // question-then-answer order.
                chatAdapter.addMessage(new ChatMessage("user", userSymptoms));
            }
            if (firstResponse != null && !firstResponse.isEmpty()) {
                chatAdapter.addMessage(new ChatMessage("assistant", firstResponse));
            }
            scrollToBottom();
        }
    }

    public final void sendMessage() {
        if (busy || remainingMessages <= 0) {
            Toast.makeText(this, "پیام‌های مجاز این تحلیل به پایان رسیده است", Toast.LENGTH_SHORT).show();
            return;
        }

        // Null-safe read; trimming means whitespace-only input counts as empty and is dropped
        // without a request.
        String text = inputField.getText() != null ? inputField.getText().toString().trim() : "";
        if (text.isEmpty()) return;

        // The field is cleared before the request, so the text survives only in the locally added
        // message.
        inputField.setText("");

        // نمایش پیام کاربر
        chatAdapter.addMessage(new ChatMessage("user", text));
        scrollToBottom();

        // ارسال به backend
        setSendingState(true);

        String token = AuthHelper.getToken(this);
        api.sendChatMessage(token, new ChatMessageRequest(sessionId, text))
                .enqueue(new AIChatCallback(this, 0));
    }

    public final void setSendingState(boolean sending) {
        loadingLayout.setVisibility(sending ? View.VISIBLE : View.GONE);
        sendButton.setEnabled(!sending);
        inputField.setEnabled(!sending);
    }

    public final void scrollToBottom() {
        // Reads the adapter's list directly; with no messages it skips scrolling, since position
        // -1 does not exist.
        int count = chatAdapter.messages.size();
        if (count > 0) {
            messageList.scrollToPosition(count - 1);
        }
    }

    public final void updateRemainingLabel() {
        // For example, 3 remaining shows "3" with the question label on an orange background, and
        // 0 switches to the exhausted text on grey.
        if (remainingMessages > 0) {
            remainingLabel.setText(remainingMessages + " سوال باقی‌مانده");
            remainingLabel.setBackgroundColor(0xFFFF9800);
        } else {
            remainingLabel.setText("تعداد سوالات این تحلیل به پایان رسید");
            remainingLabel.setBackgroundColor(0xFF757575);
        }
    }

    // ===== وقتی کاربر back می‌زند =====
    @Override
    public void onBackPressed() {
        closeChat();
    }

    public final void closeChat() {
        // A closed session has nothing to confirm, and an already-pending confirmation must not be
        // sent twice.
        if (confirmingCredit || readOnly) {
            finish();
            return;
        }
        // No valid log id closes without confirming credit.
        if (logId <= 0) {
            finish();
            return;
        }

        // بستن گفتگو و کسر اعتبار
        confirmingCredit = true;
        String token = AuthHelper.getToken(this);
        api.confirmAICredit(token, new ConfirmCreditRequest(logId, "CHAT_CLOSED"))
                .enqueue(new AIChatCallback(this, 2));
    }
}
