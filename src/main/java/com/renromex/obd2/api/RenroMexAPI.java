/*
 * Retrofit interface for the app backend, where every method returns a Call that runs only when
 * executed or enqueued. Paths are relative and resolve against the Retrofit base URL. Most calls
 * pass the token as the raw Authorization header, so the caller supplies the whole header value.
 * sendOTP, verifyOTP, getBanner and getActivePopup take no token, so they can be called before
 * login. reserveAICredit sends no body, while confirmAICredit and rollbackAICredit each send a log
 * id, so a caller must keep that id between those calls.
 */
package com.renromex.obd2.api;

import com.renromex.obd2.api.requests.ActivationCodeRequest;
import com.renromex.obd2.api.requests.BuyCreditRequest;
import com.renromex.obd2.api.requests.ChatMessageRequest;
import com.renromex.obd2.api.requests.ConfirmCreditRequest;
import com.renromex.obd2.api.requests.ConnectionLogRequest;
import com.renromex.obd2.api.requests.DeleteSessionRequest;
import com.renromex.obd2.api.requests.FCMTokenRequest;
import com.renromex.obd2.api.requests.MarkReadRequest;
import com.renromex.obd2.api.requests.OTPRequest;
import com.renromex.obd2.api.requests.PurchaseRequest;
import com.renromex.obd2.api.requests.RollbackCreditRequest;
import com.renromex.obd2.api.requests.ShippingInfoRequest;
import com.renromex.obd2.api.requests.StartChatRequest;
import com.renromex.obd2.api.requests.SupportSendRequest;
import com.renromex.obd2.api.requests.ValidateDiscountRequest;
import com.renromex.obd2.api.requests.VerifyOTPRequest;
import com.renromex.obd2.api.requests.VerifyPaymentRequest;
import com.renromex.obd2.api.responses.ActivationResponse;
import com.renromex.obd2.api.responses.AdminPopupResponse;
import com.renromex.obd2.api.responses.AuthResponse;
import com.renromex.obd2.api.responses.BannerResponse;
import com.renromex.obd2.api.responses.BaseResponse;
import com.renromex.obd2.api.responses.ChatHistoryResponse;
import com.renromex.obd2.api.responses.ChatMessageResponse;
import com.renromex.obd2.api.responses.ChatSessionsResponse;
import com.renromex.obd2.api.responses.ConfirmCreditResponse;
import com.renromex.obd2.api.responses.DeviceRequestResponse;
import com.renromex.obd2.api.responses.DeviceStatusResponse;
import com.renromex.obd2.api.responses.DiscountValidateResponse;
import com.renromex.obd2.api.responses.MarkReadResponse;
import com.renromex.obd2.api.responses.NotificationListResponse;
import com.renromex.obd2.api.responses.OTPResponse;
import com.renromex.obd2.api.responses.PaymentResponse;
import com.renromex.obd2.api.responses.QuotaResponse;
import com.renromex.obd2.api.responses.ReserveCreditResponse;
import com.renromex.obd2.api.responses.RollbackCreditResponse;
import com.renromex.obd2.api.responses.StartChatResponse;
import com.renromex.obd2.api.responses.SubscriptionStatusResponse;
import com.renromex.obd2.api.responses.SupportMessagesResponse;
import com.renromex.obd2.api.responses.SupportTicketResponse;
import com.renromex.obd2.api.responses.VerifyPaymentResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * RenroMex API Interface
 * Complete Retrofit service for all backend endpoints
 */
public interface RenroMexAPI {

    // ==================== AUTH ENDPOINTS ====================

    @POST("v1/auth/send-otp.php")
    Call<OTPResponse> sendOTP(@Body OTPRequest request);

    /**
     * Sends phone, code and device_id without a token, which makes it the step that yields an
     * AuthResponse for the later authorized calls.
     */
    @POST("v1/auth/verify-otp.php")
    Call<AuthResponse> verifyOTP(@Body VerifyOTPRequest request);

    // ==================== SUBSCRIPTION ENDPOINTS ====================

    @GET("v1/subscription/status.php")
    Call<SubscriptionStatusResponse> getSubscriptionStatus(
            @Header("Authorization") String token
    );

    /**
     * With the one-argument PurchaseRequest constructor discount_code stays null, and Gson leaves
     * null fields out of the JSON by default, so no discount key is sent.
     */
    @POST("v1/subscription/purchase.php")
    Call<PaymentResponse> purchaseSubscription(
            @Header("Authorization") String token,
            @Body PurchaseRequest request
    );

    /**
     * Lives under v1/payment rather than v1/subscription, although its body type pairs it with the
     * purchase flow.
     */
    @POST("v1/payment/verify.php")
    Call<VerifyPaymentResponse> verifyPayment(
            @Header("Authorization") String token,
            @Body VerifyPaymentRequest request
    );

    // ==================== ACTIVATION CODE ====================

    @POST("v1/subscription/activate-code.php")
    Call<ActivationResponse> activateCode(
            @Header("Authorization") String token,
            @Body ActivationCodeRequest request
    );

    // ==================== TRIP CREDIT ====================

    @POST("v1/trip/use-credit.php")
    Call<ReserveCreditResponse> useTripCredit(
            @Header("Authorization") String token
    );

    // ==================== DISCOUNT CODES ====================

    @POST("v1/discount/validate.php")
    Call<DiscountValidateResponse> validateDiscountCode(
            @Header("Authorization") String token,
            @Body ValidateDiscountRequest request
    );

    // ==================== AI ANALYSIS ENDPOINTS ====================

