package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing; the Play
 * Store is not on this machine). It connects, answers product queries from the product ids asked
 * (see {@link #productDetailsOf}), and launches a purchase flow that answers unpaid: no purchase
 * reaches the {@link PurchasesUpdatedListener} unless a test answers the flow with
 * {@link #completePendingFlow()} (the player paid) or {@link #cancelPendingFlow()}. Delivered
 * purchases stay owned until consumed. Listeners hear on the main thread, as from the real client.
 */
public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String PRODUCT_DETAILS = "fff";
    }

    /** A purchase flow on screen: what it was launched with, until a test answers it. */
    public static final class PendingFlow {
        public final String productId;
        @Nullable public final String obfuscatedAccountId;
        @Nullable public final String obfuscatedProfileId;
        final BillingClient client;

        PendingFlow(BillingClient client, String productId, String accountId, String profileId) {
            this.client = client;
            this.productId = productId;
            this.obfuscatedAccountId = accountId;
            this.obfuscatedProfileId = profileId;
        }
    }

    private static final Pattern PRICED_ID = Pattern.compile("^(.*?)[_.-]?(\\d+)$");
    private static final AtomicLong orderNumbers = new AtomicLong(1);
    private static volatile PendingFlow pendingFlow;
    private static volatile BillingClient latest;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final PurchasesUpdatedListener listener;
    /** Purchases delivered and not consumed yet, by purchase token. */
    private final Map<String, Purchase> owned = new LinkedHashMap<>();
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pendingPurchasesParams;

        private Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        @NonNull
        public Builder enablePendingPurchases(@NonNull PendingPurchasesParams params) {
            this.pendingPurchasesParams = params;
            return this;
        }

        @NonNull
        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        @NonNull
        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (pendingPurchasesParams == null || !pendingPurchasesParams.isOneTimeProductsEnabled()) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            latest = new BillingClient(context, listener);
            return latest;
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(@NonNull BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    @NonNull
    public BillingResult isFeatureSupported(@NonNull String feature) {
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
        if (FeatureType.PRODUCT_DETAILS.equals(feature)) return result(BillingResponseCode.OK, "");
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    public void queryProductDetailsAsync(@NonNull QueryProductDetailsParams params,
            @NonNull ProductDetailsResponseListener responseListener) {
        if (!ready) {
            main.post(() -> responseListener.onProductDetailsResponse(
                    result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected."), new ArrayList<>()));
            return;
        }
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            ProductDetails details = productDetailsOf(product.getProductId(), product.getProductType());
            if (details != null) list.add(details);
        }
        main.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), list));
    }

    /**
     * The store's entry for a product id: one-time products whose id ends in a number n (the price
     * tier) are sold for n dollars less one cent, named after the id's words ("diamond_03" is
     * "Diamond 03" at $2.99). Other ids are not in the store.
     */
    @Nullable
    static ProductDetails productDetailsOf(String productId, String productType) {
        Matcher matcher = PRICED_ID.matcher(productId);
        if (!ProductType.INAPP.equals(productType) || !matcher.matches()) return null;
        long tier = Long.parseLong(matcher.group(2));
        if (tier <= 0) return null;
        long micros = tier * 1_000_000L - 10_000L;
        String price = String.format(Locale.US, "$%.2f", micros / 1_000_000.0);
        StringBuilder name = new StringBuilder();
        for (String word : matcher.group(1).split("[_.-]")) {
            if (word.isEmpty()) continue;
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1)).append(' ');
        }
        name.append(matcher.group(2));
        return new ProductDetails(productId, productType, name.toString().trim(),
                new ProductDetails.OneTimePurchaseOfferDetails(price, micros, "USD"));
    }

    /** Shows the payment sheet of one product; the answer comes from a test (see class comment). */
    @NonNull
    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
        ProductDetails details = params.getProductDetailsParamsList().get(0).getProductDetails();
        synchronized (owned) {
            for (Purchase purchase : owned.values()) {
                if (purchase.getProducts().contains(details.getProductId())) {
                    return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
                }
            }
        }
        pendingFlow = new PendingFlow(this, details.getProductId(), params.getObfuscatedAccountId(),
                params.getObfuscatedProfileId());
        return result(BillingResponseCode.OK, "");
    }

    /** Whether the client built last has connected (what a test waits for before the shop). */
    public static boolean isLatestConnected() {
        BillingClient client = latest;
        return client != null && client.ready;
    }

    /** The purchase flow on screen, or null. */
    @Nullable
    public static PendingFlow getPendingFlow() {
        return pendingFlow;
    }

    /**
     * Answers the flow on screen as paid: a purchase with a new order id and the account
     * identifiers the flow was launched with goes to the client's listener, and is returned.
     */
    @NonNull
    public static Purchase completePendingFlow() {
        PendingFlow flow = takePendingFlow();
        long number = orderNumbers.getAndIncrement();
        JSONObject json = new JSONObject();
        Purchase purchase;
        try {
            json.put("orderId", String.format(Locale.US, "GPA.3300-%04d-%04d-%05d",
                    (number / 1_000_000_000L) % 10_000L, (number / 100_000L) % 10_000L, number % 100_000L));
            json.put("packageName", flow.client.context.getPackageName());
            json.put("productId", flow.productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString().replace("-", ""));
            if (flow.obfuscatedAccountId != null) json.put("obfuscatedAccountId", flow.obfuscatedAccountId);
            if (flow.obfuscatedProfileId != null) json.put("obfuscatedProfileId", flow.obfuscatedProfileId);
            json.put("quantity", 1);
            json.put("acknowledged", false);
            purchase = new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (flow.client.owned) {
            flow.client.owned.put(purchase.getPurchaseToken(), purchase);
        }
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        flow.client.main.post(() -> flow.client.listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases));
        return purchase;
    }

    /** Answers the flow on screen as closed by the player. */
    public static void cancelPendingFlow() {
        PendingFlow flow = takePendingFlow();
        flow.client.main.post(() -> flow.client.listener.onPurchasesUpdated(
                result(BillingResponseCode.USER_CANCELED, "User canceled."), null));
    }

    private static synchronized PendingFlow takePendingFlow() {
        PendingFlow flow = pendingFlow;
        if (flow == null) throw new IllegalStateException("No purchase flow was launched");
        pendingFlow = null;
        return flow;
    }

    /** The owned (delivered, not consumed) purchases of a product type. */
    public void queryPurchasesAsync(@NonNull QueryPurchasesParams params, @NonNull PurchasesResponseListener responseListener) {
        if (!ready) {
            main.post(() -> responseListener.onQueryPurchasesResponse(
                    result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected."), new ArrayList<>()));
            return;
        }
        List<Purchase> list = new ArrayList<>();
        if (ProductType.INAPP.equals(params.getProductType())) {
            synchronized (owned) {
                list.addAll(owned.values());
            }
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list));
    }

    /** Consumes an owned purchase, so its product can be bought again. */
    public void consumeAsync(@NonNull ConsumeParams params, @NonNull ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        BillingResult answer;
        if (!ready) {
            answer = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
        } else {
            synchronized (owned) {
                answer = owned.remove(token) != null ? result(BillingResponseCode.OK, "")
                        : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
            }
        }
        main.post(() -> responseListener.onConsumeResponse(answer, token));
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }
}
