/*
 * Holds fixed strings that name screens, user actions, event categories and event labels, grouped
 * under section headers. Every field is a public static final String and the class has no other
 * members. Each field is therefore a compile-time constant that Java copies into the classes that
 * use it, so those classes must be rebuilt after a value is edited.
 */
package com.calberio.paperboy.datatypes;

public class AnalyticsContants {

    // SCREENS
    public final static String SCREEN_HOME = "Home";
    /**
     * Screen names are readable phrases with spaces. Several of them match label values exactly,
     * so a string alone cannot tell a screen from a label.
     */
    public final static String SCREEN_SETTINGS = "Settings";
    public final static String SCREEN_RECOMMENDATIONS = "Source Recommendations";
    public final static String SCREEN_DEVICE_SEARCH = "Device Search Results";
    public final static String SCREEN_PRO_SEARCH = "Pro Search Results";
    public final static String SCREEN_ARTICLE_PAGE = "Article Detail";
    public final static String SCREEN_ARTICLE_FULL = "Internal Browser";
    public final static String SCREEN_ADD_FEED = "Add Feed";
    public final static String SCREEN_WALLPAPER = "Wallpaper";
    public static final String SCREEN_SEARCH = "Search Stories";
    /**
     * Has the same text, "All Stories", as LABEL_ALL_STORIES.
     */
    public static final String SCREEN_ALL = "All Stories";
    public static final String SCREEN_POPULAR = "Popular Stories";
    public static final String SCREEN_SAVED = "Saved Stories";
    public static final String SCREEN_CATEGORY_STORIES = "Category Stories";
    public static final String SCREEN_FEED_STORIES = "Feed Stories";


    // ACTIONS
    public final static String ACTION_CLICK = "CLICK";
    /**
     * Action values are upper-case, and LONG PRESS keeps its space rather than using an
     * underscore.
     */
    public final static String ACTION_SWIPE = "SWIPE";
    public final static String ACTION_LONG_PRESS = "LONG PRESS";

    // CATEGORIES
    public static final String CATEGORY_NAVIGATION = "NAVIGATION";
    /**
     * Only two categories are defined: navigation and interaction.
     */
    public static final String CATEGORY_INTERACTION = "INTERACTION";

    // LABELS
    public static final String LABEL_MARK_AS_READ = "Mark as Read";
    public static final String LABEL_OPEN_IN_BROWSER = "Open in Browser";
    public static final String LABEL_DECLUTTER = "Declutter webpage";
    public static final String LABEL_ARTICLE_SUMMARY = "Article Summary";
    public static final String LABEL_SET_WALLPAPER = "Set Wallpaper";
    public static final String LABEL_PRODUCT_TOUR = "Product tour";
    /**
     * "Home" equals the value of SCREEN_HOME, and LABEL_SETTINGS likewise equals the value of
     * SCREEN_SETTINGS.
     */
    public static final String LABEL_HOME = "Home";
    public static final String LABEL_RECOMMENDATIONS = "Recommendations";
    public static final String LABEL_SEARCH = "Search";
    public static final String LABEL_POPULAR = "Popular";
    public static final String LABEL_ALL_STORIES = "All Stories";
    public static final String LABEL_PICTURE_WALL = "Picture Wall";
    public static final String LABEL_SAVED = "Saved";
    public static final String LABEL_SETTINGS = "Settings";
    public static final String LABEL_RATE_APP = "Rate app";
    public static final String LABEL_DONATE = "Donate";
    public static final String LABEL_SHARE_APP = "Share App";
    public static final String LABEL_REFRESH_ALL = "Refresh all";
    public static final String LABEL_REFRESH_INDI = "Refresh Indi";
    public static final String LABEL_SHOW_HELP = "Show Help";
    public static final String LABEL_PATTERN = "Reading Pattern";
    public static final String LABEL_VOL_ROCKER = "Volume Rocker";
    public static final String LABEL_ABOUT = "About";
    public static final String LABEL_LOGOUT = "Logout";
    public static final String LABEL_FEEDBACK = "Feedback";
    public static final String LABEL_ABOUT_GPLUS = "About Gplus";
    public static final String LABEL_ABOUT_TWITTER = "About Twitter";
    /**
     * Code that compares against this label must use the stored text "Gave Donated", not a phrase
     * built from the field name.
     */
    public static final String LABEL_GAVE_DONATION = "Gave Donated";


}
