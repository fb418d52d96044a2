/*
 * Fills a Theme with color strings read from a JSON style document, using a background AsyncTask
 * that the constructor starts. The source depends on AppConfig.instance's settings: a remote path
 * under smpUrl when smpEnabled is set, otherwise styleUrl when loadMediaFromRemote is set,
 * otherwise the bundled "style.json" asset. Because loading is asynchronous, the style fields keep
 * the values new Theme() gives them until the task has assigned them. AppConfig.instance must be
 * set before this class is constructed.
 */
package com.ralrevel.androidapp;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;

import com.ralrevel.androidapp.Models.AppSettings;
import com.ralrevel.androidapp.Models.Theme;

public class StyleLoader {
    public static StyleLoader instance = null;
    /**
     * This Theme object is created before the task runs, and the task writes into it, so any code
     * holding this reference sees the loaded values once they arrive.
     */
    public Theme style;
    Activity activity;
    public StyleLoader(Activity activity){
        this.style = new Theme();
        this.activity = activity;
        loadStyle();
    }

    private void loadStyle(){
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try{
                    // If AppConfig.instance is null, the resulting exception is caught below and
                    // only printed, and the style stays unfilled.
                    AppSettings settings = AppConfig.instance.getSettings();

                    InputStream in_s = null;

                    if(AppConfig.instance.settings.smpEnabled){
                        // The path is appended directly, so smpUrl must end with a slash. For
                        // example, "x/" becomes "x/wp-json/wp/v2/androidappstyle".
                        URL url = new URL(AppConfig.instance.settings.smpUrl + "wp-json/wp/v2/androidappstyle");
                        in_s =  url.openStream();
                    }
                    else if(settings.loadMediaFromRemote) {
                        URL url = new URL(settings.styleUrl);
                        in_s =  url.openStream();
                    } else {

                        int size;
                        in_s = activity.getAssets().open("style.json");

                        size = in_s.available();
                        byte[] buffer = new byte[size];
                        in_s.read(buffer);
                        in_s.close();

                        // Decodes with the platform default charset and re-encodes as UTF-8, which
                        // the reader below expects.
                        String json = new String(buffer);

                        Charset utf8Charset = Charset.forName("UTF-8");
                        in_s = new ByteArrayInputStream(json.getBytes(utf8Charset));
                    }



                    JsonReader reader = new JsonReader(new InputStreamReader(in_s, "UTF-8"));

                    try {
                        // Accepts either a bare object or an array wrapping one. Only the first
                        // object is read, and any later array elements are not.
                        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                            reader.beginArray();
                        }

                        reader.beginObject();

                        while (reader.hasNext()) {

                            // Keys match without regard to case. skipValue consumes unknown values
                            // of any kind, including nested objects and arrays.
                            String name = reader.nextName();

                            if (name.equalsIgnoreCase("toolbar_background")) {
                                style.toolbarColor = reader.nextString();
                            } else if (name.equalsIgnoreCase("navigation_background")) {
                                style.navigationColor = reader.nextString();
                            }else if (name.equalsIgnoreCase("navigation_headerBackground")) {
                                style.navigationHeaderColor = reader.nextString();
                            }else if (name.equalsIgnoreCase("icon_color")) {
                                style.accentColor = reader.nextString();
                            }else if (name.equalsIgnoreCase("button_background")) {
                                style.buttonColor = reader.nextString();
                            }else
                                reader.skipValue();
                        }

                        reader.endObject();
                        if (reader.peek() == JsonToken.END_ARRAY) {
                            reader.endArray();
                        }

                    } finally {
                        // Closing the reader also closes the underlying stream, whichever source
                        // it came from.
                        reader.close();
                    }

                } catch (Exception e) {
                    // Any failure, whether network, asset or parse, is only printed, and fields
                    // assigned before the failure keep their new values.
                    e.printStackTrace();
                }

                return null;
            }
        };
        // execute returns at once, so the constructor finishes before style is filled.
        task.execute();
    }
}
