/*
 * Stores a subscription as a Realm model keyed by id. Each subscription holds an indexed title, a
 * sort id, an image URL, a website, an integer priority and a list of linked CategoryInRealm
 * objects. The string constants give query paths for the key and for filtering by category.
 */
package com.calberio.paperboy.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class SubscriptionInRealm extends RealmObject {

    @PrimaryKey private String id;
    /**
     * The index speeds up equality lookups on title, at the cost of extra storage and slower
     * writes.
     */
    @Index
    private String title;
    private String sortId;
    private String visualUrl;
    private String website;
    private int priority;
    /**
     * On a managed object, this list holds links to category objects rather than copies of them.
     */
    private RealmList<CategoryInRealm> categories;

    @Ignore public static final String SUBS_ID = "id";
    /**
     * This is a link query path: a query on it matches subscriptions where any linked category has
     * the given id.
     */
    @Ignore public static final String CATEGORY_ID = "categories.id";


    /**
     * Realm needs a public no-argument constructor.
     */
    public SubscriptionInRealm(){

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSortId() {
        return sortId;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }

    public String getVisualUrl() {
        return visualUrl;
    }

    public void setVisualUrl(String visualUrl) {
        this.visualUrl = visualUrl;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public RealmList<CategoryInRealm> getCategories() {
        return categories;
    }

    public void setCategories(RealmList<CategoryInRealm> categories) {
        this.categories = categories;
    }
}
