package com.calberio.paperboy.learning;

/**
 * What to know what are you interested in this article in?
 */
public class LearningMeta {
    private String id;
    private String name;

    /**
     * Plain holder for an id and name pair; both stay changeable through the setters.
     */
    public LearningMeta(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
