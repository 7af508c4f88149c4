/*
 * Realm record for one article, keyed by articleId, holding its text, source, media details, links
 * to categories, keywords and tags, and the reading state. The static string constants name fields
 * for building queries, and dotted ones such as "categoryList.id" reach into linked lists. Most
 * accessors store and return values as given, with three exceptions: setTitle decodes HTML
 * entities, setUnread and setSaved also raise their list flags, and getDirection falls back to
 * "ltr".
 */
package com.calberio.paperboy.realm;

import android.text.TextUtils;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

import org.apache.commons.lang3.StringEscapeUtils;

public class ArticleInRealm extends RealmObject implements Serializable {

    /**
     * Each constant must match the name of a field below, so renaming a field means changing its
     * constant too.
     */
    @Ignore
    public static final String TOPIC_ID = "topicId";
    @Ignore
    public static final String ARTICLE_ID = "articleId";
    @Ignore
    public static final String TITLE = "title";
    @Ignore
    public static final String PUBDATE = "pubDate";
    @Ignore
    public static final String UNREAD = "unread";
    @Ignore
    public static final String SHOW_IN_UNREAD_LIST = "showInUnreadList";
    @Ignore
    public static final String SHOW_IN_SAVED_LIST = "showInSavedList";
    @Ignore
    public static final String SUBS_ID = "subsId";
    /**
     * A path through categoryList to each linked category's id, for matching articles by category.
     */
    @Ignore
    public static final String CATERGORY_ID ="categoryList.id";
    @Ignore
    public static final String ENGAGEMENT = "engagement";
    @Ignore
    public static final String FILTERED_OUT = "filteredOut";
    @Ignore
    public static final String PROCESSED = "processed";
    /**
     * A path through the keywords list to the string field of each linked StringInRealm.
     */
    @Ignore
    public static final String KEYWORD = "keywords.string";


    /**
     * Realm primary key, so the table holds at most one article for each articleId.
     */
    @PrimaryKey
    private String articleId;


    private boolean sponsored;

    private String link;

    private String title;

    private String author;

    private String content;

    /**
     * Kept as text, separate from pubDate; nothing in this class converts one to the other.
     */
    private String unixtimestamp;

    private boolean unread;

    private boolean saved;

    //setting unread or saved also marks the article for the matching list.
    private boolean showInUnreadList, showInSavedList;

    private long pubDate;

    private int engagement;

    private String subsId;

    private String subsName;

    /**
     * Links to CategoryInRealm objects; queries reach their ids through CATERGORY_ID.
     */
    private RealmList<CategoryInRealm> categoryList;

    private String subsImage;

    private RealmList<StringInRealm> keywords;

    private RealmList<TagInRealm> tags;

    private String imageLink;

    private int scrollPosition;

    //Block a few articles to be excluded.
    private boolean filteredOut;

    private String mediaType;

    private String mediaSize;

    private String mediaDuration;

    private String mediaLink;

    private boolean processed;

    private String direction;

    private String topicId;



    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public ArticleInRealm(){

    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // Stored with HTML entities decoded, for example "Q&amp;A" becomes "Q&A". A null title
        // stays null.
        this.title = StringEscapeUtils.unescapeHtml3(title);
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public long getPubDate() {
        return pubDate;
    }

    public void setPubDate(long pubDate) {
        this.pubDate = pubDate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getMediaLink() {
        return mediaLink;
    }

    public void setMediaLink(String mediaLink) {
        this.mediaLink = mediaLink;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaDuration() {
        return mediaDuration;
    }

    public void setMediaDuration(String mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    public String getMediaSize() {
        return mediaSize;
    }

    public void setMediaSize(String mediaSize) {
        this.mediaSize = mediaSize;
    }

    public String getSubsName() {
        return subsName;
    }

    public void setSubsName(String subsName) {
        this.subsName = subsName;
    }

    public String getSubsImage() {
        return subsImage;
    }

    public void setSubsImage(String subsImage) {
        this.subsImage = subsImage;
    }

    public int getEngagement() {
        return engagement;
    }

    public void setEngagement(int engagement) {
        this.engagement = engagement;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        // Setting saved to false does not clear showInSavedList, so the article keeps that flag
        // until setShowInSavedList(false) is called.
        if(saved)
            showInSavedList = true;

        this.saved = saved;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        // Setting unread to false leaves showInUnreadList true; for example, after setUnread(true)
        // then setUnread(false), unread is false and showInUnreadList is still true.
        if(unread)showInUnreadList = true;

        this.unread = unread;
    }

    public boolean isFilteredOut() {
        return filteredOut;
    }

    public void setFilteredOut(boolean filteredOut) {
        this.filteredOut = filteredOut;
    }

    public String getUnixtimestamp() {
        return unixtimestamp;
    }

    public void setUnixtimestamp(String unixtimestamp) {
        this.unixtimestamp = unixtimestamp;
    }

    public String getSubsId() {
        return subsId;
    }

    public void setSubsId(String subsId) {
        this.subsId = subsId;
    }

    public RealmList<CategoryInRealm> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(RealmList<CategoryInRealm> categoryList) {
        this.categoryList = categoryList;
    }

    public boolean isShowInSavedList() {
        return showInSavedList;
    }

    public void setShowInSavedList(boolean showInSavedList) {
        this.showInSavedList = showInSavedList;
    }

    public boolean isShowInUnreadList() {
        return showInUnreadList;
    }

    public void setShowInUnreadList(boolean showInUnreadList) {
        this.showInUnreadList = showInUnreadList;
    }

    public RealmList<StringInRealm> getKeywords() {
        return keywords;
    }

    public void setKeywords(RealmList<StringInRealm> keywords) {
        this.keywords = keywords;
    }

    public RealmList<TagInRealm> getTags() {
        return tags;
    }

    public void setTags(RealmList<TagInRealm> tags) {
        this.tags = tags;
    }


    public String getDirection() {
        // A null or empty stored direction reads as "ltr", and the stored value itself is left
        // unchanged.
        if(TextUtils.isEmpty(direction)) return "ltr";

        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public boolean isSponsored() {
        return sponsored;
    }

    public void setSponsored(boolean sponsored) {
        this.sponsored = sponsored;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

}
