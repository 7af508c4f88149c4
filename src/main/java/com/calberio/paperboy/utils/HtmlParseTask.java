/*
 * Parses an article's raw HTML on a background thread, then reports the outcome on the main thread
 * to the callback stored on the same ProcessedHtml object. Only the first argument is processed.
 * Its image link, video link and cleaned content are filled in and its error flag is set, and the
 * callback then picks onFailure or onSuccess from that flag.
 */
package com.calberio.paperboy.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.calberio.paperboy.dataobjs.ProcessedHtml;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class HtmlParseTask extends AsyncTask<ProcessedHtml, Void, ProcessedHtml> {

    @Override
    protected ProcessedHtml doInBackground(ProcessedHtml... htmlObjs) {
        return parseHtml(htmlObjs);
    }

    @Override
    protected void onPostExecute(ProcessedHtml htmlObj) {
        notifyCallback(htmlObj);
    }

    protected ProcessedHtml parseHtml(ProcessedHtml... htmlObj) {
        try {
            // Empty original content returns the object unchanged, without touching its error
            // flag.
            if (TextUtils.isEmpty(htmlObj[0].getOriginalContent()))
                return htmlObj[0];

            HtmlUtils htmlUtils = new HtmlUtils();
            htmlObj[0].setError(false);
            Document content = Jsoup.parse(htmlObj[0].getOriginalContent());
            htmlObj[0].setImageLink(htmlUtils.extractFirstImage(content));
            htmlObj[0].setVideoLink(htmlUtils.extractVideoLink(content));
            // The image link is extracted first so that cleanContent can strip that same image
            // from the body.
            htmlObj[0].setContent(htmlUtils.cleanContent(htmlObj[0].getImageLink(), content));
        } catch (Exception e) {
            htmlObj[0].setError(true);
        }

        return htmlObj[0];
    }

    protected void notifyCallback(ProcessedHtml htmlObj) {
        try {
            if (htmlObj.isError())
                htmlObj.getCallback().onFailure();
            else
                htmlObj.getCallback().onSuccess(htmlObj);
        } catch (Exception e) {
            // do nothing
        }
    }
}
