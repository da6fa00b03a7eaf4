package stubserver;

/** Order and payment routes of the server stand-in (see StubServer). */
public class PayRoutes {
    private final AccountRoutes accounts;

    PayRoutes(AccountRoutes accounts) {
        this.accounts = accounts;
    }

    void register(StubServer server) {
    }
}
