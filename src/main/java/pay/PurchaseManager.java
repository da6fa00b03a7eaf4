package pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.billing.PayManager;
import pay.model.ProductDetailBean;

/**
 * The app's entry to purchases: holds the order cache settings (database version, name and key)
 * and the logged-in uin, and hands on to {@link PayManager} (Google Play billing).
 * {@link #configure} and {@link #init} run once at start; {@link #bindUin} replays the orders
 * cached for that uin which the server has not confirmed yet.
 */
public class PurchaseManager {
    public static final PurchaseManager instance = new PurchaseManager();

    public static PurchaseManager getInstance() {
        return instance;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile int dbVersion;
    private volatile String dbName = "";
    private volatile String dbKey = "";
    private volatile String uin = "";

    private PurchaseManager() {
    }

    /** The order cache settings; the cached orders carry dbVersion as their client version. */
    public PurchaseManager configure(int dbVersion, @NonNull String dbName, @NonNull String dbKey) {
        this.dbVersion = dbVersion;
        this.dbName = dbName;
        this.dbKey = dbKey;
        return this;
    }

    /** Opens the order cache and the billing client; callback reports paid orders to the server. */
    public void init(@NonNull Context context, @NonNull PayCallback callback) {
        PayManager.Companion.getInstance().init(context.getApplicationContext(), callback);
    }

    /** A purchase from the shop, for the order the server has just created. */
    public void purchase(@NonNull Activity activity, @NonNull String productId, int orderId,
            @Nullable PayResultCallback callback) {
        PayManager.Companion.getInstance().toPay(activity, productId, orderId, uin, callback);
    }

    /**
     * A purchase the engine asks for: its number is the order it opened on the game server. The
     * engine learns the result from the server's balance, so there is no callback.
     */
    public void purchase(@NonNull Activity activity, @NonNull String productId, int payRegion) {
        purchase(activity, productId, payRegion, null);
    }

    /** Asks the store for the products' names and prices; the listener hears on the main thread. */
    public void queryProducts(@NonNull List<String> productIds, @NonNull ProductQueryListener listener) {
        PayManager.Companion.getInstance().queryProductDetails(productIds, new ProductQueryListener() {
            @Override
            public void onQuerySuccess(@NonNull List<ProductDetailBean> products) {
                mainHandler.post(() -> listener.onQuerySuccess(products));
            }

            @Override
            public void onQueryFailed(int status, @Nullable String error) {
                mainHandler.post(() -> listener.onQueryFailed(status, error));
            }
        });
    }

    /** The logged-in player; only purchases made for this uin are verified. */
    public void setUin(@Nullable String uin) {
        this.uin = uin == null ? "" : uin;
    }

    /** Sets the uin and reports again the cached orders of that uin, then reconnects billing. */
    public void bindUin(@Nullable String uin) {
        setUin(uin);
        PayManager.Companion.getInstance().checkPayments(this.uin);
    }

    /** Forgets the purchase in progress. */
    public void reset() {
        PayManager.Companion.getInstance().reset();
    }

    public int getDbVersion() {
        return dbVersion;
    }

    public String getDbName() {
        return dbName;
    }

    public String getDbKey() {
        return dbKey;
    }

    public String getUin() {
        return uin;
    }
}
