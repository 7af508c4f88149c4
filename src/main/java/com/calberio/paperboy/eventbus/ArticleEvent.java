/*
 * A bus event carrying an article's image, title and link alongside the event type held by
 * BusEvent.
 */
package com.calberio.paperboy.eventbus;

public class ArticleEvent extends BusEvent {
    /**
     * All three stay null until their setters are called, because the constructor sets only the
     * event type.
     */
    private String image, title, link;

    public ArticleEvent(BusEventType eventType) {
        super(eventType);
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
