package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Order and payment routes of the server stand-in (see StubServer). State in memory.
 *
 * <ul>
 * <li>POST /pay/order, JSON {accountId}: {orderId}, ids increasing from 10001</li>
 * <li>GET /pay/report?Uin=..&orderid=..&product_id=..&trade_id=..&apiid=..&client_version=..: the
 * app reports a paid order; product_id carries the store's purchase data (its JSON, or a bare
 * product id). The order must exist and belong to the uin; the product's diamonds are credited
 * once. A second report of a credited order answers {@link #CODE_ALREADY_CREDITED}.</li>
 * </ul>
 */
public class PayRoutes {
    static final int CODE_BAD_REQUEST = 2000;
    static final int CODE_NO_ACCOUNT = 2001;
    static final int CODE_NO_ORDER = 2002;
    static final int CODE_WRONG_PLAYER = 2003;
    static final int CODE_NO_PRODUCT = 2004;
    static final int CODE_UNAVAILABLE = 2005;
    /** The order was credited before: the app may forget it (PayManager treats 13 as success). */
    static final int CODE_ALREADY_CREDITED = 13;

    /** The diamonds of each product the shop sells. */
    private static final Map<String, Long> DIAMONDS = new LinkedHashMap<>();

    static {
        long[] amounts = {50, 100, 150, 250, 525, 1100, 1725, 3000, 6500};
        for (int i = 0; i < amounts.length; i++) {
            DIAMONDS.put(String.format("diamond_%02d", i + 1), amounts[i]);
        }
    }

    static class Order {
        final int orderId;
        final String accountId;
        final String uin;
        String tradeId;
        String productId;

        Order(int orderId, String accountId, String uin) {
            this.orderId = orderId;
            this.accountId = accountId;
            this.uin = uin;
        }
    }

    private final AccountRoutes accounts;
    private final Map<Integer, Order> orders = new HashMap<>();
    private int nextOrderId = 10001;
    private volatile boolean verifying = true;

    PayRoutes(AccountRoutes accounts) {
        this.accounts = accounts;
    }

    void register(StubServer server) {
        server.route("/pay/order", request -> createOrder(request.json()));
        server.route("/pay/report", request -> report(request.params));
    }

    /**
     * Whether the server can verify payments with the store now. While not, every report is
     * refused with {@link #CODE_UNAVAILABLE} and nothing is credited.
     */
    public void setVerifying(boolean verifying) {
        this.verifying = verifying;
    }

    /** The product credited for an order, or null while it is not credited (or unknown). */
    public synchronized String creditedProduct(int orderId) {
        Order order = orders.get(orderId);
        return order == null ? null : order.productId;
    }

    private synchronized JSONObject createOrder(JSONObject body) throws Exception {
        String accountId = body.optString("accountId", "");
        String uin = accounts.uinOf(accountId);
        if (uin == null) return StubServer.result(CODE_NO_ACCOUNT, "account not found", null);
        Order order = new Order(nextOrderId++, accountId, uin);
        orders.put(order.orderId, order);
        JSONObject data = new JSONObject();
        data.put("orderId", order.orderId);
        return StubServer.result(0, "ok", data);
    }

    private synchronized JSONObject report(Map<String, String> params) throws Exception {
        int orderId;
        try {
            orderId = Integer.parseInt(params.getOrDefault("orderid", ""));
        } catch (NumberFormatException e) {
            return StubServer.result(CODE_BAD_REQUEST, "bad order id", null);
        }
        Order order = orders.get(orderId);
        if (order == null) return StubServer.result(CODE_NO_ORDER, "order " + orderId + " not found", null);
        if (!order.uin.equals(params.get("Uin"))) {
            return StubServer.result(CODE_WRONG_PLAYER, "order " + orderId + " belongs to another player", null);
        }
        if (order.productId != null) {
            return StubServer.result(CODE_ALREADY_CREDITED, "order " + orderId + " is already credited", null);
        }
        if (!verifying) return StubServer.result(CODE_UNAVAILABLE, "payment verification is unavailable", null);

        String purchase = params.getOrDefault("product_id", "");
        String productId = purchase;
        String tradeId = params.getOrDefault("trade_id", "");
        if (purchase.trim().startsWith("{")) {
            JSONObject json = new JSONObject(purchase);
            JSONArray ids = json.optJSONArray("productIds");
            productId = ids != null ? ids.optString(0, "") : json.optString("productId", "");
            // The purchase must be the one made for this order.
            String profileId = json.optString("obfuscatedProfileId", "");
            if (!profileId.isEmpty() && !profileId.equals(String.valueOf(orderId))) {
                return StubServer.result(CODE_BAD_REQUEST, "the purchase was made for order " + profileId, null);
            }
            if (!json.optString("orderId", "").isEmpty() && !json.optString("orderId").equals(tradeId)) {
                return StubServer.result(CODE_BAD_REQUEST, "trade id does not match the purchase", null);
            }
        }
        Long diamonds = DIAMONDS.get(productId);
        if (diamonds == null) return StubServer.result(CODE_NO_PRODUCT, "unknown product " + productId, null);

        accounts.credit(order.uin, diamonds);
        order.productId = productId;
        order.tradeId = tradeId;
        JSONObject data = new JSONObject();
        data.put("orderId", orderId);
        data.put("diamonds", diamonds);
        return StubServer.result(0, "ok", data);
    }
}
