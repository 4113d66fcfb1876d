/*
 * Each request goes through exchange, which serves the drawn banner image and the payment page
 * itself and passes every other path to api. api finds the route the constructor registered for
 * that path, checks the HTTP method, parses a non-empty POST body into a JSON object, and resolves
 * the caller from the Authorization token, or from the device id on three paths. It then runs the
 * handler while holding the server's lock, so handlers and the synchronized test accessors never
 * interleave. Handlers answer with maps built by ok or fail. exchange turns an ApiError into its
 * own status with a fail body, and any other runtime error into a 500.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import standin.backend.Models.ChatMessage;
import standin.backend.Models.ChatSession;
import standin.backend.Models.CreditLog;
import standin.backend.Models.DeviceRequest;
import standin.backend.Models.FcmToken;
import standin.backend.Models.Notification;
import standin.backend.Models.Payment;
import standin.backend.Models.Plan;
import standin.backend.Models.Subscription;
import standin.backend.Models.SupportMessage;
import standin.backend.Models.Ticket;
import standin.backend.Models.User;

/**
 * STAND-IN for the app's backend (the server behind com.renromex.obd2.api.RenroMexAPI), a small
 * working replacement in plain Java on the JDK's HTTP server, bound to 127.0.0.1, with all its
 * data in memory. It serves every endpoint of the API under /api/v1/..., JSON in and out, and does
 * the real work of each: sign-in by SMS code and the tokens it issues, subscriptions and credits,
 * discount codes, AI chat sessions, support tickets, notifications, FCM tokens, device requests,
 * connection logs, banner and popup. The parts that stand for outside services are plain
 * stand-ins: the SMS is printed on the console, the payment gateway page never takes a payment,
 * activation codes are always refused, and the AI replies are built by {@link AiModel} from what
 * the request holds. No request can make a user paid; only test code can, through
 * {@link #userByPhone(String)} and {@link Subscription}. Its messages, which the app shows on its
 * Persian screens, are in Persian.
 *
 * Run: {@code java -cp <classes>:<gson.jar> standin.backend.BackendServer [port]} (default 8787).
 */
public final class BackendServer {
    static final Pattern PHONE = Pattern.compile("^09\\d{9}$");
    static final int MAX_FOLLOW_UP = 3;
    static final int[][] CREDIT_PACKAGES = {{5, 49000}, {11, 79000}, {20, 139000}};
    static final Map<String, Integer> DISCOUNTS = new LinkedHashMap<>();

    static {
        DISCOUNTS.put("WELCOME10", 10);
        DISCOUNTS.put("RENRO20", 20);
        DISCOUNTS.put("GOLD35", 35);
    }

    private final Gson gson = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final int requestedPort;
    private HttpServer server;
    private int nextId = 1;

    /** Seconds an SMS code stays valid; tests may shorten it. */
    public volatile int otpTtlSeconds = 300;

    /** Set by tests: the AI model is unreachable, so chat-start fails as the real service would. */
    public volatile boolean aiDown;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> devices = new HashMap<>();
    private final Map<Integer, CreditLog> creditLogs = new LinkedHashMap<>();
    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private final Map<Integer, List<Notification>> notifications = new HashMap<>();
    private final Map<Integer, Ticket> tickets = new LinkedHashMap<>();
    private final Map<Integer, ChatSession> sessions = new LinkedHashMap<>();
    private final Map<Integer, DeviceRequest> deviceRequests = new HashMap<>();
    private final List<FcmToken> fcmTokens = new ArrayList<>();
    private final List<JsonObject> connectionLogs = new ArrayList<>();
    private final Map<String, Route> routes = new HashMap<>();

    private static final class Otp {
        String code;
        long expiresAt;
        int wrongTries;
    }

    /** A refusal: the HTTP status and the message of the JSON error body. */
    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final class Req {
        String method;
        Map<String, String> query;
        JsonObject body;
        String auth;
        User user;
    }

    private interface Handler {
        Object handle(Req req);
    }

    private static final class Route {
        final String method;
        final boolean auth;
        final Handler handler;

