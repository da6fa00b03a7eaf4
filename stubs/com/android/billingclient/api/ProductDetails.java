package com.android.billingclient.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Stand-in for Google Play Billing (com.android.billingclient:billing), see BillingClient. A product as the store describes it. */
public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String name;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    /**
     * Takes the fields directly, unlike Play Billing, which builds ProductDetails from the store's
     * JSON; this stub also has no getTitle, getDescription or getSubscriptionOfferDetails.
     */
    ProductDetails(String productId, String productType, String name, OneTimePurchaseOfferDetails offer) {
        this.productId = productId;
        this.productType = productType;
        this.name = name;
        this.oneTimePurchaseOfferDetails = offer;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    @NonNull
    public String getName() {
        return name;
    }

    /** The offer of a one-time product ("inapp"). */
    @Nullable
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    @NonNull
    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', productType='" + productType + "', name='" + name
                + "', price='" + (oneTimePurchaseOfferDetails == null ? null : oneTimePurchaseOfferDetails.getFormattedPrice()) + "'}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        @NonNull
        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        @NonNull
        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
