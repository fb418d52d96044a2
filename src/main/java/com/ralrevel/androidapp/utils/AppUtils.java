/*
 * Static helpers for stream copying, a remembered login kept in the private SMPTVCAST preferences
 * with a 30-day expiry, JSON over HTTP GET and POST, one status notification, string truncation
 * and asynchronous channel loading. saveCredentials and loadCredentials share the same keys and
 * date pattern, so each reads what the other writes. showNotification and cancelNotification share
 * notification id 0. loadChannels starts a ChannelLoadTask, which fetches an XML list from the
 * configured API URL on a background thread, appends unseen channels to the caller's list and
 * hands only the new ones to a ChannelListener on the UI thread.
 */
package com.ralrevel.androidapp.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.almahditv.tvcast.chromecast.R;
import com.ralrevel.androidapp.AppConfig;
import com.ralrevel.androidapp.MainActivity;
import com.ralrevel.androidapp.Models.MediaChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppUtils {
    /**
     * Copies until read returns -1 and writes only the c bytes each read returned; for example,
     * 2500 bytes in full reads go out as 1024, 1024 and 452. Neither stream is flushed or closed
     * here, and any failure is rethrown unchecked as a RuntimeException.
     */
    public static void copyStream(InputStream input, OutputStream output){
        byte[] buffer = new byte[1024];
        int c;
        try{
            while(true){
                c = input.read(buffer, 0, 1024);
                if (c == -1) break;
                output.write(buffer, 0, c);
            }
        }catch(Exception exc){
            throw new RuntimeException(exc);
        }
    }

    /**
     * Only if the stored expiry is now or later, it puts the username in credentials[0], the
     * password in credentials[1] and the token in credentials[2] when the array is longer, then
     * returns true. The array needs at least two slots. With no saved expiry the empty default
     * fails to parse, the ParseException is swallowed, and the method returns false with the array
     * untouched.
     */
    public static Boolean loadCredentials(Context context, String[] credentials){
        Boolean result = false;

        SharedPreferences sharedPref = context.getSharedPreferences("SMPTVCAST",  Context.MODE_PRIVATE);
        String username = sharedPref.getString("Username", "");
        String password = sharedPref.getString("Password", "");
        String token = sharedPref.getString("Token", "");
        String expiredDate = sharedPref.getString("ExpiredDate", "");

        // Uses the same pattern as saveCredentials. The quoted Z is a literal character, so the
        // text is read in the device's default time zone, just as it was written.
        DateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        Date expired;
        try {
            expired = df.parse(expiredDate);
            Date now = Calendar.getInstance().getTime();
            // compareTo >= 0 also accepts an expiry equal to the current instant.
            if(expired.compareTo(now)>=0) {
                credentials[0] = username;
                credentials[1] = password;
                if(credentials.length>2) credentials[2] = token;
                result = true;
            }
        } catch (java.text.ParseException e) {
            //nothing
        }
        return result;
    }

    /**
     * Stores the three values with an expiry 30 calendar days from now, so loadCredentials accepts
     * them until then; each call starts the 30 days again.
     */
    public static void saveCredentials(Context context, String username, String password, String token){
        SharedPreferences sharedPref = context.getSharedPreferences("SMPTVCAST",  Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putString("Username", username);
        ed.putString("Password", password);
        ed.putString("Token", token);

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 30);
        Date expired = cal.getTime();

        String expireStr = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
                .format(expired);

        ed.putString("ExpiredDate", expireStr);
        // commit writes to disk synchronously on the calling thread before it returns.
        ed.commit();
    }

    /**
     * Removes notification id 0, the id every showNotification call posts under, which clears the
     * current status notification.
     */
    public static void cancelNotification(Context context){
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(0);
    }

    /**
     * Looks up a string resource by name in the app's own package. Returns 0 when no such resource
     * exists or the lookup throws, so callers must check for 0 before using the id.
     */
    public static int getStringResourceId(Activity activity, String name){
        int result = 0;
        try{
            String packageName = activity.getPackageName();
            result = activity.getResources().getIdentifier(name, "string", packageName);
        }catch (Exception ex){

        }
        return result;
    }


    /**
     * Adds each params entry as a query parameter through Uri.Builder, which encodes keys and
     * values; null params add none. Sends a GET with JSON headers and a 10-second connection
     * timeout, and returns the body parsed as a JSONObject. The status code is not checked, so any
     * body that parses is returned. A network error, or a body that is not a JSON object, gives
     * null.
     */
    public static JSONObject httpGetJson(String url, Map<String, String> params){
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
        HttpResponse response;
        JSONObject json=new JSONObject();

        try {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            if(params!=null){
                for (Map.Entry<String,String> entry : params.entrySet()) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            Uri uri = builder.build();
            HttpGet getRequest = new HttpGet(uri.toString());
            getRequest.setHeader("Accept", "application/json");
            getRequest.setHeader("Content-type", "application/json");

            response = client.execute(getRequest);

            if(response!=null){
                String jsonString = EntityUtils.toString(response.getEntity());
                json = new JSONObject(jsonString);
                return json;
            }

        }catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early returns, and releases the client's
            // connections.
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Sends params as one flat JSON object of string values in UTF-8, for example {"user":"a"} for
     * a single entry, and returns the response parsed as a JSONObject, or null on any failure.
     * Null params throw inside the try, so they also give null.
     */
    public static JSONObject httpPostJson(String url, Map<String, String> params){
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
        HttpResponse response;
        JSONObject holder = new JSONObject();

        try {
            HttpPost request = new HttpPost(url);
            JSONObject json = new JSONObject();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(params.size());

            for (Map.Entry<String,String> entry : params.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }

            request.setEntity(new StringEntity(json.toString(), "UTF-8"));
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");

            response = client.execute(request);
            if(response!=null){
                String jsonString = EntityUtils.toString(response.getEntity());
                holder = new JSONObject(jsonString);
                return holder;
            }

        }catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Posts status as the text of notification id 0, which replaces any earlier one; tapping it
     * opens MainActivity.
     */
    public static void showNotification(Context context, String status){
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent resultIntent = new Intent(context, MainActivity.class);

        // Used only as the PendingIntent request code. The millisecond clock cast to int differs
        // between calls, so each call gets its own PendingIntent instead of updating a shared one.
        int NOTIFICATION_ID = (int) System.currentTimeMillis();

        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                NOTIFICATION_ID,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        Notification notification = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(status)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true).build();
        // Plain assignment replaces every flag the builder set, which leaves the notification
        // ongoing and not clearable by the user; cancelNotification removes it.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

        mNotificationManager.notify(0, notification);
    }

    /**
     * Returns at most maxLength characters: truncate("abcdef", 4) gives "abcd". Shorter strings
     * and null come back unchanged. A negative maxLength with a non-null value makes substring
     * throw.
     */
    public static String truncate(String value, int maxLength){

        if(value!=null&&value.length()>maxLength) {
            return value.substring(0, maxLength);
        }
        return value;
    }

    /**
     * Matches on the server Id, not the local id. It is a linear scan, so loading m channels into
     * a list of n costs roughly n times m comparisons.
     */
    static boolean containsChannel(List<MediaChannel> channels, int id){
        for(MediaChannel channel:channels){
            if(channel.Id==id) return true;
        }
        return false;
    }

    /**
     * Returns at once, while the load runs on an AsyncTask. channels is appended to from the
     * background thread, so the caller should not touch it until the listener fires. The listener
     * gets a fresh list that holds only the channels this call added.
     */
    public static void loadChannels(List<MediaChannel> channels, Activity activity, int index, int catId, int collId, String text, ChannelListener listener) throws XmlPullParserException, IOException {

        List<MediaChannel> newChannels = new ArrayList<>();

        new ChannelLoadTask(index, catId, collId, text, channels, newChannels, activity, listener).execute();
    }

    /**
     * Static nested class, so it holds no hidden outer reference; it does keep activity and both
     * lists until the result has been dispatched.
     */
    final static class ChannelLoadTask extends AsyncTask<Void, Void, Void> {

        ChannelLoadTask(int index, int catId, int collId, String text, List channels, List newChannels, Activity activity, ChannelListener listener){
            this.index = index;
            this.catId = catId;
            this.collId = collId;
            this.text = text;
            this.channels = channels;
            this.resultList = newChannels;
            this.activity = activity;
            this.listener = listener;
            
        }

        final int index;
        final int catId;
        final int collId;
        final String text;
        final List channels;
        final List resultList;
        final Activity activity;
        final ChannelListener listener;

        @Override
        protected Void doInBackground(Void... params) {
            InputStream stream = null;
            try{
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                // Values are joined as plain text, and only text is URL-encoded; String.valueOf
                // turns a null text into the word null. For example, index 2, catId 5, collId 0
                // and text "a b" append ?index=2&catId=5&collId=0&text=a+b to apiUrl.
                String url = AppConfig.instance.getSettings().apiUrl + "?index="+index+"&catId="+catId+"&collId="+collId+"&text="+URLEncoder.encode(String.valueOf(text), "UTF-8");

                URL updateURL = new URL(url);

                stream = updateURL.openStream();
                // A null encoding lets the parser detect the encoding itself.
                xpp.setInput(stream, null);

                int eventType = xpp.getEventType();
                String name;
                int startingId = 0;
                // Local ids continue from the current list size: with 20 channels already present,
                // two new ones get id 20 and 21, which matches their positions after the append.
                startingId = channels.size();

                while (eventType != XmlPullParser.END_DOCUMENT) {

                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            name = xpp.getName();
                            // Any tag named Channel, in any letter case, becomes one MediaChannel
                            // built from its attributes; other tags are only walked past.
                            if (name.equalsIgnoreCase("Channel")) {
                                MediaChannel channel = new MediaChannel();

                                // Under namespace-aware parsing, the "" namespace matches
                                // unprefixed attributes. With no Id attribute, Id stays 0, so once
                                // one such channel is stored, later channels without an Id count
                                // as known and are skipped.
                                if (xpp.getAttributeValue("", "Id") != null) {
                                    channel.Id = Integer.parseInt(xpp.getAttributeValue("", "Id"));
                                }

                                // already known channels are skipped
                                if (containsChannel(channels, channel.Id)) break;

                                // The break above leaves the switch, not the loop, so parsing goes
                                // on with the next event.
                                channel.Name = xpp.getAttributeValue("", "Name");
                                channel.Image = xpp.getAttributeValue("", "Image");
                                channel.Desc = xpp.getAttributeValue("", "Desc");
                                channel.Url = xpp.getAttributeValue("", "Url");
                                channel.MimeType = xpp.getAttributeValue("", "MimeType");
                                // Type is parsed with no null check. A Channel lacking Type throws
                                // NumberFormatException, which the outer catch takes, and that
                                // ends the parse; channels added before it stay in both lists.
                                channel.Type = Integer.parseInt(xpp.getAttributeValue("", "Type"));
                                channel.AdvUrl = xpp.getAttributeValue("", "AdvUrl");
                                channel.AdvMimeType = xpp.getAttributeValue("", "AdvMimeType");
                                channel.AdvTitle = xpp.getAttributeValue("", "AdvTitle");
                                channel.AdvDescription = xpp.getAttributeValue("", "AdvDescription");
                                if (xpp.getAttributeValue("", "AdvSecond") != null) {
                                    channel.AdvSecond = Integer.parseInt(xpp.getAttributeValue("", "AdvSecond"));
                                }
                                if (xpp.getAttributeValue("", "AdvType") != null) {
                                    channel.AdvType = Integer.parseInt(xpp.getAttributeValue("", "AdvType"));
                                }

                                if (xpp.getAttributeValue("", "SubtitleUrl") != null) {
                                    channel.SubtitleUrl = xpp.getAttributeValue("", "SubtitleUrl");
                                }

                                channel.id = startingId;
                                startingId++;
                                // Added to the caller's list first, so containsChannel also
                                // rejects an Id repeated later in the same response.
                                channels.add(channel);
                                resultList.add(channel);

                            }
                            break;
                        case XmlPullParser.END_TAG:
                            name = xpp.getName();
                            break;
                    }
                    eventType = xpp.next();
                }

            } catch(XmlPullParserException e){
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                try {
                    // Closed on every path; a failing close is only logged.
                    if (stream != null) stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Also after an error, so the caller hears of the channels loaded so far, if any.
            activity.runOnUiThread(new ResultDispatcher(this));
            return null;
        }

        /**
         * Carries the finished task onto the UI thread, so onChannelsLoaded runs where views may
         * be touched.
         */
        class ResultDispatcher implements Runnable {
            final ChannelLoadTask owner;

            ResultDispatcher(ChannelLoadTask task){
                owner = task;
            }

            @Override
            public void run() {
                // Passes resultList, which is empty when the response had no new channels or
                // failed before the first one.
                owner.listener.onChannelsLoaded(owner.resultList);
            }
        }
    }
}
