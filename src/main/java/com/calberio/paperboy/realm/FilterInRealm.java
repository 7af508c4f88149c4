/*
 * Stores a filter word, an integer filter type and a notify flag as a Realm model object. Reads
 * return the stored text with its first letter capitalized, while writes store the text unchanged.
 */
package com.calberio.paperboy.realm;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import org.apache.commons.lang3.StringUtils;

public class FilterInRealm extends RealmObject {

    /**
     * WORD and FILTER_TYPE hold the field names "filter" and "filterType", so callers can name
     * those fields in Realm queries.
     */
    @Ignore public static final String WORD = "filter";
    @Ignore public static final String FILTER_TYPE = "filterType";
    private String filter;
    private int filterType;
    private boolean notify;

    /**
     * StringUtils.capitalize changes only the first character, so a stored "news" is returned as
     * "News" and null stays null.
     */
    public String getFilter() {
        return StringUtils.capitalize(filter);
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }
}
