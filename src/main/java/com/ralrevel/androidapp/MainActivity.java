/*
 * Drives the main screen: it loads a media catalog of groups, categories and channels from a
 * server collection query, a remote JSON file or a bundled asset, parses it with a streaming
 * reader, sorts it by Order and shows the chosen group in a list under a drawer menu. loadData
 * runs in the background and posts buildCollectionMenu and buildExitMenu to the UI thread; these
 * pick currentCollection and call refreshList. Categories that name a YouTube channel get their
 * videos fetched separately and appended later. A device picker connects to a TV through the cast
 * library, and the listener's callbacks keep the static connectedDevice, the connect icon and the
 * pairing dialogs in step, then show an app image on the TV.
 */
package com.ralrevel.androidapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.TVCastLib.core.MediaInfo;
import com.TVCastLib.device.ConnectableDevice;
import com.TVCastLib.device.ConnectableDeviceListener;
import com.TVCastLib.device.DevicePicker;
import com.TVCastLib.discovery.DiscoveryManager;
import com.TVCastLib.service.DeviceService;
import com.TVCastLib.service.capability.MediaControl;
import com.TVCastLib.service.capability.MediaPlayer;
import com.TVCastLib.service.command.ServiceCommandError;
import com.almahditv.tvcast.chromecast.R;
import com.google.android.material.navigation.NavigationView;
import com.ralrevel.androidapp.Models.AppSettings;
import com.ralrevel.androidapp.Models.Account;
import com.ralrevel.androidapp.Models.Category;
import com.ralrevel.androidapp.Models.Group;
import com.ralrevel.androidapp.Models.MediaChannel;
import com.ralrevel.androidapp.Models.Setting;
import com.ralrevel.androidapp.Models.Theme;
import com.ralrevel.androidapp.utils.AppUtils;
import com.ralrevel.androidapp.utils.MediaHelper;

