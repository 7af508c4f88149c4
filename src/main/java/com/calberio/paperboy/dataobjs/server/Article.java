/*
 * Gson target for one stream entry. Each annotated field is filled from the JSON key it names, and
 * nested objects map to the static classes below. Missing keys leave references null and numbers
 * zero. topicId has no annotation and, apart from parsing, is set only through setTopicId; every
 * other field has a getter only.
 */
package com.calberio.paperboy.dataobjs.server;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One entry of a stream. topicId is not sent by the server: the syncer sets it on topic streams.
 */
public class Article {
    /**
     * The JSON key is id, but the field and getter are named articleId.
     */
    @SerializedName("id")
    String articleId;

    @SerializedName("title")
    String title;

    @SerializedName("author")
    String author;

    @SerializedName("origin")
    Origin origin;

    /**
     * A missing key leaves 0 here, not null.
     */
    @SerializedName("published")
    long published;

    @SerializedName("engagement")
    int engagement;

    /**
     * Each entry carries an href; the list is null, not empty, when the key is absent.
     */
    @SerializedName("alternate")
    ArrayList<Alternate> alternate;

    @SerializedName("content")
    Content content;

    /**
     * Same shape as content: the text plus its direction.
     */
    @SerializedName("summary")
    Content summary;

    @SerializedName("visual")
    Visual visual;

    @SerializedName("categories")
    ArrayList<Category> categories;

    @SerializedName("tags")
    ArrayList<Tag> tags;

    /**
     * Plain strings, unlike the other lists, which hold objects.
     */
    @SerializedName("keywords")
    ArrayList<String> keywords;

    /**
     * Gson would still match a topicId key by the field name; otherwise this stays null until
     * setTopicId is called.
     */
    String topicId;

    public String getArticleId() {
        return articleId;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public Origin getOrigin() {
        return origin;
    }

    public long getPublished() {
        return published;
    }

    public int getEngagement() {
        return engagement;
    }

    public ArrayList<Alternate> getAlternate() {
        return alternate;
    }

    public Content getContent() {
        return content;
    }

    public Content getSummary() {
        return summary;
    }

    public Visual getVisual() {
        return visual;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public ArrayList<Tag> getTags() {
        return tags;
    }

    public ArrayList<String> getKeywords() {
        return keywords;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public static class Origin {
        @SerializedName("streamId")
        String streamId;

        @SerializedName("title")
        String title;

        public String getStreamId() {
            return streamId;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class Alternate {
        @SerializedName("href")
        String href;

        public String getHref() {
            return href;
        }
    }

    public static class Content {
        @SerializedName("content")
        String content;

        /**
         * The direction of the text as the server sends it, kept as a plain string.
         */
        @SerializedName("direction")
        String direction;

        public String getContent() {
            return content;
        }

        public String getDirection() {
            return direction;
        }
    }

    public static class Visual {
        @SerializedName("url")
        String url;

        public String getUrl() {
            return url;
        }
    }
}
