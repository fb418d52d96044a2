/*
 * Starts the app the way the launcher does, holding AsyncTasks on a paused executor and callbacks
 * on Robolectric's paused looper so tests decide when each runs. The constructor has to run before
 * any activity is built: it installs the executor and clears the static config, style, collections
 * and connected device. The usual order is splash, settle, afterSplash, then open on the intent
 * the splash started; main() chains these. The static helpers read menus and list rows back as
 * plain strings.
 */
package com.ralrevel.androidapp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.almahditv.tvcast.chromecast.R;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives the app as a user starts it: launcher activity, its AsyncTasks, the main looper. */
class AppRun {
    /**
     * Every AsyncTask the app starts queues here and runs only when settle calls runAll.
     */
    final PausedExecutorService background = new PausedExecutorService();
    /**
     * Set by splash(); main() builds one only while it is null, and afterSplash reads the intent
     * it started.
     */
    SplashScreenActivity splash;

    AppRun() {
        // Installed before any activity exists so every task the app starts lands in background.
        ShadowPausedAsyncTask.overrideExecutor(background);
        AppConfig.instance = null;
        StyleLoader.instance = null;
        MainActivity.collections = null;
        MainActivity.connectedDevice = null;
    }

    /** Creates the launcher activity; its tasks (the style) have not run yet. */
    SplashScreenActivity splash() {
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        return splash;
    }

    /** Runs the background tasks and the main looper until both are idle. */
    void settle() {
        // Loops because onPostExecute, run by the looper idle, may start further tasks; it stops
        // after a round that leaves nothing queued.
        do {
            background.runAll();
            shadowOf(getMainLooper()).idle();
        } while (background.hasQueuedTasks());
    }

    /** Lets the splash time pass and returns the activity it opened. */
    Intent afterSplash() {
        settle();
        // 1500 ms covers the splash delay, which AppJobsTest places above 1400 ms and at most 1500
        // ms; getNextStartedActivity gives null if nothing was started.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        return shadowOf(splash).getNextStartedActivity();
    }

    <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // setup takes the activity to resumed; settle then runs the loads it queued so the
        // returned screen already shows its data.
        settle();
        return activity;
    }

    /** The full start: splash, then the main screen with its data loaded. */
    MainActivity main() {
        // Reuses a splash the test already built, so calling main() after splash() does not start
        // a second one.
        if (splash == null) splash();
        return open(MainActivity.class, afterSplash());
    }

    /**
     * Returns the first item that has a submenu and the given title, compared as text; an item
     * with a matching title but no submenu is skipped.
     */
    static SubMenu sub(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).hasSubMenu() && title.contentEquals(menu.getItem(i).getTitle()))
                return menu.getItem(i).getSubMenu();
        throw new AssertionError("no submenu " + title);
    }

    static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    /** Clicks the item as the menu does (its click listener first). */
    static void click(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                ((MenuBuilder) menu).performItemAction(item, 0);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    /** The texts of all TextViews under view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Depth-first: a view's own text comes before its children's, so a row yields its title,
        // then its tiles in order.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** The texts of the screen's list row at position, as its adapter builds it. */
    static List<String> row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        // Builds a fresh row with no recycled view, so the result does not depend on what the list
        // has laid out or scrolled to.
        return texts(list.getAdapter().getView(position, null, list));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
