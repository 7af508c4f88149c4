/*
 * Handles the action buttons of an article notification. Each action first cancels that
 * notification by an id kept as a string preference. The intent action then picks one path: open
 * the all-stories article list, mark the article saved and post a short confirmation, or open the
 * full article for sharing. The data store is opened up front and closed at the end whichever
 * branch runs.
 */
package com.calberio.paperboy.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.calberio.paperboy.R;
import com.calberio.paperboy.activities.ArticleListActivity;
import com.calberio.paperboy.activities.FullArticleActivity;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.datatypes.TimelineType;
import com.calberio.paperboy.realm.RealmDataStore;
import com.calberio.paperboy.utils.Preferences;

import io.realm.Realm;

public class NotificationActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String articleId=intent.getStringExtra("article_id");
        Preferences prefs = Preferences.getInstance();
        RealmDataStore source = new RealmDataStore(Realm.getDefaultInstance());

        // Done before the switch so the tapped notification disappears for every action, including
        // ones no case matches.
        cancelNotification(context);

        switch (intent.getAction()) {
            case "paperboy.NOTIFICATION_READ_ACTION":
                // Open article list
                Intent notifClick=new Intent(context, ArticleListActivity.class);
                Timeline timeline =new Timeline("%",
                        context.getString(R.string.all_stories), TimelineType.ALL);
                notifClick.putExtra("TIMELINE",timeline);
                // A receiver has no activity task of its own, so NEW_TASK is needed to start an
                // activity from this context.
                notifClick.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(notifClick);
                break;

            case "paperboy.NOTIFICATION_SAVE_ACTION":
                // save article and show saved notification
                source.setArticleSaved(articleId,true);
                // Built on S_N_CHANNEL; no channel is created here, so on newer platforms it shows
                // only if that channel already exists.
                Notification notif =
                        new NotificationCompat.Builder(context, "S_N_CHANNEL")
                                .setChannelId("S_N_CHANNEL")
                                .setSmallIcon(R.mipmap.ic_notification_articles)
                                .setContentTitle(context.getString(R.string.saved))
                                .getNotification();
                notif.flags |= Notification.FLAG_AUTO_CANCEL;
                NotificationManagerCompat notificationManager=NotificationManagerCompat.from(context);
                // Posted under the same preference id that was just cancelled, so the confirmation
                // takes the tapped notification's place.
                notificationManager.notify(Integer.parseInt(prefs.getString(R.string.pref_notification_id,"0")), notif);
                break;

            case "paperboy.NOTIFICATION_SHARE_ACTION":
                Intent shareClick=new Intent(context.getApplicationContext(), FullArticleActivity.class);
                Timeline shareTimeline =new Timeline("%",
                        context.getString(R.string.all_stories), TimelineType.ALL);
                Bundle extras=new Bundle();
                // Extras go in one Bundle: the all-stories timeline, the article id and a true
                // flag keyed by the share action string.
                extras.putSerializable("TIMELINE", shareTimeline);
                extras.putString("article_id", articleId);
                extras.putBoolean("paperboy.NOTIFICATION_SHARE_ACTION",true);
                shareClick.putExtras(extras);
                shareClick.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(shareClick);
                break;
        }

        source.close();
    }

    /**
     * Reads the notification id preference, defaulting to "0" when unset, and cancels it; a
     * non-numeric stored value makes parseInt throw.
     */
    protected void cancelNotification(Context context) {
        Preferences prefs = Preferences.getInstance();
        NotificationManager nm=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(Integer.parseInt(prefs.getString(R.string.pref_notification_id,"0")));
    }

}
