/*
 * Stores five preset feed subscriptions, each tied to one category created through FeedlyUtils. A
 * single subscription object, a single category object and a single list are reused in every
 * round. Each round overwrites their fields and then passes the subscription to
 * RealmUtils.addNewSubscription. So the rounds must run in order, and each save must happen before
 * the next round changes the shared objects.
 */
package com.calberio.paperboy.utils;

import android.content.Context;

import com.calberio.paperboy.realm.CategoryInRealm;
import com.calberio.paperboy.realm.RealmUtils;
import com.calberio.paperboy.realm.SubscriptionInRealm;

import io.realm.Realm;
import io.realm.RealmList;

/**
 * Adds a fixed set of sample subscriptions with their categories.
 */
public class SetupUtil {

    /**
     * Runs on the caller's thread and opens the default Realm; createCategory is called five
     * times, once per subscription.
     */
    public void addSubscription(final Context context) {
        FeedlyUtils feedlyUtils = new FeedlyUtils(context);
        RealmUtils realmUtils = new RealmUtils(Realm.getDefaultInstance());
        SubscriptionInRealm subscriptionInRealm = new SubscriptionInRealm();

        RealmList<CategoryInRealm> categories = new RealmList<>();
        CategoryInRealm cat = new CategoryInRealm();

        // Only the id returned by createCategory is kept; the label is set separately from the
        // same literal.
        cat.setId(feedlyUtils.createCategory("Design").getId());
        cat.setLabel("Design");
        // clear() before add() keeps the list at exactly one category for each round.
        categories.clear();
        categories.add(cat);
        subscriptionInRealm.setTitle("Yanko Design");
        // The subscription id is the prefix "feed/" followed by the feed URL.
        subscriptionInRealm.setId("feed/http://www.yankodesign.com/feed/");
        subscriptionInRealm.setWebsite("http://www.yankodesign.com");
        subscriptionInRealm.setVisualUrl("http://storage.googleapis.com/site-assets/gceYHdydy95V-uhG7x2GGWmXMw96NKmntmg7Ac2V21g_visual-154124fa924");
        // setCategories is called only in this first round; later rounds only clear and refill
        // this same list object.
        subscriptionInRealm.setCategories(categories);
        realmUtils.addNewSubscription(subscriptionInRealm);

        cat.setId(feedlyUtils.createCategory("Technology").getId());
        cat.setLabel("Technology");
        categories.clear();
        categories.add(cat);
        subscriptionInRealm.setTitle("The Verge");
        subscriptionInRealm.setId("feed/http://www.theverge.com/rss/full.xml");
        subscriptionInRealm.setWebsite("http://www.theverge.com/");
        subscriptionInRealm.setVisualUrl("http://storage.googleapis.com/site-assets/PSNTZO8gXFUe-cpCZyApw0vEKWPT4b14D6teBEocIAE_fcover-1541628ca5f");
        // The same subscriptionInRealm instance is passed again, now with the second set of field
        // values.
        realmUtils.addNewSubscription(subscriptionInRealm);

        cat.setId(feedlyUtils.createCategory("Cuisine").getId());
        cat.setLabel("Cuisine");
        categories.clear();
        categories.add(cat);
        subscriptionInRealm.setTitle("Food52");
        subscriptionInRealm.setId("feed/http://feeds.feedburner.com/food52-TheAandMBlog");
        subscriptionInRealm.setWebsite("https://food52.com");
        subscriptionInRealm.setVisualUrl("http://storage.googleapis.com/site-assets/QAim1bx4FGP9hqa3r6EBzSn_yMpcU1jMi3hbvRV_JZ8_cover-15415477f1d");
        realmUtils.addNewSubscription(subscriptionInRealm);

        cat.setId(feedlyUtils.createCategory("Productivity").getId());
        cat.setLabel("Productivity");
        categories.clear();
        categories.add(cat);
        subscriptionInRealm.setTitle("Life hacks");
        subscriptionInRealm.setId("feed/http://feeds.feedburner.com/MarcAndAngel");
        subscriptionInRealm.setWebsite("http://www.marcandangel.com");
        subscriptionInRealm.setVisualUrl("http://storage.googleapis.com/site-assets/qbRkUX1VL3HIFG_XjdmxEzt99qg_BLmuPO8A6AjvtvQ_cover-15412543a39");
        realmUtils.addNewSubscription(subscriptionInRealm);

        // "Design" is requested from createCategory a second time here, so this round gets
        // whatever id that second call returns.
        cat.setId(feedlyUtils.createCategory("Design").getId());
        cat.setLabel("Design");
        categories.clear();
        categories.add(cat);
        subscriptionInRealm.setTitle("Android and Me");
        subscriptionInRealm.setId("feed/http://androidandme.com/feed/");
        subscriptionInRealm.setWebsite("http://androidandme.com");
        subscriptionInRealm.setVisualUrl("http://storage.googleapis.com/site-assets/Upm4ruxg0uzuMboGkgCnMWNdlRSRfhRUIfovx7z8FHs_cover-154124e14b7");
        // Last of the five saves; after it the shared objects hold the fifth set of values.
        realmUtils.addNewSubscription(subscriptionInRealm);
    }

}
