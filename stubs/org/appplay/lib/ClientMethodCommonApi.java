// Stand-in for the game engine's client-call entry (host code of the engine's Java library): the
// engine calls these statics and they go to the ClientMethodSubject the app set; without one they
// are dropped.
package org.appplay.lib;

import org.appplay.lib.client.ClientMethodSubject;

public class ClientMethodCommonApi {
    private static volatile ClientMethodSubject subject;

    private ClientMethodCommonApi() {
    }

    public static void init(ClientMethodSubject clientMethodSubject) {
        subject = clientMethodSubject;
    }

    public static void pay(String productId, int payRegion) {
        ClientMethodSubject s = subject;
        if (s != null) {
            s.pay(productId, payRegion);
        }
    }

    public static void setFirebaseUserId(String userId) {
        ClientMethodSubject s = subject;
        if (s != null) {
            s.setFirebaseUserId(userId);
        }
    }

    public static void setFirebaseLog(String log) {
        ClientMethodSubject s = subject;
        if (s != null) {
            s.setFirebaseLog(log);
        }
    }
}
