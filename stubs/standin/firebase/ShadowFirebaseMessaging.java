package standin.firebase;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * STAND-IN for Firebase Cloud Messaging's registration, which needs Google's servers (the
 * FirebaseApp options of a real project, Firebase Installations and the FCM token service). A
 * Robolectric shadow, used through {@code @Config(shadows = ShadowFirebaseMessaging.class)}:
 * {@code FirebaseMessaging.getInstance()} works without a configured FirebaseApp and
 * {@code getToken()} issues this install's token at once, as FCM would after registering. Messages
 * themselves come from the real firebase-messaging classes (RemoteMessage,
 * FirebaseMessagingService).
 */
@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {
    /** The token FCM issued to this install. */
    private static String token;

    @Implementation
    protected static FirebaseMessaging getInstance() {
        return Shadow.newInstanceOf(FirebaseMessaging.class);
    }

    @Implementation
    protected Task<String> getToken() {
        return Tasks.forResult(issuedToken());
    }

    public static synchronized String issuedToken() {
        if (token == null) token = "standin-fcm:" + UUID.randomUUID().toString().replace("-", "");
        return token;
    }
}
