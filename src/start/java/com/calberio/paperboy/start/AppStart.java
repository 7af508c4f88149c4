/*
 * Drives the app screen by screen on one thread. start() keeps the started activities as a stack
 * of ActivityController with the front one on top, and for each screen drains the shadow
 * application's queue of started activities, calling settle() only when nothing is queued yet.
 * settle() shares two maps with its helpers: running holds the services whose work goes on, with
 * their wall-clock start, and jobsDue holds each job's next due time. act() is tried only when a
 * screen started nothing and is still in front. The relaunched flag allows a single Back and
 * relaunch, and it also switches on the Home actions that belong to the second launch.
 */
package com.calberio.paperboy.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.activities.HomeActivity;
import com.calberio.paperboy.activities.LoginSelectActivity;
import com.calberio.paperboy.activities.ProductTour;
import com.calberio.paperboy.adapter.TitledPagerAdapter;
import com.calberio.paperboy.utils.Preferences;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The program's start: Robolectric stands in for the Android host. With the stand-in server on
 * 127.0.0.1 serving the sample data and the app's server settings pointing at it, it launches the
 * launcher activity as the host would, follows each activity that gets started, runs the services
 * started and the jobs scheduled once due, and acts as a user where a screen waits for one (see
 * act); once nothing is left to do it leaves with Back and launches the app again. It prints what
 * each screen shows (its views with ids and texts) and saves a PNG of it under target/start/.
 * Not a test: surefire does not pick it up; run it through main() (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Caps the loop in start(): each pass shows one screen, and a screen that is acted on without
     * leaving is shown again as the next one, so this bounds the run even if acting never ends.
     */
    private static final int MAX_SCREENS = 12;

    /**
     * Controllers of the activities started and not yet destroyed; the top is the screen in front,
     * and popping it lets start() bring the one below back.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Services, JobServices among them, mapped to the System.currentTimeMillis() at which they
     * began; waitForServices drops an entry once it is done or has run too long.
     */
    private final Map<Service, Long> running = new HashMap<>();
    /**
     * Maps a job id to the SystemClock.elapsedRealtime() at which runJobs next runs it; an entry
     * is set the first time the job is seen pending.
     */
    private final Map<Integer, Long> jobsDue = new HashMap<>();
    private Application app;
    private int startId;
    /**
     * Set once Back has been pressed, so leaving and relaunching happens only once; act() also
     * reads it to tell the second launch of Home from the first.
     */
    private boolean relaunched;

    /**
     * Running the class through JUnitCore lets RobolectricTestRunner build the Android environment
     * before start(); each failure's trace is printed, and the exit code is 0 only on success.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The host supplies the app's sounds; Robolectric plays one only once told of its media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.save_sound),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        StandInServer server = StandInServer.start("stubs/standin/sample-data.json", 0);
        try {
            System.out.println("Stand-in server: " + server.getBaseUrl());
            for (int key : new int[]{R.string.pref_feedly_url, R.string.pref_mercury_url, R.string.pref_translate_url}) {
                Preferences.getInstance().setString(key, server.getBaseUrl());
            }
            File dir = new File("target/start");
            dir.mkdirs();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            open(launch);
            for (int screen = 1; screen <= MAX_SCREENS; screen++) {
                Activity activity = stack.peek().get();
                // An activity started straight from onCreate or onResume is already queued, so
                // settle() and its waiting are skipped for it.
                Intent next = nextStartedActivity();
                if (next == null) {
                    settle();
                    next = nextStartedActivity();
                }
                // Shown before acting, so the number in the file name follows the order in which
                // screens appeared; a finishing activity is printed as finished and gets no
                // picture.
                show(activity, new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
                if (next == null && !activity.isFinishing()) {
                    if (act(activity)) {
                        settle();
                        next = nextStartedActivity();
                        // The screen stayed in front, for example because a dialog's button closed
                        // only the dialog: continue shows it again under the next number and calls
                        // act() on it once more.
                        if (next == null && !activity.isFinishing()) {
                            continue;
                        }
                    } else if (!relaunched) {
                        // Nothing more to do here: the user leaves with Back and opens the app again.
                        relaunched = true;
                        System.out.println("  -> back");
                        activity.onBackPressed();
                        ShadowLooper.idleMainLooper();
                        // Only when Back finished the last activity on the stack is the app
                        // launched anew; if Back did not finish it, next stays null and the loop
                        // ends below.
                        if (stack.size() == 1 && activity.isFinishing()) {
                            System.out.println("  -> launch the app again");
                            next = launch;
                        }
                    }
                }
                // A finished activity is popped and taken through pause, stop and destroy here,
                // before anything else is opened or resumed.
                if (activity.isFinishing()) {
                    stack.pop().pause().stop().destroy();
                }
                if (next != null) {
                    open(next);
                } else if (activity.isFinishing() && !stack.isEmpty()) {
                    // Nothing new was started but the front activity finished: the one it covered
                    // comes back through onRestart, onStart and onResume, as after Back.
                    stack.peek().restart().resume();
                } else {
                    break;
                }
            }
        } finally {
            server.stop();
        }
    }

    /** The host starts the activity, stopping the one it covers. */
    private void open(Intent intent) throws Exception {
        // Needs an explicit component: the launch intent has one, and nextStartedActivity returns
        // only intents whose component lies in the app's package.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty() && !stack.peek().get().isFinishing()) {
            stack.peek().pause().stop();
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    private Intent nextStartedActivity() {
        Intent intent;
        // Drains the queue in order: the first intent aimed inside the app's package is returned
        // and later ones stay queued, while intents with no component or aimed at another package
        // are logged and dropped.
        while ((intent = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                return intent;
            }
            System.out.println("  (started outside the app: " + intent + ")");
        }
        return null;
    }

    /**
     * What a user does on the screens that wait for one: answer a dialog with its negative button,
     * sign in, page through the tour; on Home at the second launch, open the first category tab,
     * then its first story.
     */
    private boolean act(Activity activity) throws IOException {
        // A showing dialog is answered before anything else, whatever the screen;
        // android.R.id.button2 is an AlertDialog's negative button.
        Dialog dialog = dialogOver(activity);
        if (dialog != null) {
            TextView later = (TextView) dialog.findViewById(android.R.id.button2);
            System.out.println("  -> click #button2 \"" + later.getText() + "\"");
            later.performClick();
            return true;
        }
        if (activity instanceof LoginSelectActivity) {
            System.out.println("  -> click #login");
            activity.findViewById(R.id.login).performClick();
            // A WebView loads nothing here, so this does the browser's part: it loads the sign-in
            // page from the stand-in and hands the redirect it answers with to the app's client.
            WebView page = (WebView) activity.findViewById(R.id.login_page);
            // The shadow WebView records the URL the app asked it to load; the request is then
            // made by hand with redirects turned off, so the Location header is read instead of
            // followed.
            HttpURLConnection connection = (HttpURLConnection) new URL(Shadows.shadowOf(page).getLastLoadedUrl()).openConnection();
            connection.setInstanceFollowRedirects(false);
            String redirect = connection.getHeaderField("Location");
            connection.disconnect();
            System.out.println("  (sign-in page " + Shadows.shadowOf(page).getLastLoadedUrl() + " redirects to " + redirect + ")");
            Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
            return true;
        }
        if (activity instanceof ProductTour) {
            for (int i = 0; i < 10 && !activity.isFinishing(); i++) {
                System.out.println("  -> click #next");
                activity.findViewById(R.id.next).performClick();
                ShadowLooper.idleMainLooper();
            }
            return true;
        }
        if (activity instanceof HomeActivity && relaunched) {
            TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
            // On the first call the first tab is selected, so the third one (index 2) is chosen
            // and true makes start() settle and call act() again; on that second call the position
            // is no longer 0, so the code goes on to click the first story.
            if (tabs.getTabCount() > 2 && tabs.getSelectedTabPosition() == 0) {
                System.out.println("  -> select tab \"" + tabs.getTabAt(2).getText() + "\"");
                tabs.getTabAt(2).select();
                return true;
            }
            ViewPager pager = (ViewPager) activity.findViewById(R.id.homepager);
            View tab = ((TitledPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
            View story = ((RecyclerView) tab.findViewById(R.id.recyclerGrid)).getChildAt(0);
            System.out.println("  -> click the first story \"" + ((TextView) story.findViewById(R.id.headline)).getText() + "\"");
            story.performClick();
            return true;
        }
        // false tells start() that nothing here can be done for the screen, which leads to the
        // single Back.
        return false;
    }

    /**
     * Runs what the host runs until all is quiet: the main looper's messages as its clock goes on,
     * the services started and the jobs scheduled once due, waiting for their work on other threads.
     */
    private void settle() throws Exception {
        // A round is busy when the main looper had messages, a service was started, a job ran or a
        // service is still working. Ten quiet rounds in a row end the wait, and 600 rounds cap it.
        // Each round moves the looper's clock by 100 ms and sleeps 100 ms of wall time, so a calm
        // app settles after about 1 s and the cap is about a minute.
        for (int quiet = 0, round = 0; quiet < 10 && round < 600; round++) {
            boolean busy = !ShadowLooper.shadowMainLooper().isIdle();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The non-short-circuit | makes all three helpers run every round, even when the
            // looper already made the round busy.
            busy |= startServices() | runJobs() | waitForServices();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(100);
        }
    }

    private boolean startServices() throws Exception {
        boolean started = false;
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            System.out.println("  (service started: " + intent.getComponent().getShortClassName() + ")");
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Created and given onStartCommand at once, as the host would; the instance is kept
            // with its wall-clock start, so waitForServices can tell when it stops itself or has
            // run too long.
            running.put(Robolectric.buildService(type, intent).create().startCommand(0, ++startId).get(), System.currentTimeMillis());
            started = true;
        }
        return started;
    }

    /** A job runs once due: a periodic one after its first interval, again after each. */
    private boolean runJobs() throws Exception {
        boolean started = false;
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        long now = SystemClock.elapsedRealtime();
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            // The first sighting fixes the due time. A periodic job runs after its interval minus
            // its flex, so an interval of 15 min with a flex of 5 min gives 10 min; a one-off job
            // runs after its minimum latency. The clock is SystemClock's, which settle moves on
            // 100 ms a round.
            long due = jobsDue.computeIfAbsent(job.getId(), id -> now + (job.isPeriodic() ? job.getIntervalMillis() - job.getFlexMillis() : job.getMinLatencyMillis()));
            if (now < due) {
                continue;
            }
            System.out.println("  (job run: " + job.getService().getShortClassName() + ")");
            Class<? extends JobService> type = Class.forName(job.getService().getClassName()).asSubclass(JobService.class);
            JobService service = Robolectric.buildService(type).create().get();
            // The JobParameters carry only the job id and its extras. A true result means the job
            // goes on working, so the service is tracked until it reports itself finished.
            if (service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                    null, 0, false, false, false, null, null, null))) {
                running.put(service, System.currentTimeMillis());
            }
            // A periodic job is due again one full interval after this run; a one-off job is
            // cancelled, so getAllPendingJobs no longer lists it and it runs only once.
            if (job.isPeriodic()) {
                jobsDue.put(job.getId(), now + job.getIntervalMillis());
            } else {
                scheduler.cancel(job.getId());
            }
            started = true;
        }
        return started;
    }

    /**
     * A service is done once it stopped itself, a job once it reported itself finished. One that
     * stays started is left running after a while.
     */
    private boolean waitForServices() {
        // Any service, done or not, is dropped once more than 10000 ms of wall time have passed
        // since it began, which keeps settle from waiting on it for ever.
        running.entrySet().removeIf(entry -> {
            Service service = entry.getKey();
            boolean done = service instanceof JobService
                    ? Shadows.shadowOf((JobService) service).getIsJobFinished()
                    : Shadows.shadowOf(service).isStoppedBySelf();
            if (!done && System.currentTimeMillis() - entry.getValue() > 10000) {
                System.out.println("  (service left running: " + service.getClass().getSimpleName() + ")");
                return true;
            }
            return done;
        });
        return !running.isEmpty();
    }

    private static void show(Activity activity, File picture) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        if (activity.isFinishing()) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        save(root, picture);
        // A dialog has its own window, so it is missing from the activity's decor view and is
        // printed from its own.
        Dialog dialog = dialogOver(activity);
        if (dialog != null) {
            System.out.println("  over it, a dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }
    }

    private static Dialog dialogOver(Activity activity) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            // A dialog's context is often a wrapper around the activity, for example one that adds
            // a theme, so wrappers are unwrapped until the activity or a plain context is reached.
            while (context instanceof ContextWrapper && context != activity) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == activity && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // An id is printed by its resource name when it has one; an id with no resource
                // entry, such as one made at run time, is printed as a number.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void save(View root, File file) throws Exception {
        // A root that was never laid out has zero size, and Bitmap.createBitmap rejects that, so
        // such a screen gets no picture.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (picture: " + file.getPath() + ")");
    }
}
