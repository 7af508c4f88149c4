package jonathanfinerty.once;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Once library: remembers when each tag was marked done (a list of times per tag,
 * kept in SharedPreferences) and answers whether it has been done in a scope, within a time span,
 * or a number of times.
 */
public class Once {
    /**
     * Only the install and version scopes exist here, unlike Once, which also offers
     * THIS_APP_SESSION.
     */
    public static final int THIS_APP_INSTALL = 0;
    public static final int THIS_APP_VERSION = 1;

    public static boolean beenDone(String tag) {
        return beenDone(THIS_APP_INSTALL, tag);
    }

    public static boolean beenDone(int scope, String tag) {
        long since = 0;
        if (scope == THIS_APP_VERSION) {
            try {
                since = context().getPackageManager().getPackageInfo(context().getPackageName(), 0).lastUpdateTime;
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return doneSince(since, tag);
    }

    public static boolean beenDone(TimeUnit timeUnit, long amount, String tag) {
        return doneSince(System.currentTimeMillis() - timeUnit.toMillis(amount), tag);
    }

    public static boolean beenDone(String tag, CountChecker numberOfTimes) {
        return numberOfTimes.check(times(tag).size());
    }

    public static void markDone(String tag) {
        String times = prefs().getString(tag, "");
        String now = String.valueOf(System.currentTimeMillis());
        prefs().edit().putString(tag, times.isEmpty() ? now : times + "," + now).apply();
    }

    public static void clearDone(String tag) {
        prefs().edit().remove(tag).apply();
    }

    private static boolean doneSince(long since, String tag) {
        for (long time : times(tag)) {
            if (time >= since) {
                return true;
            }
        }
        return false;
    }

    private static List<Long> times(String tag) {
        List<Long> times = new ArrayList<>();
        for (String time : prefs().getString(tag, "").split(",")) {
            if (!time.isEmpty()) {
                times.add(Long.parseLong(time));
            }
        }
        return times;
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences("once", Context.MODE_PRIVATE);
    }

    private static Context context() {
        // The context comes from the running application, so no Once.initialise call is needed,
        // unlike the library, which requires one before any check.
        return ActivityThread.currentApplication();
    }
}
