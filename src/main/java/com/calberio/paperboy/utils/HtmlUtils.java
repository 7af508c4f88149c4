/*
 * Pulls parts out of article HTML with Jsoup and renders cleaned content in the article WebView.
 * HtmlParseTask calls extractFirstImage, extractVideoLink and cleanContent on one parsed Document,
 * in that order, so the lead image can be removed from the body. extractText gives plain text, as
 * used for notification text. applyArticleStyle wraps content in a page by filling placeholders in
 * a style template.
 */
package com.calberio.paperboy.utils;

import android.text.TextUtils;
import android.webkit.WebSettings;

import com.calberio.paperboy.datatypes.PaperBoyConstants;
import com.calberio.paperboy.dataobjs.ContentFormatInfo;
import com.calberio.paperboy.dataobjs.holder.ArticlePageViewHolder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Cleaner;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class HtmlUtils {

    /**
     * Returns the src of the first img that is not skipped. An img is skipped when its alt is
     * feed-tw or feed-fb in any case, or when its src contains the feed host. An img without a src
     * yields an empty string, and no usable img yields null.
     */
    public String extractFirstImage(String html) {
        Elements imgs = Jsoup.parse(html).select("img");
        for (Element img : imgs) {
            String src = img.attr("src");
            if (img.attr("alt").equalsIgnoreCase("feed-tw") || img.attr("alt").equalsIgnoreCase("Feed-fb") ||
                    img.attr("src").contains("feeds.feedburner.com")) {
                continue;
            } else {
                return src;
            }

        }
        return null;
    }

    /**
     * Returns the document's visible text with tags dropped; if parsing throws, the input comes
     * back unchanged.
     */
    public String extractText(String html) {
        try {
            return Jsoup.parse(html).text();
        } catch (Exception e) {
            return html;
        }
    }

    public static void applyArticleStyle(ContentFormatInfo contentFormatInfo,
                                         ArticlePageViewHolder viewHolder) {
        // Empty content leaves the WebView untouched. Otherwise the placeholders in
        // PaperBoyConstants.articleStyle are filled and the page is loaded.
        if (!TextUtils.isEmpty(contentFormatInfo.getContent())) {
            viewHolder.summary.clearCache(true);
            String customStyle = PaperBoyConstants.articleStyle.replace("#fontsize#", contentFormatInfo.getFontSize());
            String styleWithFont;
            // Only the exact uppercase "SERIF" selects the serif font file; any other value uses
            // the light sans font.
            if (contentFormatInfo.getFontFamily().equals("SERIF"))
                styleWithFont = customStyle.replace("#fontfamily#", "'roboto'; src: url('fonts/droid_serif.ttf')");
            else
                styleWithFont = customStyle.replace("#fontfamily#", "'roboto'; src: url('fonts/roboto_light.ttf')");

            // This mutates the caller's ContentFormatInfo: a right-to-left article with LEFT
            // alignment is stored and rendered as RIGHT.
            if (contentFormatInfo.getTextDirection().equalsIgnoreCase("rtl")
                    && contentFormatInfo.getTextAlign().equalsIgnoreCase("LEFT"))
                contentFormatInfo.setTextAlign("RIGHT");

            // Rebuilt from styleWithFont, which already carries the font size substitution.
            customStyle = styleWithFont.replace("#fontcsslink#", "");
            customStyle = customStyle.replace("#color#", contentFormatInfo.getFontColor())
                    .replace("#bgcolor#", contentFormatInfo.getBgColor())
                    .replace("#linkcolor#", contentFormatInfo.getLinkColor())
                    .replace("#textDir#", contentFormatInfo.getTextDirection())
                    .replace("#textalign#", contentFormatInfo.getTextAlign());


            String text = "<html> <head> <meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"> "
                    + customStyle
                    + contentFormatInfo.getContent()
                    + "<div> </body> </html> ";

            viewHolder.summary.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            // The asset base URL lets the relative fonts/ URLs in the style resolve to files in
            // the app's assets folder.
            viewHolder.summary.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "UTF-8", null);
        }
    }

    /**
     * Same selection as the String overload, but applied to a Document that is already parsed, so
     * the caller parses only once.
     */
    public String extractFirstImage(Document content) {
        Elements imgs = content.select("img");
        for (Element img : imgs) {
            String src = img.attr("src");
            if (img.attr("alt").equalsIgnoreCase("feed-tw") || img.attr("alt").equalsIgnoreCase("Feed-fb") ||
                    img.attr("src").contains("feeds.feedburner.com")) {
                continue;
            } else {
                return src;
            }

        }
        return null;
    }

    public String extractVideoLink(Document content) {
        String youTubeRegex = "(youtube\\.com|vimeo\\.com)";
        // ~= matches the attribute against the regex anywhere in its value, so links, objects and
        // embeds pointing at either host are selected in document order.
        String frameQuery = "a[href~=" + youTubeRegex + "], object[data~=" + youTubeRegex + "], embed[src~=" + youTubeRegex + "]";
        Elements videoElems = content.select(frameQuery);
        for (Element video : videoElems) {
            // A missing attribute reads as "", so an object falls back to its data and an embed to
            // its src.
            String link = video.attr("abs:href");
            if (link.isEmpty())
                link = video.attr("data");
            if (link.isEmpty())
                link = video.attr("src");
            // Returns the first non-blank link, or null when no element yields one.
            if (link != null && !link.trim().equals(""))
                return link;
        }
        return null;
    }

    public String cleanContent(String imageUrl, Document content) {
        // Keeps simple text tags plus paragraphs, links, bold, images and iframes, each with only
        // the listed attributes. The Cleaner copies only the allowed body content into a new
        // document.
        Whitelist wlist = Whitelist.simpleText()
                .addTags("p", "a", "b", "img", "iframe")
                .addAttributes("a", "href")
                .addAttributes("img", "src", "alt")
                .addAttributes("iframe", "width", "height", "src", "frameborder", "allowfullscreen");
        Cleaner cleaner = new Cleaner(wlist);
        Document cleaned = cleaner.clean(content);
        // Removes elements whose src contains the lead image URL, because the caller keeps that
        // image separately as the image link. This is skipped when the URL is empty or null.
        if (!TextUtils.isEmpty(imageUrl))
            cleaned.getElementsByAttributeValueContaining("src", imageUrl)
                    .remove();
        // Drops elements whose height attribute is exactly "1", then any element whose src or href
        // contains one of the listed hosts or share URLs.
        cleaned.getElementsByAttributeValue("height", "1").remove();
        cleaned.getElementsByAttributeValueContaining("src", "feeds.feedburner.com").remove();
        cleaned.getElementsByAttributeValueContaining("src", "ad.doubleclick.net").remove();
        cleaned.getElementsByAttributeValueContaining("src", ".feedsportal.com").remove();
        cleaned.getElementsByAttributeValueContaining("href", "http://www.facebook.com/sharer.php").remove();
        cleaned.getElementsByAttributeValueContaining("href", "http://twitter.com/share").remove();

        Elements videos = cleaned.getElementsByTag("iframe");
        for (Element video : videos) {
            video.wrap("<div class=\"video-container\"></div>");
        }

        Elements images = cleaned.getElementsByTag("img");
        for (Element image : images) {
            image.attr("style", " max-width: calc(100% - 16px); max-height: auto; display:block; margin: 0 auto; ");
            image.append("<br>");
        }

        // Returns only the inner HTML of body, which applyArticleStyle later places after the
        // style block.
        return cleaned.body().html();
    }
}