        Route(String method, boolean auth, Handler handler) {
            this.method = method;
            this.auth = auth;
            this.handler = handler;
        }
    }

    public BackendServer(int port) {
        this.requestedPort = port;
        post("auth/send-otp", false, this::sendOtp);
        post("auth/verify-otp", false, this::verifyOtp);
        get("subscription/status", true, this::subscriptionStatus);
        post("subscription/purchase", true, this::purchase);
        post("subscription/activate-code", true, this::activateCode);
        post("discount/validate", true, this::validateDiscount);
        post("trip/use-credit", true, r -> spendCredit(r.user, "TRIP", "CONFIRMED"));
        post("ai/reserve-credit", true, r -> spendCredit(r.user, "AI", "RESERVED"));
        post("ai/confirm-credit", true, this::confirmCredit);
        post("ai/rollback-credit", true, this::rollbackCredit);
        post("ai/buy-credit", true, this::buyCredit);
        post("ai/chat-start", true, this::chatStart);
        post("ai/chat-message", true, this::chatMessage);
        get("ai/chat-history", true, this::chatHistory);
        get("ai/chat-sessions", true, this::chatSessions);
        post("ai/chat-delete", true, this::chatDelete);
        get("support/ticket", true, this::supportTicket);
        get("support/messages", true, this::supportMessages);
        post("support/send", true, this::supportSend);
        get("banner/get", false, this::banner);
        get("popups/get-active", false, this::popup);
        post("connection/log", false, this::connectionLog);
        get("notifications/list", true, this::notificationList);
        post("notifications/mark-read", true, this::markRead);
        post("notifications/register-token", true, this::registerToken);
        post("device/submit-shipping", true, this::submitShipping);
        get("device/get-status", true, this::deviceStatus);
    }

    private void get(String path, boolean auth, Handler h) {
        routes.put("/api/v1/" + path + ".php", new Route("GET", auth, h));
    }

    private void post(String path, boolean auth, Handler h) {
        routes.put("/api/v1/" + path + ".php", new Route("POST", auth, h));
    }

    // ==================== lifecycle and test accessors ====================

    public synchronized BackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext("/", this::exchange);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL the app's Retrofit client must use. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    /** The code last "sent" by SMS to this phone and still pending, or null. */
    public synchronized String lastCodeFor(String phone) {
        Otp otp = otps.get(phone);
        return otp == null ? null : otp.code;
    }

    public synchronized User userByPhone(String phone) {
        return users.get(phone);
    }

    /** Every connection log received, as sent, with user_id and received_at added. */
    public synchronized List<JsonObject> connectionLogs() {
        return new ArrayList<>(connectionLogs);
    }

    public synchronized List<FcmToken> fcmTokens() {
        return new ArrayList<>(fcmTokens);
    }

    public synchronized List<Payment> payments() {
        return new ArrayList<>(payments.values());
    }

    /** Credit spends (AI reservations and trip uses), oldest first. */
    public synchronized List<CreditLog> creditLogs() {
        return new ArrayList<>(creditLogs.values());
    }

    /** The AI chat sessions that are not deleted, oldest first. */
    public synchronized List<ChatSession> chatSessions() {
        return new ArrayList<>(sessions.values());
    }

    public synchronized List<Notification> notificationsOf(User user) {
        return notifications.computeIfAbsent(user.id, k -> new ArrayList<>());
    }

    public synchronized Notification notify(User user, String title, String message, String type) {
        Notification n = new Notification();
        n.id = nextId++;
        n.title = title;
        n.message = message;
        n.type = type;
        n.created_at = now();
        notificationsOf(user).add(0, n);
        return n;
    }

    public synchronized Ticket ticketOf(User user) {
        for (Ticket t : tickets.values()) {
            if (t.user_id == user.id && "open".equals(t.status)) return t;
        }
        Ticket t = new Ticket();
        t.id = nextId++;
        t.user_id = user.id;
        tickets.put(t.id, t);
        return t;
    }

    /** Adds a support answer to the ticket, as the support staff would. */
    public synchronized SupportMessage adminReply(Ticket ticket, String text) {
        return addMessage(ticket, "admin", text);
    }

