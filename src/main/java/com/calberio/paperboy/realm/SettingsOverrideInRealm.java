/*
 * Keeps per-id overrides for image loading, unread-first listing and sort order as a Realm model
 * keyed by id. loadDefaultConfig fills a new object from app defaults. shouldLoadImage combines
 * the stored image flag with the temporary override ids held in PaperBoyContext.
 */
package com.calberio.paperboy.realm;

import com.calberio.paperboy.R;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.utils.Preferences;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class SettingsOverrideInRealm extends RealmObject {

    @Ignore public static final String SUBS_ID = "id";
    @Ignore public static final String LOAD_IMAGES = "loadImages";
    @Ignore public static final String UNREAD_FIRST = "unreadFirst";
    @Ignore public static final String SORT_ORDER = "sortOrder";

    @PrimaryKey private String id;
    private boolean loadImages;
    private boolean unreadFirst;
    private boolean sortOrder;

    /**
     * Sets the primary key along with the defaults, so it should be called before the object is
     * stored.
     */
    public void loadDefaultConfig(String id) {
        this.id = id;

        Preferences prefs = Preferences.getInstance();

        // Image loading starts on without reading preferences, while the other two flags follow
        // the preferences and fall back to true when a preference is unset.
        loadImages = true;
        unreadFirst = prefs.getBoolean(R.string.pref_unread_first, true);
        sortOrder = prefs.getBoolean(R.string.pref_sort_order, true);

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isLoadImages() {
        return loadImages;
    }

    /**
     * It returns true when the stored flag is true, or when this id is in the temporary override
     * set. For example, with loadImages false and the id in that set, the result is true and the
     * stored flag stays false.
     */
    public boolean shouldLoadImage() {
        return loadImages ||
                PaperBoyContext.getTempImageOverrides().contains(this.id);
    }

    public void setLoadImages(boolean loadImages) {
        this.loadImages = loadImages;
    }

    public boolean isSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(boolean sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isUnreadFirst() {
        return unreadFirst;
    }

    public void setUnreadFirst(boolean unreadFirst) {
        this.unreadFirst = unreadFirst;
    }
}
