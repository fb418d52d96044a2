// Stand-in for the device's HDMI-CEC system service (AmazonHdmiServiceManager, obtained through
// getSystemService("AmazonHdmiService")), which no registry serves. Called members only.
package com.amazon.android.service.hdmi;

import android.util.Log;

public class AmazonHdmiServiceManager {
    public void turnTvOn() {
        Log.i("AmazonHdmiService", "turnTvOn");
    }
}
