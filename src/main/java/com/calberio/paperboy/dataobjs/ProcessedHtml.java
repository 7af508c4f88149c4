/*
 * Carries one article's HTML through processing. The original content and the callback are fixed
 * at construction and have no setters. The content, the image and video links and the error flag
 * are set afterwards. The no-argument constructor leaves the original content and callback null.
 */
package com.calberio.paperboy.dataobjs;

import com.calberio.paperboy.listeners.HtmlCallback;

/**
 * Article HTML on its way through parsing: the original content in, the cleaned content, first
 * image and video link out, and the callback told of the result.
 */
public class ProcessedHtml {
    private String originalContent;
    private String content;
    private String imageLink;
    private String videoLink;
    /**
     * Starts false, and setting it does not clear the content or link fields.
     */
    private boolean error;
    private HtmlCallback callback;

    public ProcessedHtml() {
    }

    public ProcessedHtml(String originalContent, HtmlCallback callback) {
        this.originalContent = originalContent;
        this.callback = callback;
    }

    public String getOriginalContent() {
        return originalContent;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public HtmlCallback getCallback() {
        return callback;
    }
}
