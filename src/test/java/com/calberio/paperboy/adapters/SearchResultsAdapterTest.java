/*
 * Checks that SearchResultsAdapter clears the summary when a recycled row is bound to a result
 * with empty content. Two articles are parsed with Gson: the first has a paragraph of HTML, the
 * second an empty content string. The row built for the first is passed back as convertView for
 * the second, so any leftover text would show.
 */
package com.calberio.paperboy.adapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.dataobjs.server.Article;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsAdapterTest {

    @Test
    public void aRowReusedForAResultWithoutTextShowsNoSummary() {
        Gson gson = new Gson();
        Article summarised = gson.fromJson("{\"title\":\"One\",\"content\":{\"content\":\"<p>First summary</p>\"}}", Article.class);
        Article bare = gson.fromJson("{\"title\":\"Two\",\"content\":{\"content\":\"\"}}", Article.class);
        SearchResultsAdapter adapter = new SearchResultsAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(asList(summarised, bare)));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View row = adapter.getView(0, null, parent);
        // Trimmed because the rendered HTML paragraph may carry surrounding whitespace; the second
        // check is not trimmed, so it demands exactly empty text.
        assertEquals("First summary", ((TextView) row.findViewById(R.id.articleSummary)).getText().toString().trim());
        assertEquals("", ((TextView) adapter.getView(1, row, parent).findViewById(R.id.articleSummary)).getText().toString());
    }
}
