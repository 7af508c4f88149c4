/*
 * Posts a notification for the newest unread article, with read, save and share actions sent as
 * broadcasts. createNotificationChannel sets up the channel that showArticleNotification posts to,
 * and must run first on Android 8.0 and later; the channel id string must stay the same in both
 * places. showArticleNotification reads the article from Realm, loads its picture through Glide,
 * and applies the user's preferences for notifications, the LED and quiet hours.
 */
package com.calberio.paperboy.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.calberio.paperboy.R;
import com.calberio.paperboy.realm.ArticleInRealm;
import com.calberio.paperboy.realm.RealmDataStore;

import io.realm.Realm;

import java.util.Calendar;

public class NotificationHelper {

    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createNotificationChannel() {
        // Guarded by CommonUtils.isOreo, because NotificationChannel needs API 26, as the
        // TargetApi annotation marks.
        if (CommonUtils.isOreo()) {
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            String channelId = "S_N_CHANNEL";
            CharSequence channelName = "S_N_CHANNEL";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel(
                    channelId, channelName, importance);

            mChannel.setLightColor(Color.GREEN);
            // A null sound makes the channel silent. On Android 8.0 and later the channel's
            // settings govern, so the per-notification sound set below takes effect only on older
            // versions.
            mChannel.setSound(null, null);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    public void showArticleNotification() {
        RealmDataStore realmDataStore = new RealmDataStore(Realm.getDefaultInstance());
        int unreadArticleCount = realmDataStore.getUnreadCount(null);
        // With no unread articles, the store is closed and nothing is posted.
        if (unreadArticleCount == 0) {
            realmDataStore.close();
            return;
        }

        ArticleInRealm topArticle = realmDataStore.getLatestUnreadArticle();
        String articleTitle = topArticle.getTitle();
        String bigPictureUrl = topArticle.getImageLink();
        String description = topArticle.getContent();
        String articleId = topArticle.getArticleId();
        // Every field is copied into locals before closing, because a Realm object cannot be read
        // after its instance is closed.
        realmDataStore.close();
        HtmlUtils htmlUtils = new HtmlUtils();
        description = htmlUtils.extractText(description);

        Bitmap largeIcon = null;
        try {
            // get() blocks until the bitmap is loaded, so this method must run off the main
            // thread. Any failure leaves largeIcon null, and the no_image drawable is used
            // instead.
            largeIcon = Glide.with(context)
                    .asBitmap()
                    .load(bigPictureUrl)
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
        } catch (Exception e) {
            //do nothing
        }

        if (largeIcon == null)
            largeIcon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.no_image);

        Preferences preferences = Preferences.getInstance();
        // The notification preference defaults to on when it was never set.
        boolean enabled = preferences.getBoolean(R.string.pref_notification, true);
        if (enabled && unreadArticleCount > 0) {
            Uri sound = Uri.parse("android.resource://" +
                    context.getPackageName() + "/" + R.raw.notification);
            PendingIntent readIntent = createReadIntent();
            PendingIntent saveIntent = createSaveIntent(articleId);
            PendingIntent shareIntent = createShareIntent(articleId);

            String channelId = "S_N_CHANNEL";
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                            .setChannelId(channelId)
                            .setContentTitle(articleTitle)
                            .setContentText(description)
                            .setSmallIcon(R.mipmap.ic_notification_articles)
                            .setColor(context.getResources().getColor(R.color.teal_blue))
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(largeIcon))
                            .setContentIntent(readIntent)
                            .addAction(R.drawable.sidebar_article_list, context.getString(R.string.read), readIntent)
                            .addAction(R.drawable.sidebar_saved_for_later, context.getString(R.string.save), saveIntent)
                            .addAction(R.drawable.sidebar_share, context.getString(R.string.share), shareIntent)
                            ;
            boolean led = preferences.getBoolean(R.string.pref_notif_led, true);
            if (led)
                mBuilder.setLights(Color.CYAN, 300, 300);

            // No sound between 21:00 and 05:59
            int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Sound plays only for hours 6 through 20. At 20:59 the hour is 20 and the sound is
            // set; at 05:30 the hour is 5 and it stays off.
            if (hourOfDay < 21 && hourOfDay > 5)
                mBuilder.setSound(sound);

            Notification notification = mBuilder.getNotification();
            // Auto-cancel removes the notification when the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
            // The id comes from a preference stored as a string and parsed as an int, with "0" as
            // the default. Reusing one id replaces any earlier article notification.
            mNotificationManager.notify(Integer.parseInt(preferences.getString(R.string.pref_notification_id, "0")),
                    notification);
        }
    }

    private PendingIntent createReadIntent() {
        Intent intent = new Intent();
        intent.setAction("paperboy.NOTIFICATION_READ_ACTION");
        // All three intents use request code 0 but different actions, so the system keeps them as
        // separate PendingIntents. FLAG_UPDATE_CURRENT replaces the extras of an existing one, so
        // the latest article id wins.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createSaveIntent(String articleId) {
        Intent intent = new Intent();
        intent.setAction("paperboy.NOTIFICATION_SAVE_ACTION");
        intent.putExtra("article_id", articleId);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createShareIntent(String articleId) {
        Intent intent = new Intent();
        intent.setAction("paperboy.NOTIFICATION_SHARE_ACTION");
        intent.putExtra("article_id", articleId);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