    @GET("v1/ai/check-quota.php")
    Call<QuotaResponse> checkAIQuota(
            @Header("Authorization") String token
    );

    /**
     * Has no body, so the token header alone identifies whose credit is reserved; it returns the
     * same response type as useTripCredit.
     */
    @POST("v1/ai/reserve-credit.php")
    Call<ReserveCreditResponse> reserveAICredit(
            @Header("Authorization") String token
    );

    /**
     * The body carries the log_id being confirmed together with the AI response as a plain string.
     */
    @POST("v1/ai/confirm-credit.php")
    Call<ConfirmCreditResponse> confirmAICredit(
            @Header("Authorization") String token,
            @Body ConfirmCreditRequest request
    );

    /**
     * The body carries the same kind of log_id as confirmAICredit, plus an error message in place
     * of response data.
     */
    @POST("v1/ai/rollback-credit.php")
    Call<RollbackCreditResponse> rollbackAICredit(
            @Header("Authorization") String token,
            @Body RollbackCreditRequest request
    );

    /**
     * Shares PaymentResponse with purchaseSubscription, so both purchase paths can be handled by
     * the same payment result code.
     */
    @POST("v1/ai/buy-credit.php")
    Call<PaymentResponse> buyAICredit(
            @Header("Authorization") String token,
            @Body BuyCreditRequest request
    );

    // ==================== AI CHAT ENDPOINTS ====================

    @POST("v1/ai/chat-start.php")
    Call<StartChatResponse> startChat(
            @Header("Authorization") String token,
            @Body StartChatRequest request
    );

    /**
     * The body maps to session_id and message through the SerializedName annotations on
     * ChatMessageRequest.
     */
    @POST("v1/ai/chat-message.php")
    Call<ChatMessageResponse> sendChatMessage(
            @Header("Authorization") String token,
            @Body ChatMessageRequest request
    );

    /**
     * The session id is an int, so it is always put in the query string; for example, 0 becomes
     * session_id=0 rather than being left out.
     */
    @GET("v1/ai/chat-history.php")
    Call<ChatHistoryResponse> getChatHistory(
            @Header("Authorization") String token,
            @Query("session_id") int sessionId
    );

    @GET("v1/ai/chat-sessions.php")
    Call<ChatSessionsResponse> getChatSessions(
            @Header("Authorization") String token,
            @Query("vehicle_key") String vehicleKey
    );

    /**
     * Deletes through a POST with a JSON body instead of an HTTP DELETE, and returns only the
     * generic BaseResponse.
     */
    @POST("v1/ai/chat-delete.php")
    Call<BaseResponse> deleteSession(
            @Header("Authorization") String token,
            @Body DeleteSessionRequest request
    );

    // ==================== SUPPORT TICKET ENDPOINTS ====================

    @GET("v1/support/ticket.php")
    Call<SupportTicketResponse> getSupportTicket(
            @Header("Authorization") String token
    );

    /**
     * Both ids are ints and are always sent; for example, ticket 5 with lastId 0 gives
     * ?ticket_id=5&last_id=0.
     */
    @GET("v1/support/messages.php")
    Call<SupportMessagesResponse> getSupportMessages(
            @Header("Authorization") String token,
            @Query("ticket_id") int ticketId,
            @Query("last_id") int lastId
    );

    /**
     * The body's ticket_id is a primitive int, so it is serialized even when it was never set.
     */
    @POST("v1/support/send.php")
    Call<BaseResponse> sendSupportMessage(
            @Header("Authorization") String token,
            @Body SupportSendRequest request
    );

    // ==================== BANNER & POPUP ENDPOINTS ====================

    @GET("v1/banner/get.php")
    Call<BannerResponse> getBanner();

    /**
     * Takes no Authorization header, and the seen ids go as one preformatted string; passing null
     * drops the seen parameter.
     */
    @GET("v1/popups/get-active.php")
    Call<AdminPopupResponse> getActivePopup(
            @Query("seen") String seenPopupIds
    );

    // ==================== CONNECTION LOG ====================

    @POST("v1/connection/log.php")
    Call<BaseResponse> logConnectionAttempt(
            @Header("Authorization") String token,
            @Body ConnectionLogRequest request
    );

    // ==================== NOTIFICATION ENDPOINTS ====================

    @GET("v1/notifications/list.php")
    Call<NotificationListResponse> getNotifications(
            @Header("Authorization") String token
    );

    /**
     * With MarkReadRequest.markAll() the notification_id is null, and Gson omits it, so the body
     * sent is an empty JSON object.
     */
    @POST("v1/notifications/mark-read.php")
    Call<MarkReadResponse> markNotificationsRead(
            @Header("Authorization") String token,
            @Body MarkReadRequest request
    );

    /**
     * The body pairs the messaging token with the device id under the keys fcm_token and
     * device_id.
     */
    @POST("v1/notifications/register-token.php")
    Call<BaseResponse> registerFCMToken(
            @Header("Authorization") String token,
            @Body FCMTokenRequest request
    );

    // ==================== DEVICE REQUEST ENDPOINTS ====================

    @POST("v1/device/submit-shipping.php")
    Call<DeviceRequestResponse> submitShippingInfo(
            @Header("Authorization") String token,
            @Body ShippingInfoRequest request
    );

    /**
     * Takes only the token, so the status is looked up for the authenticated account with no
     * request id.
     */
    @GET("v1/device/get-status.php")
    Call<DeviceStatusResponse> getDeviceRequestStatus(
            @Header("Authorization") String token
    );
}
