package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the account server's account routes (see StubServer): third-party login, which
 * creates or finds the account for the provider's id, a session login with the token the last
 * login handed out, the role configs, role creation and the diamond balance. State in memory.
 *
 * <ul>
 * <li>POST /account/login, JSON {loginType, idToken, clientId | thirdId, userId, name, token |
 * accountId, token}: {accountId, uin, token, hasRole, roleName, balance}</li>
 * <li>GET /account/role/configs: [{ids, url}]</li>
 * <li>GET /account/role/image?id=..: the role's picture (PNG)</li>
 * <li>POST /account/role/create, JSON {accountId, token, roleId, index, name}</li>
 * <li>GET /account/balance?accountId=..: {balance}</li>
 * </ul>
 */
public class AccountRoutes {
    /** Login types, as the app's LoginTypes sends them. */
    static final int GOOGLE = 1;
    static final int FACEBOOK = 2;

    /** The roles the role page pages through. */
    static final int ROLE_COUNT = 4;

    static final int CODE_BAD_REQUEST = 1000;
    static final int CODE_BAD_CREDENTIAL = 1001;
    static final int CODE_SESSION_EXPIRED = 1002;
    static final int CODE_NO_ACCOUNT = 1003;
    static final int CODE_NAME_TAKEN = 1101;
    static final int CODE_HAS_ROLE = 1102;

    static class Account {
        final String accountId;
        final String uin;
        final int loginType;
        String token;
        String name;
        String roleName;
        String roleConfig;
        int roleId;
        int roleIndex;
        long balance;

        Account(String accountId, String uin, int loginType) {
            this.accountId = accountId;
            this.uin = uin;
            this.loginType = loginType;
        }
    }

    private final Map<String, Account> byProviderId = new HashMap<>();
    private final Map<String, Account> byAccountId = new HashMap<>();
    private final Map<String, Account> byUin = new HashMap<>();
    private final Map<String, Account> byRoleName = new HashMap<>();
    private long nextUin = 100000001L;
    private String baseUrl = "";

    void register(StubServer server) {
        baseUrl = server.url();
        server.route("/account/login", request -> login(request.json()));
        server.route("/account/role/configs", request -> StubServer.result(0, "ok", roleConfigs()));
        server.route("/account/role/image", request -> roleImage(request.params.get("id")));
        server.route("/account/role/create", request -> createRole(request.json()));
        server.route("/account/balance", request -> balance(request.params.get("accountId")));
    }

    /** The uin of an account, or null if the account is unknown. */
    public synchronized String uinOf(String accountId) {
        Account account = accountId == null ? null : byAccountId.get(accountId);
        return account == null ? null : account.uin;
    }

    /** Adds diamonds to the balance of the account with this uin (unknown uins are ignored). */
    public synchronized void credit(String uin, long diamonds) {
        Account account = uin == null ? null : byUin.get(uin);
        if (account != null) account.balance += diamonds;
    }

    private synchronized JSONObject login(JSONObject body) throws Exception {
        int type = body.optInt("loginType", 0);
        String accountId = body.optString("accountId", "");
        if (!accountId.isEmpty()) {
            // A session login: the token must be the one the account's last login handed out.
            Account account = byAccountId.get(accountId);
            if (account == null) return StubServer.result(CODE_NO_ACCOUNT, "account not found", null);
            if (!account.token.equals(body.optString("token", ""))) {
                return StubServer.result(CODE_SESSION_EXPIRED, "session expired, please log in again", null);
            }
            return StubServer.result(0, "ok", session(account));
        }

        String providerId;
        String name;
        if (type == GOOGLE) {
            JSONObject claims = jwtClaims(body.optString("idToken", ""));
            String clientId = body.optString("clientId", "");
            if (claims == null || claims.optString("sub", "").isEmpty()) {
                return StubServer.result(CODE_BAD_CREDENTIAL, "invalid id token", null);
            }
            if (clientId.isEmpty() || !clientId.equals(claims.optString("aud", ""))) {
                return StubServer.result(CODE_BAD_CREDENTIAL, "id token issued for another client", null);
            }
            providerId = "google:" + claims.getString("sub");
            name = claims.optString("name", "");
        } else if (type == FACEBOOK) {
            String userId = body.optString("userId", "");
            if (userId.isEmpty() || body.optString("token", "").isEmpty() || body.optString("thirdId", "").isEmpty()) {
                return StubServer.result(CODE_BAD_CREDENTIAL, "invalid facebook credential", null);
            }
            providerId = "facebook:" + userId;
            name = body.optString("name", "");
        } else {
            return StubServer.result(CODE_BAD_REQUEST, "unknown login type " + type, null);
        }

        Account account = byProviderId.get(providerId);
        if (account == null) {
            String uin = String.valueOf(nextUin++);
            account = new Account("A" + uin, uin, type);
            byProviderId.put(providerId, account);
            byAccountId.put(account.accountId, account);
            byUin.put(uin, account);
        }
        account.name = name;
        account.token = UUID.randomUUID().toString().replace("-", "");
        return StubServer.result(0, "ok", session(account));
    }

