// Stand-in for the game engine's client-call interface (host code of the engine's Java library):
// what the engine asks of the app, implemented by the app and set with ClientMethodCommonApi.init.
package org.appplay.lib.client;

public interface ClientMethodSubject {
    void pay(String productId, int payRegion);

    void setFirebaseUserId(String userId);

    void setFirebaseLog(String log);
}
