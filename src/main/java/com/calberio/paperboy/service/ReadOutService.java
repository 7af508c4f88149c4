/*
 * Reads an article aloud with the platform text-to-speech engine, steered by start commands whose
 * OPERATION extra is INIT, PLAY, PAUSE or STOP. INIT builds a new engine, and its init callback
 * takes title, HTML text and language from the same extras, posts an ongoing notification and
 * starts speaking. The engine and article text are kept in fields so later commands, including
 * those sent by the notification's buttons, act on them. Progress and errors reach the UI as
 * snackbar events on the app event bus.
 */
package com.calberio.paperboy.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.calberio.paperboy.R;
import com.calberio.paperboy.logging.AppLogger;
import com.calberio.paperboy.events.EventType;
import com.calberio.paperboy.events.MessageEvent;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.datatypes.MediaOperations;
import com.calberio.paperboy.utils.HtmlUtils;

import java.util.Locale;

public class ReadOutService extends Service {

    /**
     * Null until the first INIT in this instance; replaced on each INIT and shut down by STOP,
     * errors and completion.
     */
    private TextToSpeech tts;
    private NotificationManager notificationManager;

    /**
     * Set in startReading and read by speakArticle, so PLAY speaks the text of the last INIT.
     */
    private String articleText;
    private String articleTitle;

    @Override
    public IBinder onBind(Intent arg0){
        return null;
    }

    /**
     * The engine calls this once initialisation ends; it hands the INIT command's extras and the
     * status to startReading.
     */
    private TextToSpeech.OnInitListener createInitListener(final Bundle extras){
        return status -> ReadOutService.this.startReading(extras,status);
    }

    private void startReading(Bundle extras, int status){
        showSnackbar(getString(R.string.read_prepare), -1);

        articleTitle = extras.getString("article_title");
        articleText = extras.getString("article_fulltext");
        String articleLang = extras.getString("article_lang");

        // The notification goes up and the progress listener is attached before speak, so the
        // onStart callback for this utterance is not missed.
        showReadOutNotification(notificationManager);
        tts.setLanguage(new Locale(articleLang));
        tts.setOnUtteranceProgressListener(createProgressListener());
        speakArticle();
    }

    /**
     * Strips the stored HTML to plain text and speaks it under utterance id read_out; QUEUE_FLUSH
     * drops anything still queued, so each call restarts the article from the beginning.
     */
    private void speakArticle(){
        HtmlUtils htmlUtils = new HtmlUtils();
        tts.speak(htmlUtils.extractText(articleText),
                TextToSpeech.QUEUE_FLUSH, null, "read_out");
    }

