/*
 * A bus event carrying a Feed with its event type; the feed is null until setFeed is called.
 */
package com.calberio.paperboy.eventbus;

import com.calberio.paperboy.dataobjs.server.Feed;

public class SubsEvent extends BusEvent {
    private Feed feed;

    public SubsEvent(BusEventType eventType) {
        super(eventType);
    }

    public Feed getFeed() {
        return feed;
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
    }
}
