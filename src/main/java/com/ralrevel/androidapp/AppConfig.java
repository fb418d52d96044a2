/*
 * Loads app configuration from the bundled "context.xml" asset when the class is constructed,
 * producing one AppSettings object, a list of language entries and a list of per-button culture
 * maps. loadConfig reads the asset bytes and hands a pull parser to parseConfig. parseConfig walks
 * the parse events, and each Button tag starts an inner loop that consumes events up to that
 * button's end tag. Afterwards, selectLanguage chooses which language entry is enabled, and
 * getCulturesForSelectedLanguage takes from each button the Account stored under that language's
 * key. StyleLoader and ChannelRowAdapter reach the parsed settings through the static instance
 * field.
 */
package com.ralrevel.androidapp;

import android.app.Activity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.ralrevel.androidapp.Models.Account;
import com.ralrevel.androidapp.Models.AppSettings;
import com.ralrevel.androidapp.Models.ItemIndex;
import com.ralrevel.androidapp.Models.Setting;

public class AppConfig {
    /**
     * Shared holder that StyleLoader and ChannelRowAdapter read as AppConfig.instance. It starts
     * null and nothing in this class assigns it.
     */
    public static AppConfig instance = null;

    /**
     * Stays null until a Setting tag is parsed. If the document has several Setting tags, the last
     * one wins, because each creates a new AppSettings.
     */
    public AppSettings settings;
    Activity activity;

    /**
     * Holds one entry per Lang tag, in document order. The enabled flag marks the selected
     * language.
     */
    List<Setting> languages;

    /**
     * Holds one ItemIndex per Button tag, each mapping a culture's language key to its Account.
     */
    List<ItemIndex> buttons;

    public AppConfig(Activity activity) {
        this.activity = activity;

        // Parsing runs synchronously on the caller's thread. If the asset cannot be opened, the
        // exception is only printed and settings, languages and buttons all stay null.
        loadConfig();
    }

