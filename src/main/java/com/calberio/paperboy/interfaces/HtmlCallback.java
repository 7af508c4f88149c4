package com.calberio.paperboy.interfaces;

import com.calberio.paperboy.dataobjs.ProcessedHtml;

/**
 * Who is expecting to get something back?
 */
public interface HtmlCallback {
    /**
     * Called with the result on success; onError carries no details.
     */
    void onCompleted(ProcessedHtml processedHtml);
    void onError();
}
