package com.calberio.paperboy.learning;

/**
 * Clicking on article is good thing
 */
public class LearningConstant {
    // What happens when you click an article
    public static final float ARTICLE_CLICK = 0.5F;

    // What happens when you click a category
    public static final float CATEGORY_CLICK = 0.5F;

    // If we show you an article are you going to remember it?
    public static final float SAW_ARTICLE = 0.2F;

    // If you read whole article
    public static final float READ_COMPLETE_ARTICLE = 1.0F;
}
