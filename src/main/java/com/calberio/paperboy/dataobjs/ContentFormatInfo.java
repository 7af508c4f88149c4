/*
 * A plain mutable holder. Every field is a String that starts null and is set and read through its
 * own accessor pair. There is no validation, default or conversion, so the text a caller stores is
 * exactly what a reader gets back.
 */
package com.calberio.paperboy.dataobjs;

/**
 * What the article page needs to style an article's HTML: the content, font, alignment, direction
 * and colours.
 */
public class ContentFormatInfo {
    private String content;
    private String fontFamily;
    /**
     * Stored as text rather than a number, so no unit or range is applied here.
     */
    private String fontSize;
    private String textAlign;
    private String textDirection;
    /**
     * The colour fields are text too; their format is whatever the caller of the setter passes in.
     */
    private String fontColor;
    private String bgColor;
    private String linkColor;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public String getTextDirection() {
        return textDirection;
    }

    public void setTextDirection(String textDirection) {
        this.textDirection = textDirection;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getLinkColor() {
        return linkColor;
    }

    public void setLinkColor(String linkColor) {
        this.linkColor = linkColor;
    }
}
