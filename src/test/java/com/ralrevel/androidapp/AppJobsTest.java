/*
 * Checks the app's everyday jobs end to end under Robolectric: the splash and its delay, browsing
 * collections, search, language, pages, style colours and the back and exit keys. Each test gets a
 * fresh AppRun. It first reaches a loaded screen through run.main(), or through run.splash()
 * followed by run.settle(). It then drives menus, key events and intents, and asserts on views, on
 * started intents and on the static AppConfig and StyleLoader instances.
 */
package com.ralrevel.androidapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.almahditv.tvcast.chromecast.R;
import com.google.android.material.navigation.NavigationView;
import com.ralrevel.androidapp.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** The app's jobs, each from the launcher activity on the shipped assets. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * Built anew for every test method, since JUnit creates one test instance per method; its
     * constructor clears the static config, style, collections and connected device, so no earlier
     * test's state carries in.
     */
    final AppRun run = new AppRun();

    /**
     * Returns the NavigationView's menu, which holds the Collections, Pages and Menu submenus the
     * tests reach by title through AppRun.sub.
     */
    static Menu drawer(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Returns the toolbar's inflated menu, where the search and connect actions and the Language
     * submenu live; CastJobsTest also reaches the connect action through it.
     */
    static Menu options(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void a1_splashReadsConfigAndStyleThenOpensMainAfterDelay() {
        run.splash();
        // The style is loaded by a queued AsyncTask, so the toolbar colour is only set once settle
        // has run it.
        run.settle();
        assertEquals("#00695C", StyleLoader.instance.style.toolbarColor);
        // No intent after 1400 ms of looper time, one after another 100 ms: the splash's delay
        // lies above 1400 ms and at most 1500 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(run.splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(run.splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once it has started MainActivity.
        assertTrue(run.splash.isFinishing());
    }

    @Test
    public void a1_splashOpensLoginWhenTheSettingsAskForIt() {
        run.splash();
        run.settle();
        // The settings change after loading but before the delay ends, and the splash still opens
        // LoginActivity, so it reads them when its timer fires.
        AppConfig.instance.settings.smpEnabled = true;
        AppConfig.instance.settings.loginRequired = true;
        assertEquals(LoginActivity.class.getName(), run.afterSplash().getComponent().getClassName());
    }

    @Test
    public void a2_browseListsCollectionsAndCategoryRowsOfTiles() {
        MainActivity main = run.main();
        // With no collection picked, the list shows the first one, Live TV. Each adapter row is a
        // category title followed by its channel tile names, in the order AppRun.row reads them.
        assertEquals(Arrays.asList("Live TV", "Movies"), AppRun.titles(AppRun.sub(drawer(main), "Collections")));
        ListView list = main.findViewById(R.id.list);
        assertTrue(list.getAdapter() instanceof ChannelRowAdapter);
        assertEquals(Arrays.asList("News", "Business News", "World News"), AppRun.row(main, 0));
        assertEquals(Arrays.asList("Sports", "Football Live", "Tennis Today"), AppRun.row(main, 1));
    }

    @Test
    public void a3_pickingACollectionListsItsCategories() {
        MainActivity main = run.main();
        // Picking Movies in the drawer replaces the list's rows with that collection's categories.
        AppRun.click(AppRun.sub(drawer(main), "Collections"), "Movies");
        assertEquals(Arrays.asList("Documentaries", "Space Stories", "Nature World"), AppRun.row(main, 0));
        assertEquals(Arrays.asList("Classics", "Silent Era"), AppRun.row(main, 1));
    }

    @Test
    public void a7_searchListsMatchingChannelsOrNotFound() throws Exception {
        MainActivity main = run.main();
        assertTrue(options(main).findItem(R.id.action_search).isVisible());
        // performIdentifierAction returns true only when the search item's action was handled.
        assertTrue(options(main).performIdentifierAction(R.id.action_search, 0));
        // the search dialog sends the query to the default searchable activity the manifest names
        String searchable = main.getPackageManager().getActivityInfo(new ComponentName(main, MainActivity.class),
                PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable");
        // Base query intent; each case below copies it and adds its own QUERY extra.
        Intent query = new Intent(Intent.ACTION_SEARCH).setClassName(main, searchable);

        // "NEWS" matches "Business News" and "World News" but no category title, so the search
        // runs over channel names regardless of case; each result row shows the name, then the
        // description.
        SearchableActivity found = run.open(SearchableActivity.class, new Intent(query).putExtra(SearchManager.QUERY, "NEWS"));
        assertEquals(2, ((ListView) found.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals(Arrays.asList("Business News", "Markets and companies."), AppRun.row(found, 0));
        assertEquals("World News", AppRun.row(found, 1).get(0));
        assertEquals("Channels found", AppRun.text(found, R.id.txtStatus));
        assertEquals("Search for NEWS", ((Toolbar) found.findViewById(R.id.toolbar)).getTitle().toString());

        // With no match, the list gets no adapter at all rather than an empty one, and the status
        // text changes.
        SearchableActivity none = run.open(SearchableActivity.class, new Intent(query).putExtra(SearchManager.QUERY, "weather"));
        assertNull(((ListView) none.findViewById(R.id.list)).getAdapter());
        assertEquals("Not found", AppRun.text(none, R.id.txtStatus));
    }

    @Test
    public void a8_languageRebuildsThePagesMenu() {
        MainActivity main = run.main();
        assertEquals(Arrays.asList("About", "Contact us"), AppRun.titles(AppRun.sub(drawer(main), "Pages")));
        Menu languages = AppRun.sub(options(main), "Language");
        // Choosing the second language rebuilds the drawer's Pages submenu with that language's
        // titles and moves the check mark from the first item to the second.
        AppRun.click(languages, "Français");
        assertEquals(Arrays.asList("À propos", "Contact"), AppRun.titles(AppRun.sub(drawer(main), "Pages")));
        assertFalse(languages.getItem(0).isChecked());
        assertTrue(languages.getItem(1).isChecked());
    }

    @Test
    public void a9_pagesOpenInTheAppOrInTheBrowser() {
        MainActivity main = run.main();
        // About opens inside the app as a StaticPageActivity, whose WebView loads the English HTML
        // asset.
        AppRun.click(AppRun.sub(drawer(main), "Pages"), "About");
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(StaticPageActivity.class.getName(), page.getComponent().getClassName());
        StaticPageActivity shown = run.open(StaticPageActivity.class, page);
        assertEquals("About", ((Toolbar) shown.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("file:///android_asset/about_en.html", shadowOf((WebView) shown.findViewById(R.id.webview)).getLastLoadedUrl());

        // Contact us leaves the app as an ACTION_VIEW intent carrying its web address.
        AppRun.click(AppRun.sub(drawer(main), "Pages"), "Contact us");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/contact", browser.getDataString());
    }

    /**
     * Runs a full drawing pass on an offscreen 200 by 100 bitmap, which is then discarded; only
     * the pass matters.
     */
    static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Draws first so anything set up during drawing is in place. The cast throws if the background
     * is not a ColorDrawable.
     */
    static int drawnBackground(View view) {
        draw(view);
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void a13_styleColoursToolbarDrawerHeaderAndButtons() {
        MainActivity main = run.main();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Both the drawer background and its header take their colours from the loaded style
        // without any drawing pass.
        assertEquals(Color.parseColor("#E0F2F1"), ((ColorDrawable) nav.getBackground()).getColor());
        assertEquals(Color.parseColor("#004D40"), ((ColorDrawable) nav.getHeaderView(0).getBackground()).getColor());
        assertEquals(Color.parseColor("#00695C"), drawnBackground(main.findViewById(R.id.toolbar)));
        LoginActivity login = run.open(LoginActivity.class, new Intent());
        assertEquals(Color.parseColor("#00897B"), drawnBackground(login.findViewById(R.id.btnSignIn)));

        StyleLoader.instance.style.navigationHeaderColor = null; // a style that colours the drawer but not its header
        // A newly built MainActivity reads the changed style. The drawer still gets the style
        // colour, but the header falls back to #0D47A1.
        NavigationView plain = run.open(MainActivity.class, new Intent()).findViewById(R.id.nav_view);
        assertEquals(Color.parseColor("#E0F2F1"), ((ColorDrawable) plain.getBackground()).getColor());
        assertEquals(Color.parseColor("#0D47A1"), ((ColorDrawable) plain.getHeaderView(0).getBackground()).getColor());
    }

    @Test
    public void a14_exitEndsTheAppAndBackClosesDrawerThenMovesToBackground() {
        MainActivity main = run.main();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back is consumed: onKeyDown returns true.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the closing slide, settled at the next frame
        // Drawing the decor view runs a frame so the drawer's close completes; the idle that
        // follows runs what that frame posted.
        draw(main.getWindow().getDecorView());
        shadowOf(getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(shadowOf(main).isTaskMovedToBack());
        // With the drawer shut, back moves the task to the background instead of finishing the
        // activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());

        // A recreated MainActivity, as after a configuration change, shows the same channel rows
        // once its reload has settled.
        MainActivity turned = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().recreate().get();
        run.settle();
        assertEquals(Arrays.asList("News", "Business News", "World News"), AppRun.row(turned, 0));

        // A notification is posted first so that Exit can be seen clearing it: afterwards the
        // activity is finishing and the manager holds none.
        AppUtils.showNotification(main, "signed in");
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        AppRun.click(AppRun.sub(drawer(main), "Menu"), "Exit");
        assertTrue(main.isFinishing());
        assertEquals(0, shadowOf(notifications).size());
    }
}