    private UtteranceProgressListener createProgressListener(){
        return new UtteranceProgressListener() {
            @Override
            public void onDone(String utteranceId) {
                showSnackbar(getString(R.string.stop_read), -1);
                // Shuts the engine down once the article ends; unlike onError it leaves
                // notification 0 in place.
                tts.shutdown();
                AppLogger.logDebug("TTS ONDONE CALLED ");
            }

            @Override
            public void onError(String utteranceId) {
                showSnackbar(getString(R.string.error_happened), -1);
                tts.shutdown();
                notificationManager.cancel(0);
                AppLogger.logDebug("TTS ONERROR CALLED ");
            }

            @Override
            public void onStart(String utteranceId) {
                showSnackbar(getString(R.string.read_start), -1);
                AppLogger.logDebug("TTS ONSTART CALLED "+utteranceId);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without extras there is no operation to run, so the service stops.
        final Bundle extras = intent.getExtras();
        if (extras == null) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        MediaOperations operation = (MediaOperations) extras.getSerializable("OPERATION");
        switch(operation){
            case INIT:
                // The earlier engine is released first so it is not left running when the field is
                // replaced.
                if(tts!=null){
                    tts.shutdown();
                }
                tts = new TextToSpeech(PaperBoyContext.getContext(), createInitListener(extras));
                break;
            case PLAY:
                // Needs an earlier INIT in this service instance, which one recreated after the
                // process was killed has not had.
                if(tts!=null){
                    speakArticle();
                }
                break;
            // stop() halts speech but keeps the engine, so a following PLAY can speak again, from
            // the start of the text.
            case PAUSE:
                if(tts!=null){
                    tts.stop();
                }
                showSnackbar("Readout paused.", -2);
                break;
            case STOP:
                if(tts!=null){
                    tts.shutdown();
                }
                showSnackbar(getString(R.string.stop_read), -1);
                // Clears id 0, the readout notification posted by both show methods.
                notificationManager.cancel(0);
                stopSelf();
                break;
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * Sends the message as a SHOW_SNACKBAR event on the app event bus for whatever screen listens;
     * the duration is passed through unchanged.
     */
    private void showSnackbar(String message,int duration){
        MessageEvent messageEvent=new MessageEvent(EventType.SHOW_SNACKBAR,message,duration);
        PaperBoyContext.getEventBus().post(messageEvent);
    }

    /**
     * Jelly Bean and later get play, pause and stop buttons; older versions get one notification
     * whose tap sends STOP.
     */
    public void showReadOutNotification(NotificationManager notificationManager) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            showActionNotification(notificationManager);
        } else {
            showLegacyNotification(notificationManager);
        }
    }

    public void showLegacyNotification(NotificationManager notificationManager){
        Intent stopIntent = new Intent(PaperBoyContext.getContext(), ReadOutService.class);
        stopIntent.putExtra("OPERATION",MediaOperations.STOP);
        stopIntent.putExtra("article_fulltext","");
        // The stop command travels as an OPERATION extra through a service pending intent that
        // starts this service again.
        PendingIntent stopPendingIntent = PendingIntent.getService(PaperBoyContext.getContext(), 0, stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notif = new Notification.Builder(PaperBoyContext.getContext())
                .setContentTitle(getString(R.string.notif_title))
                .setSmallIcon(R.drawable.ab_play)
                .setContentIntent(stopPendingIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .getNotification();

        notificationManager.notify(0, notif);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showActionNotification(NotificationManager notificationManager) {

        Intent stopIntent = new Intent(PaperBoyContext.getContext(), ReadOutService.class);
        stopIntent.putExtra("OPERATION",MediaOperations.STOP);
        // All three pending intents share request code 0 with FLAG_UPDATE_CURRENT; the distinct
        // actions keep them apart, since intents differing only in extras match and would
        // overwrite each other's OPERATION.
        stopIntent.setAction("STOP");
        PendingIntent stopPendingIntent = PendingIntent.getService(ReadOutService.this, 0, stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent playIntent = new Intent(PaperBoyContext.getContext(), ReadOutService.class);
        playIntent.putExtra("OPERATION",MediaOperations.PLAY);
        playIntent.setAction("PLAY");
        PendingIntent playPendingIntent = PendingIntent.getService(ReadOutService.this, 0, playIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent pauseIntent = new Intent(PaperBoyContext.getContext(), ReadOutService.class);
        pauseIntent.putExtra("OPERATION",MediaOperations.PAUSE);
        pauseIntent.setAction("PAUSE");
        PendingIntent pausePendingIntent = PendingIntent.getService(ReadOutService.this, 0, pauseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notif = new Notification.Builder(PaperBoyContext.getContext())
                .setContentTitle(getString(R.string.notif_title))
                .setSubText(getString(R.string.reading_progress))
                .setSmallIcon(R.drawable.ab_play)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .addAction(R.drawable.ab_play,getString(R.string.play),playPendingIntent)
                .addAction(R.drawable.ab_pause, getString(R.string.pause), pausePendingIntent)
                .addAction(R.drawable.ab_stop, getString(R.string.stop), stopPendingIntent).build();

        // Same id 0 as the legacy path, so reposting replaces the notification rather than adding
        // one.
        notificationManager.notify(0, notif);
    }
}
