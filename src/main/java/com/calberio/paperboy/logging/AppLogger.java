/*
 * Static logging helpers over the Logger library. Loading the class configures one adapter tagged
 * PAPERBOY, and each method adds the prefix "PBY : " to its message before passing it on.
 */
package com.calberio.paperboy.logging;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.LogcatLogStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.google.gson.GsonBuilder;

public class AppLogger {

    // Configures the logger with the "PAPERBOY" tag and accepts every message
    static {
        // Shows two stack frames, skipping two frames first, and leaves out thread info.
        PrettyFormatStrategy logConfig = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(2)
                .methodOffset(2)
                .logStrategy(new LogcatLogStrategy())
                .tag("PAPERBOY")
                .build();

        Logger.addLogAdapter(new AndroidLogAdapter(logConfig){
            @Override public boolean isLoggable(int priority, String tag) {
                // Always true, so every priority reaches logcat, in release builds too.
                return true;
            }
        });
    }

    public static void logDebug(String message){
        Logger.d("PBY : " + message);
    }

    public static void logInfo(String message){
        Logger.i("PBY : " + message);
    }

    public static void logError(String message){
        Logger.e("PBY : " + message);
    }

    public static void logDebug(Object object) {
        // Turns the object into indented JSON with Gson, then logs it through the String overload.
        String cleanData = new GsonBuilder().setPrettyPrinting().create().toJson(object);
        AppLogger.logDebug(cleanData);
    }
}
