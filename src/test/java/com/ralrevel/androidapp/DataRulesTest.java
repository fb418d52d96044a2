/*
 * Checks how the app turns its bundled context.xml, its media file and a served style into
 * settings, languages, info pages, collections and theme colours. Each test drives the launcher or
 * main screen through AppRun, then reads the results left on AppConfig.instance,
 * MainActivity.collections and StyleLoader.instance. The remote test serves its JSON from an
 * in-process HTTP server. serve starts that server the first time it is called, each served path
 * adds a handler to it, and the After hook stops it. One test calls the private parseConfig by
 * reflection to feed it hand-written XML.
 */
package com.ralrevel.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.almahditv.tvcast.chromecast.R;
import com.ralrevel.androidapp.Models.Account;
import com.ralrevel.androidapp.Models.AppSettings;
import com.ralrevel.androidapp.Models.Category;
import com.ralrevel.androidapp.Models.Group;
import com.ralrevel.androidapp.Models.MediaChannel;
import com.ralrevel.androidapp.utils.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The parsing rules of context.xml, mediafile.json and style.json that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    /**
     * JUnit builds a new test instance for every test method, so each test drives its own AppRun
     * and activities.
     */
    final AppRun run = new AppRun();
    /**
     * Stays null in tests that never call serve, which is why the After hook checks it before
     * stopping.
     */
    HttpServer server;

    @After
    public void stop() {
        // A delay of 0 closes the server at once instead of waiting for exchanges still in
        // progress.
        if (server != null) server.stop(0);
    }

    /**
     * Registers a handler that answers path with status 200 and the fixed body, and returns the
     * full URL. The server binds loopback on port 0, so the system picks a free port, which is
     * read back from getAddress. Serving the same path twice makes createContext throw, because
     * one server holds one handler per path.
     */
    String serve(String path, String body) throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.start();
        }
        server.createContext(path, exchange -> {
            // The length header must be the byte count of the UTF-8 encoding, not the character
            // count, or non-ASCII bodies would be cut short.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Keeps list order, so comparing the result with a list checks both the names and their
     * sorting.
     */
    static List<String> names(List<? extends com.ralrevel.androidapp.Models.BaseItem> items) {
        List<String> names = new ArrayList<>();
        for (com.ralrevel.androidapp.Models.BaseItem item : items) names.add(item.Name);
        return names;
    }

    @Test
    public void contextXmlSettingsLanguagesAndPages() throws Exception {
        // The launcher reads context.xml into AppConfig.instance, so these settings exist only
        // after splash has run.
        run.splash();
        AppSettings s = AppConfig.instance.settings;
        assertEquals("http://localhost:8080/media.json", s.jsonUrl);
        assertEquals("http://localhost:8080/channels", s.apiUrl);
        assertEquals("http://localhost:8080/images/launch.png", s.defaultImage);
        assertEquals("http://localhost:8080/images/icon.png", s.smallImage);
        assertEquals("image/png", s.imageMimeType);
        assertTrue(s.searchEnabled && s.connectEnabled);
        assertFalse(s.smpEnabled || s.loginRequired || s.loadMediaFromRemote || s.serverSearch || s.enablePagination);
        assertEquals("", s.localhostReplacement);
        // Both fields must be empty strings, not null: if either were null the concatenation would
        // give "nullnull" or "null" and the check would fail.
        assertEquals("", s.collectionId + s.sessionToken);

        // With no language chosen yet, the one marked as default is selected.
        assertEquals("en", AppConfig.instance.getSelectedLanguage().key);
        List<Account> pages = AppConfig.instance.getCulturesForSelectedLanguage();
        assertEquals(Arrays.asList("About", "Contact us"), Arrays.asList(pages.get(0).title, pages.get(1).title));
        assertFalse(pages.get(0).onBrowser);
        assertTrue(pages.get(1).onBrowser);
        // The failure message is the icon name itself, so a broken entry is named in the report.
        for (Account page : pages)
            assertTrue(page.icon, AppUtils.getStringResourceId(run.splash, page.icon) > 0);

        // Selecting a language swaps its display name and its page list, down to the asset each
        // page opens.
        AppConfig.instance.selectLanguage("fr");
        assertEquals("Français", AppConfig.instance.getSelectedLanguage().value);
        assertEquals("file:///android_asset/about_fr.html", AppConfig.instance.getCulturesForSelectedLanguage().get(0).contentUri);
        AppConfig.instance.selectLanguage("de");
        // A language key with no pages gives null, not an empty list.
        assertNull(AppConfig.instance.getCulturesForSelectedLanguage());

        // Buttons written without whitespace, and an empty one between them
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader("<Context><Lang Key=\"en\" IsDefault=\"true\"/><Buttons><Button><Culture Lang=\"en\" Title=\"A\"/>"
                + "</Button><Button/><Button><Culture Lang=\"en\" Title=\"B\"/></Button></Buttons></Context>"));
        // parseConfig is private, so reflection reaches it; it parses into the same singleton, and
        // the empty Button between the two titled ones yields no page, leaving B second.
        Method parseConfig = AppConfig.class.getDeclaredMethod("parseConfig", XmlPullParser.class);
        parseConfig.setAccessible(true);
        parseConfig.invoke(AppConfig.instance, parser);
        pages = AppConfig.instance.getCulturesForSelectedLanguage();
        assertEquals(Arrays.asList("A", "B"), Arrays.asList(pages.get(0).title, pages.get(1).title));
    }

    @Test
    public void mediafileJsonOrderImagesChannelFormsAndStrings() {
        // main goes through the launcher into MainActivity, which fills the static collections
        // from the media file.
        run.main();
        List<Group> collections = MainActivity.collections;
        // Collections come out in Id order.
        assertEquals(Arrays.asList(1, 2), Arrays.asList(collections.get(0).Id, collections.get(1).Id));
        Group movies = collections.get(1);
        assertEquals("fa_film", movies.Image);
        // Collection images are resource names, not URLs, and each must resolve to a string
        // resource; channel images, by contrast, are full URLs.
        assertTrue(AppUtils.getStringResourceId(run.splash, collections.get(0).Image) > 0);
        assertTrue(AppUtils.getStringResourceId(run.splash, movies.Image) > 0);
        assertEquals(Arrays.asList("Documentaries", "Classics"), names(movies.categories));
        Category docs = movies.categories.get(0);
        assertEquals(Arrays.asList("Space Stories", "Nature World"), names(docs.channels));
        assertEquals("http://localhost:8080/images/nature.png", docs.channels.get(1).Image);

        Category news = collections.get(0).categories.get(0);
        MediaChannel world = news.channels.get(1);
        assertEquals("http://localhost:8080/media/world-news.srt", world.SubtitleUrl);
        MediaChannel football = collections.get(0).categories.get(1).channels.get(0);
        assertEquals(10, football.AdvSecond);
        assertEquals("http://localhost:8080/media/advert.mp4", football.AdvUrl);
    }

    @Test
    public void remoteDataWithLocalhostReplacementAndSingleCategoryListsChannels() throws Exception {
        // The shapes vary on purpose. Title and Image are nested objects, and Channels is an
        // object keyed by arbitrary ids rather than an array. Order is the string "2" in one
        // channel and the number 1 in the other. AdvSecond is empty in one channel, and the other
        // has Post_Title in place of Name. An extra array and a category Order of "[]" must not
        // stop the parse.
        String json = "[{\"Id\":5,\"Title\":{\"rendered\":\"Only\"},\"Image\":{\"guid\":\"http://localhost/c.png\"},"
                + "\"Categories\":[{\"Id\":1,\"Name\":\"Cat\",\"Order\":\"[]\",\"Channels\":{"
                + "\"x\":{\"Name\":\"B\",\"Order\":\"2\",\"Url\":\"http://localhost/b.mp4\",\"AdvSecond\":\"\",\"Extra\":[1]},"
                + "\"y\":{\"Post_Title\":\"A\",\"Order\":1,\"AdvSecond\":15}}}]}]";
        // An unknown key holding a nested object is skipped; colours the style leaves out stay
        // null.
        String style = "[{\"toolbar_background\":\"#111111\",\"unknown\":{\"a\":1},\"button_background\":\"#222222\"}]";
        run.splash();
        AppSettings s = AppConfig.instance.settings;
        // These are set after the launcher has loaded the settings but before MainActivity opens,
        // so the data comes from the served URLs and not the bundled file.
        s.loadMediaFromRemote = true;
        s.jsonUrl = serve("/media.json", json);
        s.styleUrl = serve("/style.json", style);
        // Every URL whose host is localhost gets this host instead, image and channel URLs alike,
        // as the checks below show.
        s.localhostReplacement = "10.0.2.2";
        MainActivity main = run.open(MainActivity.class, run.afterSplash());

        assertEquals("#111111", StyleLoader.instance.style.toolbarColor);
        assertEquals("#222222", StyleLoader.instance.style.buttonColor);
        assertNull(StyleLoader.instance.style.navigationColor);

        Group only = MainActivity.collections.get(0);
        assertEquals("Only", only.Name);
        assertEquals("http://10.0.2.2/c.png", only.Image);
        List<MediaChannel> channels = only.categories.get(0).channels;
        // Sorted by Order, so A (1) comes before B ("2") even though B is listed first in the
        // object.
        assertEquals(Arrays.asList("A", "B"), names(channels));
        assertEquals("http://10.0.2.2/b.mp4", channels.get(1).Url);
        // The empty AdvSecond string parses to 0.
        assertEquals(Arrays.asList(15, 0), Arrays.asList(channels.get(0).AdvSecond, channels.get(1).AdvSecond));

        ListView list = main.findViewById(R.id.list);
        // With one collection holding one category, the main list shows that category's channels
        // directly through ChannelListAdapter.
        assertTrue(list.getAdapter() instanceof ChannelListAdapter);
        assertEquals(Arrays.asList("A", "B"), Arrays.asList(((MediaChannel) list.getAdapter().getItem(0)).Name,
                ((MediaChannel) list.getAdapter().getItem(1)).Name));
        // Clicking a channel's view starts ShowChannelActivity and passes the channel as the
        // serializable "media" extra.
        list.getAdapter().getView(0, null, list).performClick();
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ShowChannelActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("A", ((MediaChannel) opened.getSerializableExtra("media")).Name);
    }
}
