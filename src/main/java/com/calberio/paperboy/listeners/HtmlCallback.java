/*
 * Reports the outcome of HTML processing: a ProcessedHtml result, or a bare failure.
 */
package com.calberio.paperboy.listeners;

import com.calberio.paperboy.dataobjs.ProcessedHtml;

public interface HtmlCallback {
    void onSuccess(ProcessedHtml content);
    void onFailure();
}
