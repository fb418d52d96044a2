/*
 * Gives this device a stable id: the first call makes a random UUID and stores it, later calls
 * return the stored one.
 */
package sdk.base.core.port;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This device's id: a random UUID made on first use and kept in the application's preferences.
 */
public class DeviceIdentity {

    /**
     * Synchronized so two threads calling at once cannot each make and store a different id.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("whisperlink", Context.MODE_PRIVATE);
        String id = prefs.getString("uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", id).commit();
        }
        return id;
    }
}
