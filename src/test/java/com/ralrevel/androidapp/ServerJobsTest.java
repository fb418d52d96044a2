/*
 * Runs each content-server job from the screen the user reaches it through: sign-in, browsing,
 * search, paging, theming and YouTube rows. The server is a ContentServer started once for the
 * whole class from the stubs data directory on a free port. splash runs the launcher and then
 * points AppConfig's URLs at that server, choosing either the SMP source or the remote JSON and
 * style. Tests then open the next activity with AppRun and check views, static collections, stored
 * credentials and posted notifications. The last tests pin the rules these jobs rest on:
 * credential expiry, credential parameters on channel URLs, channel XML parsing and YouTube search
 * results.
 */
package com.ralrevel.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import com.almahditv.tvcast.chromecast.R;
import com.google.android.material.navigation.NavigationView;
import com.ralrevel.androidapp.Models.AppSettings;
import com.ralrevel.androidapp.Models.Category;
import com.ralrevel.androidapp.Models.MediaChannel;
import com.ralrevel.androidapp.utils.AppUtils;

import contentserver.ContentServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The jobs that read the content server, each from the screen the user uses, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Static because it is started once in BeforeClass and shared by every test; base ends in a
     * slash so paths can be appended directly.
     */
    static ContentServer server;
    static String base;
    final AppRun run = new AppRun();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take a free port, which port() reports back.
        server = ContentServer.start(0, Paths.get("stubs/server/data"));
        base = "http://127.0.0.1:" + server.port() + "/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Starts the launcher activity with its settings pointed at the server: the SMP server, or remote JSON and style. */
    AppSettings splash(boolean smp) {
        // The overrides come after run.splash has loaded the settings. smpEnabled and
        // loadMediaFromRemote are always set opposite, so each test reads from exactly one source.
        run.splash();
        AppSettings s = AppConfig.instance.settings;
        s.smpEnabled = smp;
        s.loadMediaFromRemote = !smp;
        s.smpUrl = base;
        s.jsonUrl = base + "media.json";
        s.styleUrl = base + "style.json";
        s.apiUrl = base + "channels";
        s.youtubeSearchUrl = base + "youtube/v3/search";
        return s;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Settling after the click lets the background sign-in and any activity it starts complete
     * before the caller asserts.
     */
    void signIn(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
        run.settle();
    }

    /**
     * Titles of the drawer's Collections submenu, in menu order.
     */
    static List<String> collections(MainActivity main) {
        return AppRun.titles(AppRun.sub(AppJobsTest.drawer(main), "Collections"));
    }

    /**
     * loadCredentials fills the three slots and returns false when nothing usable is stored, which
     * maps to null here. Blanked credentials still come back as three empty strings, not null.
     */
    static String[] credentials() {
        String[] creds = new String[3];
        return AppUtils.loadCredentials(context(), creds) ? creds : null;
    }

    /**
     * Counts the notifications currently posted, as seen by the shadowed manager.
     */
    static int notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void a10_signInThenTheUsersCollectionsLoadAndSignOutReturnsToLogin() {
        AppSettings s = splash(true);
        s.loginRequired = true;
        // With loginRequired set and no credentials stored, the launcher's next screen is
        // LoginActivity.
        Intent next = run.afterSplash();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = run.open(LoginActivity.class, next);
        login.findViewById(R.id.txtRegister).performClick();
        assertEquals("http://localhost:8080/register", shadowOf(login).getNextStartedActivity().getDataString());

        // An empty password fails before any request and shows a prompt. A wrong password is
        // rejected by the server, starts no activity and stores nothing.
        signIn(login, "bob", "");
        assertEquals("Enter username and password", AppRun.text(login, R.id.txtStatus));
        signIn(login, "bob", "alice-pass");
        assertEquals("Invalid username or password", AppRun.text(login, R.id.txtStatus));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(credentials());

        signIn(login, "bob", "bob-pass");
        // A successful sign-in stores the user name, the password and the same token as
        // settings.sessionToken. It also sets the user's collection id and posts a sign-in
        // notification.
        assertEquals(Arrays.asList("bob", "bob-pass", s.sessionToken), Arrays.asList(credentials()));
        assertEquals("20", s.collectionId);
        assertEquals("Signed in as bob", shadowOf(shadowOf((NotificationManager) login.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0)).getContentText().toString());
        MainActivity main = run.open(MainActivity.class, shadowOf(login).getNextStartedActivity());
        // LoginActivity finishes itself after starting MainActivity, whose drawer then lists only
        // the signed-in user's collection.
        assertTrue(login.isFinishing());
        assertEquals(Arrays.asList("Kids"), collections(main));
        assertEquals(Arrays.asList("Cartoons", "Toon Time", "Little Stars"), AppRun.row(main, 0));

        // Item 1212 is the options item titled Sign out. With loginRequired set, it blanks the
        // stored credentials, clears the collection id, removes the notification and returns to
        // LoginActivity.
        assertTrue(AppJobsTest.options(main).performIdentifierAction(1212, 0));
        assertEquals(Arrays.asList("", "", ""), Arrays.asList(credentials()));
        assertEquals("", s.collectionId);
        assertEquals(0, notifications());
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A user name in Arabic script is stored unchanged.
        signIn(run.open(LoginActivity.class, next), "مريم", "maryam-pass");
        assertEquals("مريم", credentials()[0]);
    }

    @Test
    public void a10_storedCredentialsSignInByThemselvesAndSignOutReloadsAsGuest() {
        // Credentials saved before launch make LoginActivity prefill the name and sign in without
        // any click.
        AppUtils.saveCredentials(context(), "bob", "bob-pass", "old");
        AppSettings s = splash(true);
        LoginActivity login = run.open(LoginActivity.class, run.afterSplash());
        assertEquals("bob", ((EditText) login.findViewById(R.id.username)).getText().toString());
        assertEquals("20", s.collectionId);
        MainActivity main = run.open(MainActivity.class, shadowOf(login).getNextStartedActivity());
        assertEquals(Arrays.asList("Kids"), collections(main));
        assertEquals("Sign out", AppJobsTest.options(main).findItem(1212).getTitle().toString());

        // Without loginRequired, signing out stays on MainActivity and reloads it as a guest:
        // every collection returns and channel URLs carry the guest values -1 and NA.
        assertTrue(AppJobsTest.options(main).performIdentifierAction(1212, 0));
        run.settle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("", credentials()[0]);
        assertEquals(Arrays.asList("News", "Sports", "Kids"), collections(main));
        ListView list = main.findViewById(R.id.list);
        // tile finds the tile titled Toon Time in the first row; its tag is the MediaChannel it
        // plays.
        View toon = CastJobsTest.tile(list.getAdapter().getView(0, null, list), "Toon Time");
        assertEquals(base + "media/toon.mp4?SMPUsername=-1&SMPCollID=3&SMPToken=NA", ((MediaChannel) toon.getTag()).Url);
    }

    @Test
    public void a2_browseFromRemoteJsonUrl() {
        splash(false);
        MainActivity main = run.main();
        // The remote JSON holds one collection with one category, so the list shows its three
        // channels directly; a row reads name, then description.
        assertEquals(Arrays.asList("Remote TV"), collections(main));
        ListView list = main.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(Arrays.asList("World News 24", "Round-the-clock world news."), AppRun.row(main, 0));
        assertEquals("City Live", ((MediaChannel) list.getAdapter().getItem(2)).Name);
        assertEquals(base + "media/city.m3u8", ((MediaChannel) list.getAdapter().getItem(2)).Url);
    }

    @Test
    public void a2_browseFromSmpServer() {
        splash(true);
        MainActivity main = run.main();
        assertEquals(Arrays.asList("News", "Sports", "Kids"), collections(main));
        // In SMP mode there is one row per category, and each row starts with the category name
        // followed by its channel names.
        assertEquals(Arrays.asList("World", "World News 24", "Global Report", "Planet Today"), AppRun.row(main, 0));
        assertEquals(Arrays.asList("Local", "City Live", "Weather Now"), AppRun.row(main, 1));
    }

    /**
     * Compares the drawer, header, toolbar and sign-in button colours as parsed colour ints. It
     * opens a bare LoginActivity so the button is checked outside any sign-in flow.
     */
    static void assertTheme(AppRun run, String toolbar, String drawer, String header, String button) {
        MainActivity main = run.main();
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals(Color.parseColor(drawer), ((ColorDrawable) nav.getBackground()).getColor());
        assertEquals(Color.parseColor(header), ((ColorDrawable) nav.getHeaderView(0).getBackground()).getColor());
        assertEquals(Color.parseColor(toolbar), AppJobsTest.drawnBackground(main.findViewById(R.id.toolbar)));
        LoginActivity login = run.open(LoginActivity.class, new Intent());
        assertEquals(Color.parseColor(button), AppJobsTest.drawnBackground(login.findViewById(R.id.btnSignIn)));
    }

    @Test
    public void a13_themeFromRemoteStyle() {
        splash(false);
        // Remote style and the SMP server give different palettes, so each test proves which
        // source its theme came from.
        assertTheme(run, "#2E7D32", "#E8F5E9", "#1B5E20", "#388E3C");
    }

    @Test
    public void a13_themeFromSmpServer() {
        splash(true);
        assertTheme(run, "#1565C0", "#E3F2FD", "#0D47A1", "#1976D2");
    }

    @Test
    public void a7_searchOnTheServerListsFoundChannelsOrNotFound() {
        // serverSearch sends the query to apiUrl instead of filtering locally.
        splash(false).serverSearch = true;
        MainActivity main = run.main();
        Intent query = new Intent(Intent.ACTION_SEARCH).setClass(main, SearchableActivity.class);
        SearchableActivity found = run.open(SearchableActivity.class, new Intent(query).putExtra(SearchManager.QUERY, "WORLD"));
        ListView list = found.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((MediaChannel) list.getAdapter().getItem(i)).Name);
        // The upper-case query matches mixed-case names, so matching ignores case.
        assertEquals(Arrays.asList("World News 24", "World Markets", "Talk of the World", "Stadium World"), names);
        assertEquals("Channels found", AppRun.text(found, R.id.txtStatus));

        SearchableActivity none = run.open(SearchableActivity.class, new Intent(query).putExtra(SearchManager.QUERY, "opera"));
        // No results leave the list without an adapter and set the status to Not found.
        assertNull(((ListView) none.findViewById(R.id.list)).getAdapter());
        assertEquals("Not found", AppRun.text(none, R.id.txtStatus));

        // A path the server does not serve makes the search request fail, which gives the same Not
        // found status rather than an error.
        AppConfig.instance.settings.apiUrl = base + "no-such-api";
        SearchableActivity failed = run.open(SearchableActivity.class, new Intent(query).putExtra(SearchManager.QUERY, "WORLD"));
        assertEquals("Not found", AppRun.text(failed, R.id.txtStatus));
    }

    @Test
    @Config(qualifiers = "h2000dp") // tall enough to lay out both rows
    public void a11_scrollingACategoryRowLoadsMoreChannels() {
        // With pagination on, each row starts with one page of channels and loads more as its
        // strip is scrolled.
        splash(true).enablePagination = true;
        MainActivity main = run.main();
        ListView list = main.findViewById(R.id.list);
        // Child 1 of the list is the Local row, and child 1 of a row is its horizontal strip.
        View row = list.getChildAt(1);
        HorizontalScrollView strip = (HorizontalScrollView) ((android.view.ViewGroup) row).getChildAt(1);
        strip.scrollTo(300, 0);
        run.settle();
        // Scrolling the Local strip leaves it with its two channels.
        assertEquals(Arrays.asList("Local", "City Live", "Weather Now"), AppRun.texts(row));
        // the row's view recycled for the first category, its strip scrolled back to the start
        list.getAdapter().getView(0, row, list);
        // After the rebind, a scroll of the same strip loads the next page of the category now
        // bound, adding World Markets and Talk of the World. Paging follows the row's current
        // category, not the one it showed when first scrolled.
        strip.scrollTo(0, 0);
        run.settle();
        assertEquals(Arrays.asList("World", "World News 24", "Global Report", "Planet Today", "Morning Brief", "Night Desk",
                "World Markets", "Talk of the World"), AppRun.texts(row));
    }

    @Test
    public void a12_youtubeCategoryGetsTheChannelsNewestVideosAsTiles() {
        splash(true);
        MainActivity main = run.main();
        AppRun.click(AppRun.sub(AppJobsTest.drawer(main), "Collections"), "Sports");
        // Choosing Sports in the drawer rebuilds the rows; the second row's tiles take their
        // titles from the YouTube search endpoint the server answers.
        assertEquals(Arrays.asList("Highlights", "Top saves", "Weekend goals...", "Derby day"), AppRun.row(main, 1));
    }

    // The rules these jobs rest on.

    @Test
    public void storedCredentialsExpireAfterThirtyDays() throws Exception {
        // saveCredentials stores ExpiredDate in the SMPTVCAST preferences. Parsed back with the
        // same pattern, it lies thirty days ahead, allowing up to a minute between the save and
        // this read.
        AppUtils.saveCredentials(context(), "bob", "bob-pass", "t");
        SharedPreferences prefs = context().getSharedPreferences("SMPTVCAST", Context.MODE_PRIVATE);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        long left = format.parse(prefs.getString("ExpiredDate", "")).getTime() - System.currentTimeMillis();
        assertTrue(left > TimeUnit.DAYS.toMillis(30) - 60000 && left <= TimeUnit.DAYS.toMillis(30));

        // Backdating ExpiredDate by a minute makes the stored credentials count as absent.
        // loadCredentials returns false, the launcher goes straight to MainActivity although SMP
        // is on, and the login screen neither prefills nor signs in.
        prefs.edit().putString("ExpiredDate", format.format(new Date(System.currentTimeMillis() - 60000))).commit();
        assertNull(credentials());
        splash(true);
        assertEquals(MainActivity.class.getName(), run.afterSplash().getComponent().getClassName());
        LoginActivity login = run.open(LoginActivity.class, new Intent());
        assertEquals("", ((EditText) login.findViewById(R.id.username)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", AppConfig.instance.settings.collectionId);
    }

    /**
     * Reopening MainActivity rebuilds the channels, so the URL reflects the credentials stored at
     * that moment.
     */
    static String firstChannelUrl(AppRun run) {
        run.open(MainActivity.class, new Intent());
        return MainActivity.collections.get(0).categories.get(0).channels.get(0).Url;
    }

    @Test
    public void smpChannelUrlsCarryTheStoredCredentials() {
        splash(true);
        run.settle();
        // With no credentials stored at all, the URL carries no query.
        assertEquals(base + "media/world24.m3u8", firstChannelUrl(run));
        AppUtils.saveCredentials(context(), "a.b", "secret", "t.1");
        // Dots in the user name and token are written as DOTDOT, so a.b becomes aDOTDOTb;
        // SMPCollID is the channel's own collection, here 1.
        assertEquals(base + "media/world24.m3u8?SMPUsername=aDOTDOTb&SMPCollID=1&SMPToken=tDOTDOT1", firstChannelUrl(run));
        AppUtils.saveCredentials(context(), "", "", "");
        // Empty credentials give the guest values -1 and NA instead of no query.
        assertEquals(base + "media/world24.m3u8?SMPUsername=-1&SMPCollID=1&SMPToken=NA", firstChannelUrl(run));
    }

    @Test
    public void channelXmlReadsAttributesFromAnIndexAndSkipsKnownChannels() throws Exception {
        splash(false);
        run.settle();
        List<MediaChannel> channels = new ArrayList<>();
        List<List<MediaChannel>> loaded = new ArrayList<>();
        // Channels are appended to the shared list, and each loaded batch is also passed to the
        // callback.
        AppUtils.loadChannels(channels, run.splash, 0, 11, 1, "", loaded::add);
        run.settle();
        assertEquals(Arrays.asList("World News 24", "Global Report", "Planet Today", "Morning Brief", "Night Desk"), DataRulesTest.names(channels));
        MediaChannel global = channels.get(1);
        // Numeric attributes are parsed into int fields, and the media, ad and subtitle URLs
        // resolve under the server base.
        assertEquals(Arrays.asList(102, 1, 5, 1), Arrays.asList(global.Id, global.Type, global.AdvSecond, global.AdvType));
        assertEquals(Arrays.asList(base + "media/global.mp4", "video/mp4", "Daily report.", base + "media/adv1.mp4", "video/mp4", "Sponsor"),
                Arrays.asList(global.Url, global.MimeType, global.Desc, global.AdvUrl, global.AdvMimeType, global.AdvTitle));
        assertEquals(base + "subs/world24.srt", channels.get(0).SubtitleUrl);

        // This second call loads one batch of only the two channels not already in the list, so
        // known channels are skipped and the list grows from 5 to 7.
        AppUtils.loadChannels(channels, run.splash, 3, 11, 1, "", loaded::add);
        run.settle();
        assertEquals(Arrays.asList("World Markets", "Talk of the World"), DataRulesTest.names(loaded.get(1)));
        assertEquals(7, channels.size());
    }

    @Test
    public void youtubeSearchResultsBecomeYoutubeChannels() {
        splash(true);
        run.main();
        // A YouTube result becomes a channel whose MimeType is Youtube and whose Url is the bare
        // video id, not a full URL; the thumbnail URL is kept as served.
        Category highlights = MainActivity.collections.get(1).categories.get(1);
        MediaChannel video = highlights.channels.get(1);
        assertEquals(Arrays.asList("Youtube", "hlVid00001a", "Every goal of the weekend. More at", base + "images/yt-hl1.png"),
                Arrays.asList(video.MimeType, video.Url, video.Desc, video.Image));
    }
}