    private void loadConfig() {
        try {
            XmlPullParserFactory pullParserFactory;

            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();

            int size;
            InputStream in_s = activity.getAssets().open("context.xml");

            // The buffer is sized from available(), and a single read is used to fill it.
            size = in_s.available();
            byte[] buffer = new byte[size];
            in_s.read(buffer);
            in_s.close();

            // The bytes are decoded with the platform default charset and then re-encoded as UTF-8
            // for the parser.
            String xml = new String(buffer);

            Charset utf8Charset = Charset.forName("UTF-8");
            ByteArrayInputStream in_s2 = new ByteArrayInputStream(xml.getBytes(utf8Charset));

            // A null encoding lets the pull parser detect the input encoding itself.
            parser.setInput(in_s2, null);
            parseConfig(parser);


        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void parseConfig(XmlPullParser parser) throws IOException, XmlPullParserException {
        // A freshly set parser sits on START_DOCUMENT, so the first loop pass only advances it.
        int eventType = parser.getEventType();

        // Both lists are recreated at the start of a parse, so a parse replaces whatever they held
        // before.
        buttons = new ArrayList<>();
        languages = new ArrayList<>();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = null;
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();

                    // Tag names match without regard to case, but attribute names do not. A
                    // missing attribute yields null, and Boolean.parseBoolean(null) is false, so
                    // any absent flag such as EnableSearch reads as false.
                    if (name.equalsIgnoreCase("Setting")) {
                        settings = new AppSettings();

                        settings.defaultImage = parser.getAttributeValue("", "LaunchImage");
                        settings.rokuImage = parser.getAttributeValue("", "LaunchImageOnlyForHTTP");
                        settings.smallImage = parser.getAttributeValue("", "LaunchImageIcon");
                        settings.imageMimeType = parser.getAttributeValue("", "LaunchImageMimeType");
                        settings.jsonUrl = parser.getAttributeValue("", "MediaDataUrl");
                        settings.apiUrl = parser.getAttributeValue("", "MediaTopItemsDataUrl");
                        settings.loadMediaFromRemote = Boolean.parseBoolean(parser.getAttributeValue("", "LoadMediaFromRemote"));
                        settings.enablePagination = Boolean.parseBoolean(parser.getAttributeValue("", "EnablePagination"));
                        settings.searchEnabled = Boolean.parseBoolean(parser.getAttributeValue("", "EnableSearch"));
                        settings.serverSearch = Boolean.parseBoolean(parser.getAttributeValue("", "ServerSearch"));
                        settings.smpEnabled = Boolean.parseBoolean(parser.getAttributeValue("", "LoadSMP"));
                        settings.loginRequired = Boolean.parseBoolean(parser.getAttributeValue("", "SMPNeedLogin"));
                        settings.smpUrl = parser.getAttributeValue("", "SMPUrl");
                        settings.localhostReplacement = parser.getAttributeValue("", "LocalHostReplacement");
                        settings.styleUrl = parser.getAttributeValue("", "StyleUrl");
                        settings.connectEnabled = Boolean.parseBoolean(parser.getAttributeValue("", "EnableDeviceDiscovery"));
                        settings.smpRegisterUrl = parser.getAttributeValue("", "SMPRegisterUrl");
                        settings.smpPasswordRecoveryUrl = parser.getAttributeValue("", "SMPPasswordRecoveryUrl");
                        settings.youtubeSearchUrl = parser.getAttributeValue("", "YoutubeSearchUrl");

                    } else if (name.equalsIgnoreCase("Lang")) {
                        Setting setting = new Setting();
                        setting.key = parser.getAttributeValue("", "Key");
                        setting.value = parser.getAttributeValue("", "Title");
                        // IsDefault seeds the initial selection. If several languages set it,
                        // getSelectedLanguage returns the first of them.
                        setting.enabled = Boolean.parseBoolean(parser.getAttributeValue("", "IsDefault"));

                        languages.add(setting);
                    } else if (name.equalsIgnoreCase("Button")) {
                        ItemIndex index = new ItemIndex();
                        // Cultures are keyed by their Lang attribute. A second Culture with the
                        // same Lang in one button replaces the first.
                        index.items = new HashMap<>();

                        // The button is added before its children are read, so a Button with no
                        // Culture children still yields an empty ItemIndex.
                        buttons.add(index);

                        // Moves to the event right after the Button start tag: its first child,
                        // the text before it, or the end tag of an empty Button.
                        parser.next();

                        String tag = null;
                        boolean jumpOver = false;
                        int event2 = parser.getEventType();
                        // On text events getName returns null, but tag is only read in the two tag
                        // cases. Tags other than Culture, and end tags other than Button, are
                        // passed over.
                        while (!jumpOver && event2 != XmlPullParser.END_DOCUMENT) {
                            tag = parser.getName();
                            switch (event2) {
                                case XmlPullParser.START_TAG:
                                    if (tag.equalsIgnoreCase("Culture")) {
                                        Account account = new Account();
                                        account.lang = parser.getAttributeValue("", "Lang");
                                        account.title = parser.getAttributeValue("", "Title");
                                        account.contentUri = parser.getAttributeValue("", "ContentUri");
                                        account.icon = parser.getAttributeValue("", "Icon");
                                        account.onBrowser = Boolean.parseBoolean(parser.getAttributeValue("", "OnBrowser"));
                                        index.items.put(account.lang, account);
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    if (tag.equalsIgnoreCase("Button")) {
                                        // The loop stops while the parser still sits on the Button
                                        // end tag. The outer loop's parser.next() then moves past
                                        // it. An empty <Button/> reaches this end tag directly
                                        // after the next() call above.
                                        jumpOver = true;
                                    }
                                    break;
                            }
                            if (!jumpOver) {
                                event2 = parser.next();
                            }
                        }

                    }
                    break;
            }
            eventType = parser.next();
        }
    }

    public void selectLanguage(String key) {
        for (Setting setting :
                languages) {
            // Every entry is compared with the key, so exactly the matching entries become enabled
            // and all others are cleared. For example, with keys "en" and "fa",
            // selectLanguage("fa") leaves en false and fa true. An unknown key clears every entry.
            setting.enabled = (setting.key == null ? key == null : setting.key.equals(key));
        }
    }

    public Setting getSelectedLanguage() {
        for (Setting setting :
                languages) {
            // Returns the first enabled entry in document order, or null when none is enabled.
            if (setting.enabled)
                return setting;
        }
        return null;
    }

    public List<Setting> getLanguages() {
        // Returns the list itself, so changing an entry's enabled flag through it changes the
        // selection.
        return languages;
    }

    public List<Account> getCulturesForSelectedLanguage() {
        Setting currentLang = getSelectedLanguage();
        // Null means no language is selected, which differs from an empty list, meaning no button
        // has a culture for the selected language.
        if (currentLang == null)
            return null;

        List<Account> cultures = new ArrayList<>();

        for (ItemIndex index :
                buttons) {
            // Buttons without a culture for the selected key are skipped. The result follows
            // Button order and can be shorter than buttons.
            Account account = index.items.get(currentLang.key);
            if (account != null)
                cultures.add(account);
        }

        return cultures;

    }

    public AppSettings getSettings() {
        return settings;
    }
}