    private static JSONObject session(Account account) throws Exception {
        JSONObject data = new JSONObject();
        data.put("accountId", account.accountId);
        data.put("uin", account.uin);
        data.put("token", account.token);
        data.put("loginType", account.loginType);
        data.put("name", account.name);
        data.put("hasRole", account.roleName != null);
        if (account.roleName != null) data.put("roleName", account.roleName);
        data.put("balance", account.balance);
        return data;
    }

    /** The claims (payload) of a JSON web token, or null if it is not one. */
    private static JSONObject jwtClaims(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3) return null;
        try {
            byte[] payload = java.util.Base64.getUrlDecoder().decode(parts[1]);
            return new JSONObject(new String(payload, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    private JSONArray roleConfigs() throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 1; i <= ROLE_COUNT; i++) {
            JSONObject role = new JSONObject();
            role.put("ids", "role_" + i);
            role.put("url", baseUrl + "/account/role/image?id=role_" + i);
            list.put(role);
        }
        return list;
    }

    private synchronized JSONObject createRole(JSONObject body) throws Exception {
        Account account = byAccountId.get(body.optString("accountId", ""));
        if (account == null) return StubServer.result(CODE_NO_ACCOUNT, "account not found", null);
        if (!account.token.equals(body.optString("token", ""))) {
            return StubServer.result(CODE_SESSION_EXPIRED, "session expired, please log in again", null);
        }
        if (account.roleName != null) return StubServer.result(CODE_HAS_ROLE, "the account already has a role", null);
        String name = body.optString("name", "").trim();
        int index = body.optInt("index", -1);
        if (name.isEmpty()) return StubServer.result(CODE_BAD_REQUEST, "the nickname is empty", null);
        if (index < 0 || index >= ROLE_COUNT) return StubServer.result(CODE_BAD_REQUEST, "no such role", null);
        String key = name.toLowerCase(Locale.ROOT);
        if (byRoleName.containsKey(key)) {
            return StubServer.result(CODE_NAME_TAKEN, "The nickname \"" + name + "\" is already taken", null);
        }
        account.roleName = name;
        account.roleId = body.optInt("roleId", 0);
        account.roleIndex = index;
        account.roleConfig = "role_" + (index + 1);
        byRoleName.put(key, account);
        JSONObject data = new JSONObject();
        data.put("uin", account.uin);
        data.put("roleName", name);
        data.put("role", account.roleConfig);
        return StubServer.result(0, "ok", data);
    }

    private synchronized JSONObject balance(String accountId) throws Exception {
        Account account = accountId == null ? null : byAccountId.get(accountId);
        if (account == null) return StubServer.result(CODE_NO_ACCOUNT, "account not found", null);
        JSONObject data = new JSONObject();
        data.put("balance", account.balance);
        return StubServer.result(0, "ok", data);
    }

    /** A small uncompressed PNG in a colour taken from the role id. */
    private static byte[] roleImage(String id) {
        int hash = id == null ? 0 : id.hashCode();
        int r = 64 + (hash & 0x7f), g = 64 + ((hash >> 8) & 0x7f), b = 64 + ((hash >> 16) & 0x7f);
        return Png.solid(32, 32, r, g, b);
    }
}
