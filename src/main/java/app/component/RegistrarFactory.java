/*
 * Component factory whose create hands the container to one of several Firebase registrar or
 * publisher methods, chosen by the kind number fixed at construction.
 */
package app.component;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;

public final class RegistrarFactory implements ComponentFactory {
    // Selects which registrar builds the component
    public final int kind;

    /**
     * Because kind is final, each instance builds through the same method on every call.
     */
    public RegistrarFactory(int k) {
        kind = k;
    }

    @Override
    public final Object create(ComponentContainer container) {
        // Kinds 0 to 6 each pick a specific method; any other value, including negatives, falls
        // through to DefaultUserAgentPublisher.a instead of being rejected.
        switch (kind) {
            case 0:
                return TransportRegistrar.a(container);
            case 1:
                return ExecutorsRegistrar.g(container);
            case 2:
                return ExecutorsRegistrar.e(container);
            case 3:
                return ExecutorsRegistrar.a(container);
            case 4:
                return ExecutorsRegistrar.d(container);
            case 5:
                return FirebaseInstallationsRegistrar.a(container);
            case 6:
                return FirebaseMessagingRegistrar.a(container);
            default:
                return DefaultUserAgentPublisher.a(container);
        }
    }
}
