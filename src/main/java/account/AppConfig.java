package account;

/**
 * The logged-in account: its ids, the session token the server handed out and the last known
 * diamond balance. Empty until a login succeeds; AccountManager fills it.
 */
public class AppConfig {
    public static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    private volatile String uin = "";
    private volatile String accountId = "";
    private volatile String token = "";
    private volatile long balance;

    private AppConfig() {
    }

    public String getUin() {
        return uin;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getToken() {
        return token;
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    /** Holds the account a login returned. */
    public void setAccount(String accountId, String uin, String token, long balance) {
        this.accountId = accountId == null ? "" : accountId;
        this.uin = uin == null ? "" : uin;
        this.token = token == null ? "" : token;
        this.balance = balance;
    }

    public boolean isLoggedIn() {
        return !accountId.isEmpty();
    }
}
