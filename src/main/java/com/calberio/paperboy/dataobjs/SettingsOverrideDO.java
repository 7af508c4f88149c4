/*
 * Per-id display settings (unread-first, sort order, image loading) that sit alongside the global
 * preferences.
 */
package com.calberio.paperboy.dataobjs;

import com.calberio.paperboy.R;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.utils.Preferences;

public class SettingsOverrideDO {
    private String id;

    private boolean unreadFirst;
    private boolean sortOrder;
    private boolean loadImages;

    /**
     * Leaves id null and all flags false until they are set or deserialized.
     */
    public SettingsOverrideDO() { }

    /**
     * unreadFirst and sortOrder copy the current global preferences, each defaulting to true.
     * loadImages always starts true, whatever the preferences say.
     */
    public SettingsOverrideDO(String id) {
        this.id = id;

        Preferences p = Preferences.getInstance();
        loadImages = true;
        unreadFirst = p.getBoolean(R.string.pref_unread_first, true);
        sortOrder = p.getBoolean(R.string.pref_sort_order, true);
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
     * Unlike isLoadImages, this is also true when the id is in
     * PaperBoyContext.getTempImageOverrides(), so images can be shown for an id without changing
     * its stored flag.
     */
    public boolean shouldLoadImage() {
        return (loadImages || PaperBoyContext.getTempImageOverrides().contains(id));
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
