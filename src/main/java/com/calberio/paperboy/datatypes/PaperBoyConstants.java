/*
 * Shared constants: sync mode codes, string keys and labels, remote config keys, service base
 * URLs, notification actions, and HTML pieces that wrap article text into a styled page. Most are
 * plain strings compared by value, so two constants with the same text cannot be told apart.
 */
package com.calberio.paperboy.datatypes;

import android.os.Environment;

public class PaperBoyConstants {
    /**
     * Package name and fully qualified activity name of an external notifier app; together they
     * name one of its components.
     */
    public static final String TESLA_UNREAD_PKG = "com.teslacoilsw.notifier";
    public static final String TESLA_UNREAD_ACTIVITY = "com.teslacoilsw.notifier.NotifierSettings";

    /**
     * Distinct sync mode codes 1 to 4; a 0 matches none of them.
     */
    public static final int SUB_SYNC = 1;
    public static  final  int CAT_SYNC = 2;
    public static final  int STATUS_SYNC = 3;
    public static final  int FULL_SYNC = 4;

    public static final int READING_SPEED = 200;

    public static final String LEFT = "LEFT";
    public static final String RIGHT = "RIGHT";
    public static final String HOME = "HOME";
    public static final String PIC = "PIC";
    public static final String TXT = "TXT";
    public static final String MAG = "MAG";
    public static final String OPEN = "OPEN";
    public static final String POPULAR = "POPULAR";
    public static final String TIMELINE = "TIMELINE";
    public static final String RECENTLY_SYNCED = "RECENTLY_SYNCED";
    public static final String SAVED = "SAVED";
    public static final String PIC_WALL = "PICTURE_WALL";
    /**
     * Formats a color int as # plus six uppercase hex digits, for example 0x3366CC gives #3366CC.
     * Mask the int to its low 24 bits first, because with the alpha byte set, 0xFF3366CC prints
     * eight digits.
     */
    public static final String COLOR_FORMAT = "#%06X";
    public static final String LIST_POSITION = "LIST_POSITION";
    public static  final String OPERATION = "OPERATION";
    public static final String PLAY = "PLAY";
    public static final String PAUSE = "PAUSE";
    public static final String STOP = "STOP";
    public static final String BACK = "BACK";
    /**
     * Has the same text as POPULAR, and TIMELINE_ALL matches ALL, so the two constants in each
     * pair are equal when compared by value.
     */
    public static final String TIMELINE_POPULAR = "POPULAR";
    public static final String TIMELINE_ALL = "ALL";
    public static final String TOPIC = "TOPIC";
    public static final String POCKET = "POCKET";
    public static final String QUERY = "SEARCH_QUERY";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";

    public static final String SEPERATOR_SPACE = " ";
    public static final String SEPERATOR_UNDERSCORE = "_";
    public static final String FIRST_TIME_USE = "FIRST_TIME_USE";
    public static final String ALL = "ALL";
    public static final String NOTHING = "NOTHING";
    public static final String LAUNCH_WIDGET_SETTINGS = "LAUNCH_WIDGET_SETTINGS";
    public static final String FIRST_LAUNCH = "first_launch";
    public static final String LANGUAGE_SELECTION = "lang_selection";
    public static final String SYNC_SETUP_COMPLETE = "sync_setup_complete";
    public static final String PRODUCT_TOUR = "product_tour";
    public static final String ARTICLE_ID = "article_id";
    public static final String ARTICLE_TITLE = "article_title";
    public static final String ARTICLE_FULLTEXT = "article_fulltext";
    public static final String STREAM_ID = "STREAM_ID";
    public static final String RTL = "rtl";

    // Remote config keys
    public static final String RC_EXIT_AD = "exit_intersticial_ad";
    public static final String RC_ARTICLE_AD = "article_ad";
    public static final String RC_LIST_AD = "article_list_ad";
    public static final String RC_LATEST_VERSION = "latest_version";
    public static final String RC_MIN_VERSION = "min_version";
    public static final String RC_AD_ENABLED = "enable_ads";
    public static final String RC_LIST_AD_FREQ = "list_ad_frequency";
    public static final String RC_INTERSTIAL_DIVIDER = "interstitial_divider";
    public static final String RC_FREE_TRANSLATION_LIMIT = "free_translation_limit";
    public static final String RC_PAID_TRANSLATION_LIMIT = "paid_translation_limit";
    public static final String RC_TRANSLATION_RESET_TIME = "translation_reset_time";
    public static final String REMOVE_AD_NUDGE = "remove_ad_nudge";

