package com.calberio.paperboy.logging;

import com.c.a.e_2;
import com.c.a.f;
import com.c.a.h;
import com.google.gson.GsonBuilder;

/**
 * Every call funnels through the static logger set up below, so every message carries the "PBY : "
 * prefix.
 */
public class AppLogger {

    // Configures the logger with the "PAPERBOY" tag and accepts every message
    static {
        h logConfig = h.a()
                .a(false)
                .a(2)
                .b(2)
                .a(new e_2())
                .a("PAPERBOY")
                .a();

        f.a(new com.c.a.a_2(logConfig){
            @Override public boolean a(int priority, String tag) {
                return true;
            }
        });
    }

    public static void logDebug(String message){
        f.b("PBY : " + message);
    }

    public static void logInfo(String message){
        f.a("PBY : " + message);
    }

    /**
     * Pretty-prints the object as JSON with a new Gson on each call and logs it at debug level; a
     * null object logs as "null".
     */
    public static void logDebug(Object object) {
        String cleanData = new GsonBuilder().setPrettyPrinting().create().toJson(object);
        AppLogger.logDebug(cleanData);
    }
}
