/*
 * Inserts a fixed starter set of subscriptions into the local Realm store, one feed per call, each
 * with a single category. seedFeeds calls addFeed five times. Each call opens its own default
 * Realm instance through RealmDataStore, writes the feed and its category, and closes the store
 * before the next feed is added.
 */
package com.calberio.paperboy.utils;

import com.calberio.paperboy.dataobjs.server.Category;
import com.calberio.paperboy.dataobjs.server.Feed;
import com.calberio.paperboy.realm.RealmDataStore;

import io.realm.Realm;

import java.util.ArrayList;

public class FeedSeeder {

    public void seedFeeds() {
        // The arguments are, in order, title, feed id (the feed URL prefixed with "feed/"),
        // website, image URL and category label.
        addFeed("Yanko Design",
                "feed/http://www.yankodesign.com/feed/",
                "http://www.yankodesign.com",
                "http://storage.googleapis.com/site-assets/gceYHdydy95V-uhG7x2GGWmXMw96NKmntmg7Ac2V21g_visual-154124fa924",
                "Design");
        addFeed("The Verge",
                "feed/http://www.theverge.com/rss/full.xml",
                "http://www.theverge.com/",
                "http://storage.googleapis.com/site-assets/PSNTZO8gXFUe-cpCZyApw0vEKWPT4b14D6teBEocIAE_fcover-1541628ca5f",
                "Technology");
        addFeed("Food52",
                "feed/http://feeds.feedburner.com/food52-TheAandMBlog",
                "https://food52.com",
                "http://storage.googleapis.com/site-assets/QAim1bx4FGP9hqa3r6EBzSn_yMpcU1jMi3hbvRV_JZ8_cover-15415477f1d",
                "Cuisine");
        addFeed("Life hacks",
                "feed/http://feeds.feedburner.com/MarcAndAngel",
                "http://www.marcandangel.com",
                "http://storage.googleapis.com/site-assets/qbRkUX1VL3HIFG_XjdmxEzt99qg_BLmuPO8A6AjvtvQ_cover-15412543a39",
                "Productivity");
        addFeed("Android and Me",
                "feed/http://androidandme.com/feed/",
                "http://androidandme.com",
                "http://storage.googleapis.com/site-assets/Upm4ruxg0uzuMboGkgCnMWNdlRSRfhRUIfovx7z8FHs_cover-154124e14b7",
                "Android");
    }

    /**
     * Builds a Feed from the arguments and hands it to the store together with a one-element
     * category list.
     */
    private void addFeed(String feedTitle, String feedId, String website, String image, String category) {
        FeedlyCategories feedlyCategories = new FeedlyCategories();
        RealmDataStore realmDataStore = new RealmDataStore(
                Realm.getDefaultInstance()
        );
        Feed feed = new Feed();
        ArrayList<Category> categories = new ArrayList<>(1);
        Category cat = new Category();

        feed.setTitle(feedTitle);
        feed.setFeedId(feedId);
        feed.setWebsite(website);
        feed.setImage(image);
        // The id comes from FeedlyCategories.createCategory for the label. The stored Category
        // copies only that id and sets the label itself.
        Category createdCat = feedlyCategories.createCategory(category);
        cat.setId(createdCat.getId());
        cat.setLabel(category);
        categories.add(cat);
        realmDataStore.addSubscription(feed, categories);
        // Closes the Realm instance opened for this feed, so a call that returns normally leaves
        // no instance open.
        realmDataStore.close();
    }
}
