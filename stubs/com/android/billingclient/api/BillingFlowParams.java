package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing Library's BillingFlowParams: the product a purchase flow is for.
 */
public class BillingFlowParams {
    final String sku;
    final String skuType;

    private BillingFlowParams(Builder builder) {
        sku = builder.sku;
        skuType = builder.skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String sku;
        private String skuType;

        private Builder() {
        }

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            this.skuType = type;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }
}
