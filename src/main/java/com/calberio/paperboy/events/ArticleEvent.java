/*
 * An event that adds an article type and a list position to its type. Both are set after
 * construction, and the position stays 0 until setPosition is called.
 */
package com.calberio.paperboy.events;

import com.calberio.paperboy.datatypes.ArticleType;

public class ArticleEvent extends BaseEvent {
    private ArticleType articleType;
    private int position;

    public ArticleEvent(EventType type) {
        super(type);
    }

    public void setArticleType(ArticleType articleType) {
        this.articleType = articleType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
