package stubserver;

/** Routes of the server stand-in (see StubServer). */
public class AccountRoutes {
    void register(StubServer server) {
    }
}
