/*
 * Posts one notification for the first stored article, but only when the unread count is nonzero.
 * sendNotification opens the default Realm and counts unread articles. It copies the article's
 * fields into locals and closes the Realm. It then strips HTML from the content and loads the
 * image through Glide, falling back to a bundled drawable. It checks the notification preference,
 * builds the notification with read, save and share broadcast actions, adds LED and sound by
 * preference and time of day, and posts it under an id kept in shared preferences.
 */
package com.calberio.paperboy.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.calberio.paperboy.R;
import com.calberio.paperboy.realm.ArticleInRealm;
import com.calberio.paperboy.realm.RealmUtils;

import io.realm.Realm;

import java.util.Calendar;

public class NotificationUtils {

    private Context context;

    /**
     * The context is kept for the whole object's life and is used for the broadcasts, resources,
     * Glide loading and posting the notification.
     */
    public NotificationUtils(Context context) {
        this.context = context;
    }

    /**
     * Creates a Pending Intent for Reading action
     *
     * @return Returns a {@link PendingIntent} for Reading action.
     */
    private PendingIntent createReadIntent() {
        Intent readIntent = new Intent();
        readIntent.setAction("paperboy.NOTIFICATION_READ_ACTION");
        // Read, save and share all use request code 0 but different actions, so Intent matching
        // keeps them as three separate PendingIntents.
        return PendingIntent.getBroadcast(context, 0, readIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Creates a Pending Intent for Save for later action
     *
     * @return Returns a {@link PendingIntent} for Save for later action.
     */
    private PendingIntent createSaveIntent(String articleId) {
        Intent saveIntent = new Intent();
        saveIntent.setAction("paperboy.NOTIFICATION_SAVE_ACTION");
        saveIntent.putExtra("article_id", articleId);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // action, so article_id always names the article from the latest call.
        return PendingIntent.getBroadcast(context, 0, saveIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Creates a Pending Intent for Share action
     *
     * @return Returns a {@link PendingIntent} for Share action.
     */
    private PendingIntent createShareIntent(String articleId) {
        Intent shareIntent = new Intent();
        shareIntent.setAction("paperboy.NOTIFICATION_SHARE_ACTION");
        shareIntent.putExtra("article_id", articleId);
        return PendingIntent.getBroadcast(context, 0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void sendNotification() {
        RealmUtils realmUtils = new RealmUtils(Realm.getDefaultInstance());
        int unreadCount = realmUtils.getUnreadCount(null);

        // A zero count skips all work; the else branch still closes the Realm opened above.
        if (unreadCount != 0) {
            ArticleInRealm article = realmUtils.getFirstArticle();

            String title = article.getTitle();
            String imageUrl = article.getImageLink();
            String origContent = article.getContent();
            String articleId = article.getArticleId();
            // Every field needed later is read before this close, because managed Realm objects
            // cannot be read once their instance is closed.
            realmUtils.closeRealm();

            HtmlUtils htmlUtils = new HtmlUtils();
            String content = htmlUtils.getText(origContent);
            Bitmap image = null;
            try {
                // get() blocks until the bitmap is ready, and Glide refuses this on the main
                // thread, so callers must run this method in the background; any failure leaves
                // image null.
                image = Glide.with(context).asBitmap().load(imageUrl).into(-1, -1).get();
            } catch (Exception ignored) {
            }

            if (image == null) {
                image = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_image);
            }

            SharedPreferenceUtils spUtils = SharedPreferenceUtils.getInstance();

            // The preference defaults to true, so notifications are on until the user turns them
            // off; returning here posts nothing.
            if (!spUtils.getSPBoolean(R.string.pref_notification, true) || unreadCount <= 0)
                return;

            Uri defaultSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.pop);

            PendingIntent pendingReadIntent = createReadIntent();
            PendingIntent pendingSaveIntent = createSaveIntent(articleId);
            PendingIntent pendingShareIntent = createShareIntent(articleId);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.ic_notification_articles)
                    .setColor(context.getResources().getColor(R.color.teal_blue))
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image))
                    .setContentIntent(pendingReadIntent)
                    .addAction(R.drawable.sidebar_article_list, context.getString(R.string.read), pendingReadIntent)
                    .addAction(R.drawable.sidebar_saved_for_later, context.getString(R.string.save), pendingSaveIntent)
                    .addAction(R.drawable.sidebar_share, context.getString(R.string.share), pendingShareIntent);

            if (spUtils.getSPBoolean(R.string.pref_notif_led, true)) {
                // Blinks the LED cyan, 300 ms on and 300 ms off, unless the LED preference
                // (default true) is off.
                notificationBuilder.setLights(Color.CYAN, 300, 300);
            }

            Calendar now = Calendar.getInstance();
            int hour = now.get(Calendar.HOUR_OF_DAY);
            // The sound is set only for hours 5–21; the night hours 22–23 and 0–4 stay quiet.
            if (hour <= 21 && hour >= 5) {
                notificationBuilder.setSound(defaultSoundUri);
            }

            Notification notification = notificationBuilder.getNotification();
            // FLAG_AUTO_CANCEL removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // Reusing the stored id replaces any earlier notification with that id instead of
            // stacking them; a non-numeric stored value makes parseInt throw.
            NotificationManagerCompat.from(context).notify(Integer.parseInt(spUtils.getSPString(R.string.pref_notification_id, "0")), notification);
        } else {
            realmUtils.closeRealm();
        }
    }
}
