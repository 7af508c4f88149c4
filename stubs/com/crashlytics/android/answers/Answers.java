package com.crashlytics.android.answers;

/**
 * Stand-in for Crashlytics Answers analytics: no-op (no analytics service here).
 */
public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
    }

    public void logCustom(CustomEvent event) {
    }

    public void logPurchase(PurchaseEvent event) {
    }
}
