/*
 * Service that, on each start, walks every subscription's unprocessed articles on a background
 * AsyncTask. For articles whose stored content is judged summary-only, it fetches the full text
 * through the server client's parseArticle, cleans it with HtmlUtils and writes it back. Each
 * article is flagged processed as it is visited, per-article failures are swallowed, and full
 * fetches are capped per subscription. The task closes its Realm store and stops the service when
 * done.
 */
package com.calberio.paperboy.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.calberio.paperboy.logging.AppLogger;
import com.calberio.paperboy.dataobjs.ProcessedHtml;
import com.calberio.paperboy.dataobjs.server.MercuryResponse;
import com.calberio.paperboy.realm.ArticleInRealm;
import com.calberio.paperboy.realm.RealmDataStore;
import com.calberio.paperboy.realm.SubscriptionInRealm;
import com.calberio.paperboy.utils.FeedlyCategories;
import com.calberio.paperboy.utils.HtmlUtils;
import com.calberio.paperboy.utils.NetworkUtils;
import com.calberio.paperboy.utils.ServerClient;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchFullArticleService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.logDebug("ARTICLE PREFETCH SERVICE STARTED");
        try {
            // doInBackground runs off the main thread; the service is stopped from there once the
            // loop finishes.
            new ArticlePrefetchTask().execute();
        }catch(Exception e){
        }
        return Service.START_NOT_STICKY;
    }

    private class ArticlePrefetchTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            AppLogger.logDebug("-- STARTED ARTICLE PREFETCH --");
            RealmDataStore dataStore = new RealmDataStore(Realm.getDefaultInstance());
            List<SubscriptionInRealm> subsList = dataStore.getSubscriptions();

            int cleaned=0;
            for (SubscriptionInRealm sub : subsList) {
                RealmResults<ArticleInRealm> articles = dataStore.getUnprocessedArticlesByFeed(sub.getId());

                // Checked once per subscription, so a connection lost mid-loop is noticed only at
                // the next subscription.
                boolean isNetworkAvailable=NetworkUtils.isNetworkAvailable(FetchFullArticleService.this);
                cleaned=0;
                AppLogger.logDebug(" CLEANING ARTICLES FOR " + sub.getTitle());
                for (ArticleInRealm articleInRealm : articles) {
                    try {
                        // Set before any fetch, so the flag stays set even when the fetch throws,
                        // returns empty content or is skipped for lack of network.
                        dataStore.setArticleProcessed(articleInRealm.getArticleId(),true);

                        if(isNetworkAvailable &&
                                FeedlyCategories.isSummaryOnly(articleInRealm.getContent())) {

                            AppLogger.logDebug(articleInRealm.getArticleId()+" : FETCHING FULL ARTICLE ");
                            ServerClient client=new ServerClient(FetchFullArticleService.this);
                            // The response is returned directly, so the call completes on this
                            // background thread; a null response makes getContent throw into the
                            // catch below.
                            MercuryResponse response = client.parseArticle(articleInRealm.getLink());
                            if(TextUtils.isEmpty(response.getContent()))
                                continue;

                            AppLogger.logDebug(articleInRealm.getArticleId()+" : CLEANING FULL ARTICLE ("+cleaned+")");
                            HtmlUtils htmlUtils = new HtmlUtils();
                            Document doc = Jsoup.parse(response.getContent());
                            ProcessedHtml html = new ProcessedHtml();
                            // The first image is extracted before cleaning and then passed to
                            // cleanContent, so cleanContent must run after setImageLink.
                            html.setImageLink(htmlUtils.extractFirstImage(doc));
                            html.setVideoLink(htmlUtils.extractVideoLink(doc));
                            html.setContent(htmlUtils.cleanContent(html.getImageLink(), doc));

                            AppLogger.logDebug(articleInRealm.getArticleId()+" : UPDATE FULL ARTICLE ");
                            dataStore.updateArticleContent(articleInRealm.getArticleId(), html);
                            cleaned++;
                        }
                        else{
                            AppLogger.logDebug(articleInRealm.getArticleId()+" : NO SUMMARY : SKIPPING ");
                        }

                    } catch(Exception e){
                        // skip this article on failure
                    }
                    // cleaned counts only successful updates: with 30 done, the 31st update makes
                    // it 31 and the loop breaks, so at most 31 full fetches per subscription
                    // before the counter resets for the next.
                    if(cleaned>30){
                        // limit full-article fetches per subscription
                        break;
                    }
                }
            }
            AppLogger.logDebug("-- COMPLETED ARTICLE PREFETCH --");
            dataStore.close();
            FetchFullArticleService.this.stopSelf();
            return null;
        }
    }

}