    public synchronized DeviceRequest deviceRequestOf(User user) {
        return deviceRequests.get(user.id);
    }

    // ==================== HTTP ====================

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/static/banner.png")) {
                send(ex, 200, "image/png", bannerPng());
            } else if (path.startsWith("/pay/")) {
                send(ex, 200, "text/html; charset=utf-8", paymentPage(path.substring(5)).getBytes(StandardCharsets.UTF_8));
            } else {
                int status = 200;
                Object out;
                try {
                    out = api(ex, path);
                } catch (ApiError e) {
                    status = e.status;
                    out = fail(e.getMessage());
                } catch (RuntimeException e) {
                    status = 500;
                    out = fail("خطای سرور: " + e);
                }
                send(ex, status, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private Object api(HttpExchange ex, String path) throws IOException {
        Route route = routes.get(path);
        if (route == null) throw new ApiError(404, "آدرس ناشناخته: " + path);
        if (!route.method.equals(ex.getRequestMethod())) throw new ApiError(405, "برای " + path + " از " + route.method + " استفاده کنید");
        Req req = new Req();
        req.method = ex.getRequestMethod();
        req.query = query(ex.getRequestURI().getRawQuery());
        req.auth = ex.getRequestHeaders().getFirst("Authorization");
        req.body = new JsonObject();
        if ("POST".equals(req.method)) {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (!text.isEmpty()) {
                try {
                    JsonElement e = JsonParser.parseString(text);
                    if (!e.isJsonObject()) throw new ApiError(400, "بدنه درخواست باید یک شیء JSON باشد");
                    req.body = e.getAsJsonObject();
                } catch (com.google.gson.JsonParseException e) {
                    throw new ApiError(400, "بدنه JSON درخواست نامعتبر است");
                }
            }
        }
        synchronized (this) {
            String token = req.auth == null ? "" : req.auth.trim();
            if (token.regionMatches(true, 0, "Bearer ", 0, 7)) token = token.substring(7).trim();
            if (!token.isEmpty()) {
                // The app sends the device id instead of the token only to these three.
                boolean byDevice = path.endsWith("/notifications/list.php") || path.endsWith("/device/get-status.php")
                        || path.endsWith("/notifications/register-token.php");
                req.user = tokens.containsKey(token) ? tokens.get(token) : byDevice ? devices.get(token) : null;
                if (req.user == null) throw new ApiError(401, "نشست شما نامعتبر یا منقضی شده است؛ لطفاً دوباره وارد شوید");
            } else if (route.auth) {
                throw new ApiError(401, "ابتدا وارد حساب کاربری خود شوید");
            }
            return route.handler.handle(req);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    // ==================== JSON helpers ====================

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static Map<String, Object> ok(String message, Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", true);
        m.put("message", message);
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> fail(String message, Object... kv) {
        Map<String, Object> m = ok(message, kv);
        m.put("success", false);
        return m;
    }

    private static String text(Req r, String key) {
        JsonElement e = r.body.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    private static String required(Req r, String key) {
        String v = text(r, key);
        if (v.isEmpty()) throw new ApiError(400, "فیلد لازم ارسال نشده است: " + key);
        return v;
    }

    private static int intField(Req r, String key) {
        try {
            return Integer.parseInt(required(r, key));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "فیلد " + key + " باید عدد باشد");
        }
    }

    private static int intQuery(Req r, String key) {
        try {
            return Integer.parseInt(r.query.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "پارامتر " + key + " باید عدد باشد");
        }
    }

    private String newToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ==================== sign-in ====================

    /** How long a code stays valid, as the login screen shows it ("۵ دقیقه"). */
    static String duration(int seconds) {
        String text = seconds % 60 == 0 ? seconds / 60 + " دقیقه" : seconds + " ثانیه";
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) sb.append(c >= '0' && c <= '9' ? (char) ('۰' + c - '0') : c);
        return sb.toString();
    }

    private Object sendOtp(Req r) {
        String phone = text(r, "phone");
        if (!PHONE.matcher(phone).matches()) throw new ApiError(400, "شماره موبایل باید به شکل 09xxxxxxxxx باشد");
        Otp otp = new Otp();
        otp.code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        otp.expiresAt = System.currentTimeMillis() + otpTtlSeconds * 1000L;
        otps.put(phone, otp);
        System.out.println("[SMS to " + phone + "] code " + otp.code + " (valid " + otpTtlSeconds + " s)");
        return ok("کد تایید ارسال شد", "expires_in", duration(otpTtlSeconds));
    }

    private Object verifyOtp(Req r) {
        String phone = required(r, "phone");
        String code = required(r, "code");
        Otp otp = otps.get(phone);
        if (otp == null) return fail("برای این شماره کدی ارسال نشده است؛ کد جدید بخواهید");
        if (System.currentTimeMillis() > otp.expiresAt) {
            otps.remove(phone);
            return fail("کد منقضی شده است؛ کد جدید بخواهید");
        }
        if (!otp.code.equals(code)) {
            if (++otp.wrongTries >= 5) otps.remove(phone);
            return fail("کد وارد شده اشتباه است");
        }
        otps.remove(phone);
        User user = users.get(phone);
        if (user == null) {
            user = new User();
            user.id = nextId++;
            user.phone = phone;
            user.created_at = now();
            Subscription sub = new Subscription();
            sub.id = nextId++;
            sub.user_id = user.id;
            sub.created_at = sub.updated_at = user.created_at;
            user.subscription = sub;
            users.put(phone, user);
            notify(user, "خوش آمدید", "حساب شما آماده است. برای تحلیل سفر و عیب‌یابی هوشمند یک اشتراک انتخاب کنید.", "WELCOME");
        }
        String deviceId = text(r, "device_id");
        if (!deviceId.isEmpty()) {
            user.device_id = deviceId;
            devices.put(deviceId, user);
        }
        user.last_login = now();
        String token = newToken(24);
        tokens.put(token, user);
        return ok("ورود انجام شد", "token", token, "user", user);
    }

    // ==================== subscription, payment, credits ====================

    private Object subscriptionStatus(Req r) {
        Subscription s = r.user.subscription;
        return ok(s.is_active ? "اشتراک فعال است" : "اشتراک فعالی ندارید", "subscription", s);
    }

    private Plan plan(String type) {
        for (Plan p : Plan.values()) if (p.name().equals(type)) return p;
        throw new ApiError(400, "طرح ناشناخته: " + type + " (BRONZE، SILVER یا GOLD)");
    }

    private static Integer discountPct(String code) {
        return DISCOUNTS.get(code.toUpperCase(Locale.ROOT));
    }

    private static int discounted(Plan plan, int pct) {
        return (int) Math.round(plan.price * (100 - pct) / 100.0);
    }

    private Object purchase(Req r) {
        Plan plan = plan(text(r, "plan_type"));
        String code = text(r, "discount_code");
        Integer pct = code.isEmpty() ? Integer.valueOf(0) : discountPct(code);
        if (pct == null) return fail("کد تخفیف معتبر نیست");
        int amount = discounted(plan, pct);
        Payment p = newPayment(r.user, "SUBSCRIPTION", amount);
        p.plan_type = plan.name();
        p.credits = plan.credits;
        p.discount_code = code.isEmpty() ? null : code.toUpperCase(Locale.ROOT);
        return ok("به صفحه پرداخت بروید", "authority", p.authority, "payment_url", payUrl(p), "free", false);
    }

    private Object buyCredit(Req r) {
        int id = intField(r, "package_id");
        if (id < 1 || id > CREDIT_PACKAGES.length) throw new ApiError(400, "بسته اعتبار ناشناخته: " + id);
        Payment p = newPayment(r.user, "AI_CREDIT", CREDIT_PACKAGES[id - 1][1]);
        p.credits = CREDIT_PACKAGES[id - 1][0];
        return ok("به صفحه پرداخت بروید", "authority", p.authority, "payment_url", payUrl(p), "free", false);
    }

    private Payment newPayment(User user, String type, int amount) {
        Payment p = new Payment();
        p.id = nextId++;
        p.user_id = user.id;
        p.payment_type = type;
        p.amount = amount;
        p.authority = "A" + newToken(16).toUpperCase(Locale.ROOT);
        p.status = "PENDING";
        p.created_at = now();
        payments.put(p.authority, p);
        return p;
    }

    private String payUrl(Payment p) {
        return "http://127.0.0.1:" + port() + "/pay/" + p.authority;
    }

    /** The payment gateway's page: a stand-in that never takes a payment. */
    private synchronized String paymentPage(String authority) {
        Payment p = payments.get(authority);
        String message = p == null ? "پرداخت ناشناخته" : "پرداخت ناموفق: این سرور آزمایشی پرداختی نمی‌پذیرد";
        if (p != null && "PENDING".equals(p.status)) p.status = "FAILED";
        String back = "renromex://payment?status=failed&authority=" + authority
                + "&message=" + URLEncoder.encode(message, StandardCharsets.UTF_8);
        return "<!doctype html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>پرداخت</title></head><body>"
                + "<h2>درگاه پرداخت (جایگزین)</h2><p>" + message + "</p>"
                + (p == null ? "" : "<p>مبلغ: " + p.amount + " تومان</p>")
                + "<p><a href=\"" + back + "\">بازگشت به برنامه</a></p></body></html>";
    }

    private Object activateCode(Req r) {
        required(r, "code");
        return fail("کد فعال‌سازی معتبر نیست");
    }

    private Object validateDiscount(Req r) {
        String code = required(r, "code");
        Plan plan = plan(text(r, "plan_type"));
        Integer pct = discountPct(code);
        if (pct == null) return fail("کد تخفیف معتبر نیست");
        return ok(pct + "٪ تخفیف اعمال شد", "original_price", plan.price,
                "final_price", discounted(plan, pct), "discount_pct", pct);
    }

    private Object spendCredit(User user, String kind, String status) {
        Subscription s = user.subscription;
        if (!s.is_active) return fail("اشتراک فعالی ندارید");
        if (s.remaining() <= 0) return fail("اعتبار شما تمام شده است؛ اعتبار بیشتری بخرید");
        s.ai_used++;
        s.updated_at = now();
        CreditLog log = new CreditLog();
        log.id = nextId++;
        log.user_id = user.id;
        log.kind = kind;
        log.status = status;
        log.created_at = now();
        creditLogs.put(log.id, log);
        if (s.remaining() == 0) notify(user, "اعتبار تمام شد", "اعتبار شما تمام شده است.", "LOW_CREDIT");
        return ok("یک اعتبار استفاده شد", "log_id", log.id, "remaining", s.remaining());
    }

    private CreditLog reservation(Req r) {
        CreditLog log = creditLogs.get(intField(r, "log_id"));
        if (log == null || log.user_id != r.user.id || !"AI".equals(log.kind)) throw new ApiError(404, "رزرو اعتبار پیدا نشد");
        return log;
    }

    private Object confirmCredit(Req r) {
        CreditLog log = reservation(r);
        if ("ROLLED_BACK".equals(log.status)) return fail("این رزرو برگشت داده شده است");
        log.status = "CONFIRMED";
        log.response_data = text(r, "response_data");
        return ok("استفاده از اعتبار تایید شد");
    }

    private Object rollbackCredit(Req r) {
        CreditLog log = reservation(r);
        if (!"RESERVED".equals(log.status)) return fail("فقط اعتبار رزروشده برگشت‌پذیر است (وضعیت این یکی: " + log.status + ")");
        if (log.session_id != 0) return fail("این اعتبار صرف گفتگوی باز شده است و برگشت نمی‌خورد");
        log.status = "ROLLED_BACK";
        log.error_message = text(r, "error_message");
        r.user.subscription.ai_used--;
        return ok("اعتبار برگشت داده شد");
    }

    // ==================== AI chat ====================

    private Object chatStart(Req r) {
        CreditLog log = reservation(r);
        if (!"RESERVED".equals(log.status) || log.session_id != 0) return fail("با این رزرو اعتبار نمی‌توان گفتگو را شروع کرد");
        JsonElement v = r.body.get("vehicle_data");
        if (v == null || !v.isJsonObject()) throw new ApiError(400, "فیلد لازم ارسال نشده است: vehicle_data");
        if (aiDown) throw new ApiError(503, "سرویس هوش مصنوعی در دسترس نیست");
        ChatSession s = new ChatSession();
        s.id = nextId++;
        s.user_id = r.user.id;
        s.log_id = log.id;
        s.vehicle_data = v.getAsJsonObject();
        s.user_symptoms = text(r, "user_symptoms");
        s.vehicle_key = AiModel.str(s.vehicle_data, "make").toLowerCase(Locale.ROOT) + "|"
                + AiModel.str(s.vehicle_data, "model").toLowerCase(Locale.ROOT) + "|" + (int) AiModel.num(s.vehicle_data, "year");
        s.created_at = now();
        s.max_follow_up = MAX_FOLLOW_UP;
        log.session_id = s.id;
        if (!s.user_symptoms.isEmpty()) addChat(s, "user", s.user_symptoms);
        String reply = AiModel.firstReply(s.vehicle_data, s.user_symptoms, MAX_FOLLOW_UP);
        addChat(s, "assistant", reply);
        sessions.put(s.id, s);
        return ok("تحلیل آماده است", "session_id", s.id, "ai_response", reply, "remaining_messages", MAX_FOLLOW_UP);
    }

    private void addChat(ChatSession s, String role, String content) {
        ChatMessage m = new ChatMessage();
        m.role = role;
        m.content = content;
        m.created_at = now();
        s.messages.add(m);
        // The app reads it against max_follow_up ("2/3", follow-ups left = max - count): the
        // follow-up questions asked so far.
        s.message_count = s.max_follow_up - remaining(s);
    }

    private ChatSession session(Req r, int id) {
        ChatSession s = sessions.get(id);
        if (s == null || s.user_id != r.user.id) throw new ApiError(404, "گفتگو پیدا نشد");
        return s;
    }

    private int remaining(ChatSession s) {
        int asked = 0;
        for (ChatMessage m : s.messages) if ("user".equals(m.role)) asked++;
        return s.max_follow_up - (asked - (s.user_symptoms.isEmpty() ? 0 : 1));
    }

    private Object chatMessage(Req r) {
        ChatSession s = session(r, intField(r, "session_id"));
        String question = text(r, "message");
        if (!"active".equals(s.status)) return fail("این گفتگو بسته شده است", "session_closed", true, "remaining_messages", 0);
        if (question.isEmpty()) throw new ApiError(400, "پیام خالی است");
        addChat(s, "user", question);
        int left = remaining(s);
        String reply = AiModel.followUp(s.vehicle_data, s.user_symptoms, question, left);
        addChat(s, "assistant", reply);
        if (left <= 0) {
            s.status = "closed";
            s.closed_at = now();
        }
        return ok("انجام شد", "ai_response", reply, "session_closed", left <= 0, "remaining_messages", Math.max(0, left));
    }

    private Object chatHistory(Req r) {
        ChatSession s = session(r, intQuery(r, "session_id"));
        return ok("انجام شد", "session_info", s, "messages", s.messages);
    }

    private Object chatSessions(Req r) {
        String key = r.query.get("vehicle_key");
        List<Map<String, Object>> list = new ArrayList<>();
        for (ChatSession s : sessions.values()) {
            if (s.user_id != r.user.id || (key != null && !key.trim().equalsIgnoreCase(s.vehicle_key))) continue;
            String preview = "";
            for (ChatMessage m : s.messages) {
                if ("assistant".equals(m.role)) {
                    preview = m.content.length() > 120 ? m.content.substring(0, 120) + "\u2026" : m.content;
                    break;
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", s.id);
            m.put("status", s.status);
            m.put("user_symptoms", s.user_symptoms);
            m.put("first_ai_preview", preview);
            m.put("closed_at", s.closed_at);
            m.put("created_at", s.created_at);
            m.put("max_follow_up", s.max_follow_up);
            m.put("message_count", s.message_count);
            list.add(0, m);
        }
        return ok(list.size() + " گفتگو", "sessions", list);
    }

    private Object chatDelete(Req r) {
        sessions.remove(session(r, intField(r, "session_id")).id);
        return ok("گفتگو حذف شد");
    }

    // ==================== support ====================

    private Object supportTicket(Req r) {
        Ticket t = ticketOf(r.user);
        t.unread_user = unread(t);
        return ok("انجام شد", "ticket", t);
    }

    private static int unread(Ticket t) {
        int n = 0;
        for (SupportMessage m : t.messages) if ("admin".equals(m.sender) && m.is_read == 0) n++;
        return n;
    }

    private Ticket ticket(Req r, int id) {
        Ticket t = tickets.get(id);
        if (t == null || t.user_id != r.user.id) throw new ApiError(404, "تیکت پیدا نشد");
        return t;
    }

    private Object supportMessages(Req r) {
        Ticket t = ticket(r, intQuery(r, "ticket_id"));
        int lastId = r.query.containsKey("last_id") ? intQuery(r, "last_id") : 0;
        List<SupportMessage> out = new ArrayList<>();
        for (SupportMessage m : t.messages) {
            if (m.id <= lastId) continue;
            SupportMessage copy = gson.fromJson(gson.toJson(m), SupportMessage.class);
            out.add(copy);
            if ("admin".equals(m.sender)) m.is_read = 1;
        }
        t.unread_user = unread(t);
        return ok("انجام شد", "messages", out, "unread_user", t.unread_user);
    }

    private Object supportSend(Req r) {
        Ticket t = ticket(r, intField(r, "ticket_id"));
        String text = text(r, "message");
        if (text.isEmpty()) throw new ApiError(400, "پیام خالی است");
        if (text.length() > 2000) throw new ApiError(400, "پیام بیش از حد طولانی است");
        SupportMessage m = addMessage(t, "user", text);
        if (!t.acknowledged) {
            t.acknowledged = true;
            addMessage(t, "admin", "ممنون، پیام شما دریافت شد. همکاران پشتیبانی به‌زودی همین‌جا پاسخ می‌دهند.");
        }
        return ok("پیام ارسال شد", "message_id", m.id);
    }

    private SupportMessage addMessage(Ticket t, String sender, String text) {
        SupportMessage m = new SupportMessage();
        m.id = nextId++;
        m.message = text;
        m.sender = sender;
        Date d = new Date();
        m.created_at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(d);
        m.time_str = new SimpleDateFormat("HH:mm", Locale.US).format(d);
        m.is_read = "user".equals(sender) ? 1 : 0;
        t.messages.add(m);
        return m;
    }

    // ==================== notifications ====================

    private Object notificationList(Req r) {
        List<Notification> list = notificationsOf(r.user);
        int unread = 0;
        for (Notification n : list) if (!n.is_read) unread++;
        return ok("انجام شد", "notifications", list, "unread_count", unread);
    }

    private Object markRead(Req r) {
        List<Notification> list = notificationsOf(r.user);
        if (text(r, "notification_id").isEmpty()) {
            for (Notification n : list) n.is_read = true;
            return ok("همه اعلان‌ها خوانده شد");
        }
        int id = intField(r, "notification_id");
        for (Notification n : list) {
            if (n.id == id) {
                n.is_read = true;
                return ok("اعلان خوانده شد");
            }
        }
        throw new ApiError(404, "اعلان پیدا نشد");
    }

    private Object registerToken(Req r) {
        String token = required(r, "fcm_token");
        String device = text(r, "device_id");
        FcmToken t = null;
        for (FcmToken x : fcmTokens) if (x.user_id == r.user.id && x.device_id.equals(device)) t = x;
        if (t == null) {
            t = new FcmToken();
            t.user_id = r.user.id;
            t.device_id = device;
            fcmTokens.add(t);
        }
        t.fcm_token = token;
        t.updated_at = now();
        return ok("توکن ثبت شد");
    }

    // ==================== device request ====================

    private Object submitShipping(Req r) {
        // The free device comes with a paid GOLD plan only.
        Subscription s = r.user.subscription;
        if (!s.is_active || !"GOLD".equals(s.plan_type)) return fail("دستگاه رایگان فقط با اشتراک طلایی فعال داده می‌شود");
        List<String> missing = new ArrayList<>();
        for (String k : new String[]{"full_name", "phone", "province", "city", "postal_code", "address"}) {
            if (text(r, k).isEmpty()) missing.add(k);
        }
        if (!missing.isEmpty()) return fail("لطفاً این موارد را پر کنید: " + String.join("، ", missing));
        if (!text(r, "postal_code").matches("\\d{10}")) return fail("کد پستی باید ۱۰ رقم باشد");
        if (!PHONE.matcher(text(r, "phone")).matches()) return fail("شماره موبایل باید به شکل 09xxxxxxxxx باشد");
        DeviceRequest d = deviceRequests.get(r.user.id);
        if (d != null && !"PENDING".equals(d.status) && !"REJECTED".equals(d.status)) {
            return fail("درخواست شما قبلاً ثبت شده است (وضعیت: " + d.status + ")", "status", d.status);
        }
        if (d == null) {
            d = new DeviceRequest();
            d.submitted_at = now();
            deviceRequests.put(r.user.id, d);
        }
        d.status = "PENDING";
        d.full_name = text(r, "full_name");
        d.phone = text(r, "phone");
        d.province = text(r, "province");
        d.city = text(r, "city");
        d.postal_code = text(r, "postal_code");
        d.address = text(r, "address");
        d.updated_at = now();
        return ok("درخواست شما ثبت شد", "status", d.status);
    }

    private Object deviceStatus(Req r) {
        DeviceRequest d = deviceRequests.get(r.user.id);
        if (d == null) return ok("هنوز درخواستی ثبت نشده است", "has_request", false);
        JsonObject o = gson.toJsonTree(d).getAsJsonObject();
        o.addProperty("success", true);
        o.addProperty("has_request", true);
        o.addProperty("message", "OK");
        return o;
    }

    // ==================== banner, popup, connection log ====================

    private Object banner(Req r) {
        return ok("انجام شد", "image_url", "http://127.0.0.1:" + port() + "/static/banner.png", "link_url", "renromex://subscription");
    }

    private Object popup(Req r) {
        Matcher m = Pattern.compile("\\d+").matcher(r.query.getOrDefault("seen", ""));
        while (m.find()) {
            if (m.group().equals("1")) return ok("پیامی نیست");
        }
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", 1);
        p.put("title", "عیب‌یابی هوشمند");
        p.put("message", "درباره کدهای خطا و آخرین سفر خودرویتان از هوش مصنوعی بپرسید.");
        p.put("btn_text", "امتحان کنید");
        p.put("btn_url", "renromex://ai_diagnosis");
        p.put("icon_emoji", "\uD83E\uDD16");
        p.put("show_once", true);
        return ok("انجام شد", "popup", p);
    }

    private Object connectionLog(Req r) {
        if (!r.body.has("connection_success")) throw new ApiError(400, "فیلد لازم ارسال نشده است: connection_success");
        JsonObject log = r.body.deepCopy();
        log.addProperty("user_id", r.user == null ? 0 : r.user.id);
        log.addProperty("received_at", now());
        connectionLogs.add(log);
        return ok("ثبت شد");
    }

    private byte[] bannerPng() throws IOException {
        BufferedImage img = new BufferedImage(360, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(0x0D47A1), 360, 120, new Color(0x00BFA5)));
        g.fillRect(0, 0, 360, 120);
        g.setColor(Color.WHITE);
        g.fillRoundRect(30, 45, 130, 30, 15, 15);
        g.fillOval(45, 68, 25, 25);
        g.fillOval(120, 68, 25, 25);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        BackendServer s = new BackendServer(port).start();
        System.out.println("Stand-in backend on " + s.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    }
}
