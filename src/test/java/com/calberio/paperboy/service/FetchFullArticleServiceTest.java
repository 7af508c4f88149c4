/*
 * Checks that the sample sync asks for FetchFullArticleService, and that running it replaces a
 * summary-only article's content with the full text and marks the article processed. Robolectric
 * only records service starts, so the service is built and started by hand from the recorded
 * intent.
 */
package com.calberio.paperboy.service;

import com.calberio.paperboy.StandInTest;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FetchFullArticleServiceTest extends StandInTest {

    @Test
    public void prefetchStoresTheFullTextOfSummaryOnlyArticles() throws Exception {
        syncSampleData();

        // The first service the sync starts is this prefetch; ImageDownloaderServiceTest relies on
        // that order when it skips one service.
        Intent prefetch = shadowOf(app).getNextStartedService();
        assertEquals(FetchFullArticleService.class.getName(), prefetch.getComponent().getClassName());
        FetchFullArticleService service = Robolectric.buildService(FetchFullArticleService.class, prefetch).create().startCommand(0, 1).get();

        assertTrue(await(() -> shadowOf(service).isStoppedBySelf()));
        assertTrue(await(() -> store.getArticle("cn-01").getContent().contains("Battery life held up")));
        assertTrue(store.getArticle("cn-01").isProcessed());
    }
}
