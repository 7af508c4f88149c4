/*
 * A bus event adding a count and an article type to its event type; until their setters run, count
 * reads 0 and articleType reads null.
 */
package com.calberio.paperboy.eventbus;

import com.calberio.paperboy.datatypes.ArticleType;

public class BusSyncEvent extends BusEvent {
    private int count;
    private ArticleType articleType;

    public BusSyncEvent(BusEventType eventType) {
        super(eventType);
    }

    public ArticleType getArticleType() {
        return articleType;
    }

    public int getCount() {
        return count;
    }

    public void setArticleType(ArticleType articleType) {
        this.articleType = articleType;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