    public static final String JUSTIFY = "JUSTIFY";
    public static final String PIC_ONLY = "PIC_ONLY";
    public static final String TXT_ONLY = "TXT_ONLY";
    public static final String YES = "YES";
    public static final String SET_BACKGROUND_COLOR = "setBackgroundColor";
    public static final String ACCEPT = "Accept";
    public static final String APPLICATION_JSON = "application/json";
    public static final String AUTHORIZATION = "Authorization";
    public static final String FILTER_TAG = "# Filters";
    public static final String FILTER_HIDDEN = "# Hidden";
    /**
     * Not the same as the int FILTER_COLLATE and FILTER_QUARANTINE in PaperboyEnums, which share
     * these names but not their type.
     */
    public static final String FILTER_COLLATE = "paperboy/filter_collate";
    public static final String FILTER_QUARANTINE = "paperboy/filter_quarantine";
    public static final String NONE = "none";

    // Play store and other links
    public static final String PLAY_PREFIX = "http://play.google.com/store/apps/details?id=";
    public static final String MARKET_PREFIX = "market://details?id=";

    // Service base URLs
    public static final String FEEDLY_PROD_API_ADDRESS_SECURE = "https://cloud.feedly.com";
    public static final String FEEDLY_PROD_BASE_URL = "https://cloud.feedly.com/";
    public static final String MERCURY_BASE_URL = "https://mercury.postlight.com/";
    public static final String QUOTE_BASE_URL = "http://api.forismatic.com/";
    public static final String GTRANSLATE_BASE_URL = "https://translation.googleapis.com/";

    // Shortcut related constants
    public static final String SHORTCUT_TYPE = "shortcut_type";
    public static final String SHORTCUT_ID = "shortcut_id";
    public static final String SHORTCUT_NAME = "shortcut_name";
    public static final String CATEGORY = "category";

    // Notification Actions
    public static final String NOTIFICATION_SHARE_ACTION = "paperboy.NOTIFICATION_SHARE_ACTION";
    /**
     * Each action string is distinct, so the share, read and save actions can be told apart by
     * value.
     */
    public static final String NOTIFICATION_READ_ACTION = "paperboy.NOTIFICATION_READ_ACTION";
    public static final String NOTIFICATION_SAVE_ACTION = "paperboy.NOTIFICATION_SAVE_ACTION";

    public static final String DIALOG_TAG = "dialog_tag";
    public static final String IMAGE_URL = "IMG_URL";

    // Clippd.me related constants
    public static final String CLIPPED_BASE_URL = "http://clipped.me/";

    public static final String NEXT_TILE = "NEXT_TILE";
    public static String PAGE_POSITION = "PAGE_POSITION";
    public static String CODE = "code";
    public static String ERROR = "error";

    // Fonts
    public static final String fontFamilySansSerif = "'roboto'; src: url('fonts/roboto_light.ttf')";
    public static final String fontFamilySerif = "'roboto'; src: url('fonts/droid_serif.ttf')";

    public static final float ADJUST_FACTOR_TEXT = 0.5f;
    public static final float ADJUST_FACTOR_PIC = 0.65f;

    public static final String SYNC_TYPE = "SYNC_TYPE";

    public static final String FILTER_TYPE = "FILTER_TYPE";

    // File paths
    public static final String AUDIO_FILE = Environment.getExternalStorageDirectory().getPath() + "/paperboy.wav";

    // HTML related constants
    public static final String articlePrefix = "<html> <head> <meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"> ";
    /**
     * The #name# tokens (#fontcsslink#, #fontfamily#, #linkcolor#, #fontsize#, #color#, #textDir#,
     * #bgcolor#, #textalign#) must be replaced before use, or they reach the page as literal text.
     * padding-bottom 56.25% is 9/16 of the width, so an embedded video keeps a 16:9 box at any
     * width.
     */
    public static String articleStyle = "#fontcsslink# " +
            "<style> " +
            "@font-face {font-family: #fontfamily#; } " +
            "a:link{ " +
            "text-decoration: none; " +
            "color: #linkcolor# " +
            "} " +
            "div { " +
            "line-height: 165%; " +
            "font-size: #fontsize# " +
            "} " +
            "body { " +
            "font-family: 'roboto'; " +
            "color: #color# ; " +
            "direction: #textDir# " +
            "} " +
                "" +
                ".video-container { " +
                " position:relative; " +
                " padding-bottom:56.25%; " +
                " padding-top:30px; " +
                " height:0; " +
                " overflow:hidden; " +
                "} " +
                "" +
                ".video-container iframe, .video-container object, .video-container embed { " +
                " position:absolute; " +
                " top:0; " +
                " left:0; " +
                " width:100%; " +
                " height:100%; " +
                "} " +
            "</style>" +
            "</head> " +
            "<body bgcolor='#bgcolor#' style='padding:10; text-align:#textalign# '>" +
            "<div>";
    public static final String articleSuffix = "<div> </body> </html> ";
}