import icons.IconBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Shared with other screens through the static getMediaPlayer. It is null until a device is
     * picked in the picker callback, and it is set back to null only in onDeviceLost or
     * handleConnectFailure.
     */
    public static ConnectableDevice connectedDevice;
    /**
     * Parsed catalog, replaced on each successful loadData. It is assigned off the UI thread, then
     * read on the UI thread by the menu builders and the click handlers.
     */
    public static List<Group> collections;
    /**
     * Created once under the drawer menu and cleared before each rebuild, so repeated loads don't
     * stack submenus.
     */
    SubMenu collectionsMenu;
    /**
     * Options menu captured in onCreateOptionsMenu; buildLanguageMenu adds to it, so it must not
     * run before that.
     */
    Menu menu;
    AlertDialog pickerDialog;
    MenuItem connectItem;
    /**
     * Drawer submenu that holds the single Exit item.
     */
    SubMenu mainMenu;
    AlertDialog pairingDialog;
    AlertDialog pinDialog;
    DevicePicker devicePicker;
    /**
     * Group whose categories the list shows; null until buildCollectionMenu first runs with a
     * non-empty catalog.
     */
    Group currentCollection;
    /** Set by the drawer's Exit item: onDestroy then ends the process. */
    private boolean exitChosen;
    MenuItem searchItem;
    MenuItem signItem;
    /**
     * Set in onCreate before loadData, because the posted menu builders read it.
     */
    NavigationView navigationView;
    SubMenu pagesMenu;
    /**
     * Set by buildLanguageMenu; uncheckLanguages iterates it, so language clicks assume it exists.
     */
    SubMenu languageMenu;
    private ListView listView;
    private ImageLoader imageLoader;



    /**
     * String.replace swaps every occurrence, so a url with localhost as its host gets the
     * configured host in its place with port and path kept. An empty replacement leaves every url
     * unchanged.
     */
    private String replaceLocalhost(String url) {
        AppSettings settings = AppConfig.instance.getSettings();
        if (!settings.localhostReplacement.isEmpty() && url.indexOf("localhost") != -1) {
            url = url.replace("localhost", settings.localhostReplacement);
        }
        return url;
    }

    /**
     * A catalog of one group holding one category is shown as a flat list of that category's
     * channels; any other shape shows one row per category of currentCollection. currentCollection
     * and its categories list must be non-null here.
     */
    private void refreshList() {
        BaseAdapter adapter;
        if (collections.size() == 1 && currentCollection.categories.size() == 1) {
            adapter = new ChannelListAdapter(MainActivity.this, currentCollection.categories.get(0).channels, imageLoader);
        } else {
            adapter = new ChannelRowAdapter(this, currentCollection.categories, imageLoader);
        }
        listView.setAdapter(adapter);
    }

    private void buildCollectionMenu() {
        // An empty catalog adds no drawer items and leaves currentCollection and the list as they
        // were.
        if(collections.size()  >= 1) {
        Menu menu = navigationView.getMenu();
        if (collectionsMenu == null) {
            collectionsMenu = menu.addSubMenu(getString(R.string.collections));
        }
        // Clearing before adding leaves exactly one item per group after each reload.
        collectionsMenu.clear();
            for (final Group group : collections) {
                final MenuItem item = collectionsMenu.add(group.Name);
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Finds the clicked group by comparing the item's title with each group's
                        // Name; the first match becomes current and the list is rebuilt.
                        String itemTitle = item.getTitle().toString();
                        for (Group g : collections) {
                            if (itemTitle == g.Name) {
                                currentCollection = g;
                                refreshList();
                                break;
                            }
                        }
                        // Returning false lets the click carry on to onNavigationItemSelected,
                        // which closes the drawer.
                        return false;
                    }
                });
                // A group's Image is looked up as a resource name; only a positive id gets an
                // icon, so an unknown name leaves the item plain.
                int imageId = AppUtils.getStringResourceId(this, group.Image);
                if (imageId > 0) {
                    IconBuilder builder = new IconBuilder(this, imageId);
                    item.setIcon(builder.build());
                }
            }
        }
        if(collections.size()  >= 1) {
            // After a reload the collection chosen earlier is taken again, by its Id, from the new
            // data; the first one when none was chosen or it is gone.
            Group chosen = currentCollection;
            currentCollection = collections.get(0);
            for (Group g : collections) if (chosen != null && g.Id == chosen.Id) currentCollection = g;
            refreshList();
        }
    }
    /**
     * Adds the SMP query parameters to a channel url only when SMP is enabled and credentials
     * load; otherwise the url is returned as given.
     */
    private String appendSmpParams(String url, int collectionId) {
        if (!AppConfig.instance.settings.smpEnabled) {
            return url;
        }
        String newUrl = url;
        // Makes sure exactly one separator precedes the new parameters: a url ending in ? or &
        // gets none, one that already has a query gets &, one with no query gets ?.
        if (newUrl.contains("?")) {
            if (!(newUrl.endsWith("?") || newUrl.endsWith("&"))) {
                newUrl = newUrl + "&";
            }
        } else {
            newUrl = newUrl + "?";
        }
        // Filled by loadCredentials; slot 0 is used as the username and slot 2 as the token.
        String[] credentials = new String[3];
        if (AppUtils.loadCredentials(this, credentials)) {
            // An empty username becomes -1 and an empty token NA, then every dot in the appended
            // part becomes DOTDOT; username a.b, collection 5 and token t give
            // SMPUsername=aDOTDOTb&SMPCollID=5&SMPToken=t. Dots in the base url are kept.
            return newUrl + ("SMPUsername=" + (credentials[0].isEmpty() ? "-1" : credentials[0]) + "&SMPCollID=" + collectionId + "&SMPToken=" + (credentials[2].isEmpty() ? "NA" : credentials[2])).replace(".", "DOTDOT");
        }
        // When credentials don't load, the original url comes back without the separator that was
        // prepared above.
        return url;
    }
    /**
     * Asks the server for the collection ids tied to the configured collectionId. The reply must
     * have errorCode 0 and a data array of ints. Any network or JSON error is printed, and the ids
     * gathered so far are returned, which may be none.
     */
    private List<Integer> fetchCollectionIds() {
        List<Integer> ids = new ArrayList<>();
        try {
            JSONObject json = AppUtils.httpGetJson(AppConfig.instance.settings.smpUrl + "wp-json/smp-blue/v1/collections/" + AppConfig.instance.settings.collectionId, null);
            if (json != null && json.getInt("errorCode") == 0) {
                JSONArray arr = json.getJSONArray("data");
                for (Integer i = 0; i < arr.length(); i++) {
                    ids.add(arr.getInt(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }
    /**
     * Called from onCreate, from every onResume and after a sign-out that keeps this screen, so
     * the catalog is read again each time.
     */
    private void loadData() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... unused) {
                try {
                    AppSettings settings = AppConfig.instance.getSettings();
                    String url = settings.jsonUrl;

                    InputStream in;
                    // SMP mode builds the media collection query from the fetched ids. Ids 4 and 9
                    // give include[]=4&include[]=9 after the ?, and no ids give an empty query.
                    if (AppConfig.instance.settings.smpEnabled) {
                        url = AppConfig.instance.settings.smpUrl + "wp-json/wp/v2/mediacollection?";
                        url += fetchCollectionIds().stream()
                                .map(i -> "include[]=" + i.toString())
                                .collect(Collectors.joining("&"));
                        in = new URL(url).openStream();
                    }
                    else if (settings.loadMediaFromRemote)
                        in = new URL(url).openStream();
                    else {
                        // The bundled asset is read into one buffer, decoded with the platform
                        // default charset, then re-encoded as UTF-8 for the reader below.
                        AssetManager am = getAssets();
                        InputStream is = am.open("mediafile.json");
                        int size = is.available();
                        byte[] buffer = new byte[size];
                        is.read(buffer);
                        is.close();
                        String json = new String(buffer);
                        in = new ByteArrayInputStream(json.getBytes(Charset.forName("UTF-8")));
                    }
                    JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
                    try {
                        // The static list is replaced before the UI runnable is posted, so the
                        // menu build sees the new data.
                        collections = parseCollections(reader);
                    } finally {
                        reader.close();
                    }
                    // Menus and the list adapter are touched only from the UI thread, hence the
                    // hand-off.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            buildCollectionMenu();
                            buildExitMenu();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Fetches the 30 newest videos of a channel through the configured search endpoint, ordered by
     * date, and appends each video to the category as a channel.
     */
    private void loadYoutubeChannel(final Category category, final String youtubeChannelId) {

        new AsyncTask<Void, Void, Void>() {
            // Stays empty on any HTTP failure; the JSON parse in onPostExecute then throws and is
            // only printed, so the category gains nothing.
            String result = "";
            @Override
            protected Void doInBackground(Void... unused) {
                String url = AppConfig.instance.settings.youtubeSearchUrl + "?key="+ getResources().getString(R.string.youtubeapi_key)+"&channelId=" + youtubeChannelId + "&part=snippet,id&order=date&maxResults=30";
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(url);
                    HttpResponse responses = client.execute(get);
                    StatusLine statusLine = responses.getStatusLine();
                    // A non-200 reply becomes an IOException carrying the reason phrase, which is
                    // caught and printed just below.
                    if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        responses.getEntity().writeTo(out);
                        result = out.toString();
                        out.close();
                    } else {
                        throw new IOException(statusLine.getReasonPhrase());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                try {
                    JSONObject chanelObject = new JSONObject(result);
                    JSONArray items = chanelObject.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        try {
                            JSONObject item = items.getJSONObject(i);

                            MediaChannel channel = new MediaChannel();
                            channel.MimeType = "Youtube";
                            // The video id, not a full address, is stored as Url; MimeType Youtube
                            // marks how it is to be played.
                            channel.Url = item.getJSONObject("id").getString("videoId");
                            channel.Name = item.getJSONObject("snippet").getString("title");
                            // Titles longer than 13 chars are cut to 13 and given a trailing ...,
                            // so a 20-char title becomes 16 chars.
                            if (!channel.Name.isEmpty() && channel.Name.length() > 13) {
                                channel.Name = channel.Name.substring(0, 13) + "...";
                            }
                            channel.Desc = stripUrls(item.getJSONObject("snippet").getString("description"));
                            channel.Image = item.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("high").getString("url");
                            // Ids follow the category's size at that moment: with 4 channels
                            // already present the new one gets 1200 + 4 + 100 = 1304.
                            channel.id = 1200 + category.channels.size() + 100;
                            category.channels.add(channel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Redraws the list so the appended videos appear.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshList();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Creates the submenu once with group 100, id 11212 and order 100, then clears it, so each
     * load leaves a single Exit item.
     */
    private void buildExitMenu() {
        Menu menu = navigationView.getMenu();
        if (mainMenu == null) {
            mainMenu = menu.addSubMenu(100, 11212, 100, getString(R.string.menu));
        }
        mainMenu.clear();

        MenuItem item = mainMenu.add(getString(R.string.exit_app));
        item.setIcon(new IconBuilder(this, R.string.fa_sign_out).build());
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Cancels the app notification, then marks exitChosen before finish so that
                // onDestroy ends the process.
                AppUtils.cancelNotification(getBaseContext());
                exitChosen = true;
                finish();
                return false;
            }
        });
    }

    /**
     * Clears every check so the click handler can then check only the chosen language.
     */
    private void uncheckLanguages() {
        for (int i = 0; i < languageMenu.size(); i++) {
            MenuItem item = languageMenu.getItem(i);
            item.setChecked(false);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        item.getItemId();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Requires connectedDevice to be non-null; the player's current url is cleared so a later play
     * does not assume media is still on the TV.
     */
    private void disconnectDevice() {
        connectedDevice.disconnect();
        RemotePlayerActivity.currentUrl = "";
    }

    /**
     * With a device held, disconnects it if still connected and resets the icon. The reference is
     * cleared only by the listener callbacks, so until one fires the picker is not shown again.
     */
    public void toggleConnection() {
        // Skipped while finishing so no dialog or icon change hits a closing screen.
        if (isFinishing()) return;

        if (connectedDevice != null) {
            if (connectedDevice.isConnected()) {
                disconnectDevice();
            }
            connectItem.setIcon(R.drawable.connect);
        } else {
            // show the picker
            pickerDialog.show();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Lists the pages of the selected language under group 2, id 12324 and order 10, and is
     * rebuilt whenever the language changes.
     */
    private void buildPagesMenu() {

        Menu menu = navigationView.getMenu();
        int groupId = 2;
        if (pagesMenu == null) {
            pagesMenu = menu.addSubMenu(groupId, 12324, 10, getString(R.string.pages));
        }
        pagesMenu.clear();
        for (final Account page : AppConfig.instance.getCulturesForSelectedLanguage()) {
            MenuItem item = pagesMenu.add(page.title);
            // As with groups, only a positive resource id gives the item an icon.
            int imageId = AppUtils.getStringResourceId(this, page.icon);
            if (imageId > 0) {
                IconBuilder builder = new IconBuilder(this, imageId);
                item.setIcon(builder.build());
            }
            final MainActivity owner = this;
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent i;
                    // onBrowser pages open contentUri as an external URI. Others open StaticPageActivity
                    // with the Account under "STATICPAGE", so Account must be a type putExtra
                    // accepts.
                    if (page.onBrowser) {
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(page.contentUri));
                        startActivity(i);
                    }
                    else {
                        i = new Intent(owner, StaticPageActivity.class);
                        i.putExtra("STATICPAGE", page);
                        owner.startActivity(i);
                    }
                    // Returning true consumes the click, so the drawer stays as it is while the
                    // page opens.
                    return true;
                }
            });
        }
    }
    /**
     * Adds a new Language submenu to the options menu on each call, so it is called only from
     * onCreateOptionsMenu. Each item's check mirrors setting.enabled, and a click selects that
     * language and rebuilds the pages.
     */
    private void buildLanguageMenu() {
        languageMenu = menu.addSubMenu("Language");
        for (final Setting setting : AppConfig.instance.getLanguages()) {
            MenuItem langItem = languageMenu.add(setting.value);
            langItem.setCheckable(true);
            langItem.setChecked(setting.enabled);
            langItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    uncheckLanguages();
                    AppConfig.instance.selectLanguage(setting.key);
                    item.setChecked(true);
                    buildPagesMenu();
                    return false;
                }
            });
        }
        // Pages are built once here for the language selected at start, before any click.
        buildPagesMenu();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only otherwise takes the default action.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // In SMP mode, with login required and no collection id, goes straight to login in a fresh
        // task. The early return skips all the setup below.
        if (AppConfig.instance.settings.smpEnabled && (AppConfig.instance.settings.loginRequired && AppConfig.instance.settings.collectionId.isEmpty())) {
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The list and image loader must exist before loadData, whose posted refresh uses them.
        listView = (ListView) findViewById(R.id.list);
        imageLoader = new ImageLoader(getApplicationContext());
        loadData();

        // Discovery gets the cast app id, default device types and pairing on, then starts;
        // setupDialogs follows so the picker exists before the user can tap connect.
        DiscoveryManager.getInstance().setChromecastAppId(getResources().getString(R.string.chromecast_app_id));
        DiscoveryManager.getInstance().registerDefaultDeviceTypes();
        DiscoveryManager.getInstance().setPairingLevel(DiscoveryManager.PairingLevel.ON);
        DiscoveryManager.getInstance().start();

        setupDialogs();

        applyTheme();
    }

    /**
     * Colors go through Color.parseColor, which throws on a malformed value; an absent or empty
     * color keeps the layout's own.
     */
    private void applyTheme() {
        Theme theme = StyleLoader.instance.style;

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if(theme.navigationColor != null && !theme.navigationColor.isEmpty())
            navigationView.setBackgroundColor(Color.parseColor(theme.navigationColor));

        if(theme.navigationHeaderColor != null && !theme.navigationHeaderColor.isEmpty()) {
            View header = navigationView.getHeaderView(0);
            header.setBackgroundColor(Color.parseColor(theme.navigationHeaderColor));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // connectItem is used later by the picker and the device callbacks to swap icons, so those
        // rely on this menu having been created.
        connectItem = menu.findItem(R.id.action_connect);
        searchItem = menu.findItem(R.id.action_search);
        if(!AppConfig.instance.settings.searchEnabled){
            searchItem.setVisible(false);
        }
        searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                onSearchRequested();
                return true;
            }
        });

        // The sign item gets id 1212, which onOptionsItemSelected handles. Its title follows
        // whether a collection id is set, and onResume refreshes it.
        if(AppConfig.instance.settings.smpEnabled) {
            signItem = this.menu.add(1, 1212, 101, getString(AppConfig.instance.settings.collectionId.isEmpty() ? R.string.action_sign_in : R.string.action_sign_out));
        }

        buildLanguageMenu();

        if(!AppConfig.instance.settings.connectEnabled){
            connectItem.setVisible(false);
        }

        return true;
    }

    /**
     * Builds the picker, pairing and PIN dialogs once. The listener callbacks show and dismiss
     * them by reference, so they must exist before any connection starts.
     */
    private void setupDialogs() {
        devicePicker = new DevicePicker(this);
        pickerDialog = devicePicker.getPickerDialog(getString(R.string.devicelist), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the chosen device, registers the listener before connect so no callback
                // is missed, clears the pairing type and connects. The icon is switched to
                // disconnect before the result arrives.
                connectedDevice = (ConnectableDevice) parent.getItemAtPosition(position);
                connectedDevice.addListener(deviceListener);
                connectedDevice.setPairingType(null);
                connectedDevice.connect();

                devicePicker.pickDevice(connectedDevice);

                connectItem.setIcon(R.drawable.disconnect);
            }
        });

        // Okay only closes the dialog. Cancel cancels the picker and calls toggleConnection, which
        // disconnects because connectedDevice is already set.
        pairingDialog = new AlertDialog.Builder(this)
                .setTitle("Pairing with TV")
                .setMessage("Please confirm the connection on your TV")
                .setPositiveButton("Okay", null)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        devicePicker.cancelPicker();
                        toggleConnection();
                    }
                })
                .create();

        // One text field serves every showing of the PIN dialog, so text typed earlier stays in
        // it.
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        pinDialog = new AlertDialog.Builder(this)
                .setTitle("Enter Pairing Code on TV")
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The trimmed code is sent only while a device is still held, then the
                        // keyboard is hidden.
                        if (connectedDevice != null) {
                            String value = input.getText().toString().trim();
                            connectedDevice.sendPairingKey(value);


                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        devicePicker.cancelPicker();
                        toggleConnection();

                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                })
                .create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing the picker keeps its window from outliving the activity.
        if (pickerDialog != null)
            pickerDialog.dismiss();

        // Disconnects the shared device on every destroy, including a rotation, which also clears
        // the player's current url.
        if (connectedDevice != null) disconnectDevice();
        finish();
        // When the user chose Exit, ends the process after cleanup, dropping static state such as
        // connectedDevice and collections. A rotation or the login redirect only ends this screen.
        if (exitChosen)
            System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Handle the back button
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Back was pressed
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                this.moveTaskToBack(true);
            }
            // Handled it
            return true;
        }
        // other keys handled by Android
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_connect:
                toggleConnection();
                return true;
            // The sign item clears the saved credentials, the notification and collectionId
            // whether it read sign in or sign out.
            case 1212: {
                AppUtils.saveCredentials(getBaseContext(), "", "", "");
                AppUtils.cancelNotification(getBaseContext());
                AppConfig.instance.settings.collectionId = "";

                // Goes to login when login is required or the item read sign in. Only a sign-out
                // without required login stays here and reloads the catalog, now without a
                // collection id.
                if(AppConfig.instance.settings.loginRequired || !item.getTitle().equals(getString(R.string.action_sign_out)) ) {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                else {
                    loadData();
                }


                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume; together with the call in onCreate, a fresh start runs two
        // loads.
        loadData();
        if(signItem != null)
            signItem.setTitle(getString(AppConfig.instance.settings.collectionId.isEmpty() ? R.string.action_sign_in : R.string.action_sign_out));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Streams the root array of groups. Field names match case-insensitively and unknown fields
     * are skipped, so both the plain form (Name, Image as a string) and the server form
     * (Title.rendered, Image.guid, Post_Title) parse into the same models.
     */
    private List<Group> parseCollections(JsonReader reader) throws IOException {
        List<Group> collections = new ArrayList<>();
        // A single counter across all groups, so parsed channels get ids 0, 1, 2 in document
        // order, before any sorting.
        int channelId = 0;

        // Parses the root array.
        reader.beginArray();
        while (reader.hasNext()) {
            Group collection = new Group();

            // Parses a collection.
            reader.beginObject();
            while (reader.hasNext()) {
                String collectionField = reader.nextName();
                if (collectionField.equalsIgnoreCase("Id")) {
                    collection.Id = reader.nextInt();
                } else if (collectionField.equalsIgnoreCase("Name")) {
                    collection.Name = reader.nextString();
                } else if (collectionField.equalsIgnoreCase("Title")) {
                    // Title is an object whose rendered string is used as the group name.
                    collection.Name = readStringField(reader, "rendered");
                } else if (collectionField.equalsIgnoreCase("Order")) {
                    collection.Order = reader.nextInt();
                } else if (collectionField.equalsIgnoreCase("Image")) {
                    // Image is either a plain string or an object whose guid holds the address.
                    String image = (reader.peek() == JsonToken.STRING) ? reader.nextString() : readStringField(reader, "guid");
                    collection.Image = replaceLocalhost(image);
                } else if (collectionField.equalsIgnoreCase("Categories") && reader.peek() != JsonToken.NULL) {
                    collection.categories = new ArrayList<>();

                    // Parses a categories array.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        Category category = new Category();
                        // Back-reference from each category to its group.
                        category.group = collection;

                        // Parses a category.
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String categoryField = reader.nextName();

                            if (categoryField.equalsIgnoreCase("Name") || categoryField.equalsIgnoreCase("Post_Title")) {
                                category.Name = reader.nextString();
                            } else if (categoryField.equalsIgnoreCase("Id")) {
                                category.Id = reader.nextInt();
                            } else if (categoryField.equalsIgnoreCase("Order") && reader.peek() != JsonToken.BEGIN_ARRAY) {
                                String order = reader.nextString();
                                if (!order.equals("[]") && !order.isEmpty()) category.Order = Integer.parseInt(order);
                            } else if (categoryField.equalsIgnoreCase("YoutubeChannel")) {
                                // The video fetch starts during parsing with this category object,
                                // and its videos are appended after the parse has finished.
                                final String youtubeChannelId = reader.nextString();
                                if (!youtubeChannelId.isEmpty()) {
                                    loadYoutubeChannel(category, youtubeChannelId);
                                }
                            } else if (categoryField.equalsIgnoreCase("Channels") && reader.peek() != JsonToken.NULL) {

                                category.channels = new ArrayList<>();

                                // Channels may be an array or an object whose keys are ignored,
                                // such as {"a":{...},"b":{...}}; both forms yield the same list.
                                boolean isObject = reader.peek() != JsonToken.BEGIN_ARRAY;
                                if (isObject) {
                                    reader.beginObject();
                                } else {
                                    // Parses a channel array.
                                    reader.beginArray();
                                }
                                while (reader.hasNext()) {
                                    MediaChannel channel = new MediaChannel();

                                    if (isObject) reader.nextName(); // skip the channel's key

                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        String name = reader.nextName();
                                        if (name.equalsIgnoreCase("Name")) {
                                            channel.Name = reader.nextString();
                                        } else if (name.equalsIgnoreCase("Post_Title")) {
                                            channel.Name = reader.nextString();
                                        } else if (name.equalsIgnoreCase("Id")) {
                                            channel.Id = reader.nextInt();
                                        } else if (name.equalsIgnoreCase("Order") && reader.peek() != JsonToken.BEGIN_ARRAY) {
                                            String order = reader.nextString();
                                            if (!order.equals("[]") && !order.isEmpty()) channel.Order = Integer.parseInt(order);
                                        } else if (name.equalsIgnoreCase("Image")) {
                                            String image = (reader.peek() == JsonToken.STRING) ? reader.nextString() : readStringField(reader, "guid");
                                            channel.Image = replaceLocalhost(image);
                                        } else if (name.equalsIgnoreCase("Url")) {
                                            String url = reader.nextString();
                                            url = replaceLocalhost(url);
                                            // Localhost is replaced before the SMP parameters are
                                            // added. collection.Id is read as parsed so far, so an
                                            // Id field that comes after Categories in the JSON is
                                            // not seen here.
                                            channel.Url = appendSmpParams(url, collection.Id);
                                        } else if (name.equalsIgnoreCase("Desc")) {
                                            channel.Desc = reader.nextString();
                                        } else if (name.equalsIgnoreCase("MimeType")) {
                                            channel.MimeType = reader.nextString();
                                        } else if (name.equalsIgnoreCase("SubtitleUrl")) {
                                            String subtitleUrl = reader.nextString();
                                            channel.SubtitleUrl = replaceLocalhost(subtitleUrl);
                                        } else if (name.equalsIgnoreCase("AdvUrl")) {
                                            channel.AdvUrl = reader.nextString();
                                        } else if (name.equalsIgnoreCase("AdvMimeType")) {
                                            channel.AdvMimeType = reader.nextString();
                                        } else if (name.equalsIgnoreCase("AdvSecond") && reader.peek() != JsonToken.BEGIN_ARRAY) {
                                            // Same rule as Order: an array is skipped, and "[]" or
                                            // an empty string leave AdvSecond unset.
                                            String advSec = reader.nextString();
                                            if (!advSec.isEmpty() && !advSec.equals("[]")) channel.AdvSecond = Integer.parseInt(advSec);
                                        } else {
                                            reader.skipValue();
                                        }
                                    }
                                    reader.endObject();

                                    channel.id = channelId++;
                                    category.channels.add(channel);
                                }
                                // Closes whichever container was opened above, matching isObject.
                                if (!isObject) {
                                    reader.endArray();
                                } else {
                                    reader.endObject();
                                }
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        collection.categories.add(category);
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            collections.add(collection);
        }
        reader.endArray();

        // Ascending by Order; List.sort is stable, so equal orders keep their document order.
        collections.sort((l, r) -> {
            return l.Order - r.Order;
        });

        // Every group and category reached here needs non-null categories and channels lists for
        // these sorts.
        for (Group c : collections) {
            c.categories.sort((l, r) -> {
                return l.Order - r.Order;
            });

            for (Category cc : c.categories) {
                cc.channels.sort((l, r) -> {
                    return l.Order - r.Order;
                });
            }
        }

        return collections;
    }

    /**
     * Consumes the whole object, so the reader ends after its closing brace. It returns the last
     * matching field's string, or null when the field is absent.
     */
    private String readStringField(JsonReader reader, String fieldName) throws IOException {
        String result = null;
        reader.beginObject();
        while (reader.hasNext()) {
            if (reader.nextName().equalsIgnoreCase(fieldName)) {
                result = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return result;
    }

    /**
     * Removes each URL-like substring and trims the result; a null input is returned as is.
     */
    private String stripUrls(String input) {
        if (input != null && input != "") {
            Matcher matcher = Pattern.compile("((https?|ftp|gopher|telnet|file|Unsure|http):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)", Pattern.CASE_INSENSITIVE).matcher(input);
            while (matcher.find()) {
                // replace drops every copy of that match, so a link that appears twice disappears
                // in one pass.
                input = input.replace(matcher.group(), "").trim();
            }
        }
        return input;
    }

    /**
     * Requires connectedDevice to be non-null and returns null when the device lacks the
     * MediaPlayer capability.
     */
    public static MediaPlayer getMediaPlayer() {
        return connectedDevice.getCapability(MediaPlayer.class);
    }

    private ConnectableDeviceListener deviceListener = new ConnectableDeviceListener() {
        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
            Log.d("2ndScreenAPP", "Connected to " + connectedDevice.getIpAddress());

            // FIRST_SCREEN asks the user to confirm on the TV; PIN_CODE and MIXED ask for a code.
            // Any other type shows nothing.
            switch (pairingType) {
                case FIRST_SCREEN:
                    Log.d("2ndScreenAPP", "First Screen");
                    pairingDialog.show();
                    break;
                case PIN_CODE:
                case MIXED:
                    Log.d("2ndScreenAPP", "Pin Code");
                    pinDialog.show();
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
            Log.d("2ndScreenAPP", "onConnectFailed");
            handleConnectFailure(connectedDevice);
            connectItem.setIcon(R.drawable.connect);
            RemotePlayerActivity.currentUrl = "";
        }

        @Override
        public void onDeviceReady(ConnectableDevice device) {
            Log.d("2ndScreenAPP", "onPairingSuccess");

            if (pairingDialog.isShowing()) {
                pairingDialog.dismiss();
            }

            if (pinDialog.isShowing()) {
                pinDialog.dismiss();
            }

            onPairingRegistered(connectedDevice);
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            Log.d("2ndScreenAPP", "Device Disconnected");

            onDeviceLost(connectedDevice);
            connectItem.setIcon(R.drawable.connect);
            RemotePlayerActivity.currentUrl = "";
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
        }
    };

    void onPairingRegistered(ConnectableDevice device) {
        Log.d("2ndScreenAPP", "successful register");

        showAppIconOnTv();
    }


    /**
     * Closes the dialogs, then pauses and stops any media before dropping the listener and the
     * shared reference. The final showAppIconOnTv then returns at once because the device is gone.
     */
    void onDeviceLost(final ConnectableDevice device) {

        if (pairingDialog.isShowing()) {
            pairingDialog.dismiss();
        }

        if (pinDialog.isShowing()) {
            pinDialog.dismiss();
        }

        MediaControl control = connectedDevice.getCapability(MediaControl.class);
        if (control != null) {
            control.pause(null);
            control.stop(null);
        }

        connectedDevice.removeListener(deviceListener);
        connectedDevice = null;

        showAppIconOnTv();
    }

    /**
     * Detaches and disconnects the held device and sets it to null, so the next connect tap opens
     * the picker again.
     */
    void handleConnectFailure(ConnectableDevice device) {
        if (device != null) {
            Log.d("2ndScreenAPP", "Failed to connect to " + device.getIpAddress());
        }

        if (connectedDevice != null) {
            connectedDevice.removeListener(deviceListener);
            disconnectDevice();
            connectedDevice = null;
        }
        showAppIconOnTv();
    }

    /**
     * Does nothing unless a device is held that offers MediaPlayer, which is why the disconnect
     * paths can call it freely.
     */
    private void showAppIconOnTv() {
        if (connectedDevice == null || getMediaPlayer() == null)
            return;

        AppSettings settings = AppConfig.instance.settings;
        String iconUrl = settings.defaultImage;
        String rokuIconUrl = settings.rokuImage;

        // rokuImage replaces the default image only when it is set and the first service's
        // toString contains the literal checked below; with no services the default stays.
        if (rokuIconUrl != null && rokuIconUrl != "" && connectedDevice.getServices().size() > 0) {
            if (connectedDevice.getServices().iterator().next().toString().contains("Roku")) {
                iconUrl = settings.rokuImage;
            }
        }

        MediaInfo mediaInfo = MediaHelper.buildMediaInfo(
                getString(R.string.app_name),
                "",
                "",
                iconUrl,
                settings.imageMimeType,
                settings.smallImage,
                settings.smallImage);

        // A failure to show the image is only logged; success needs no action.
        getMediaPlayer().displayImage(mediaInfo, new MediaPlayer.LaunchListener() {
            @Override
            public void onError(ServiceCommandError error) {
                Log.e("Error", "Error displaying Image", error);
            }

            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
            }
        });
    }
}
