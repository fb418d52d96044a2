/*
 * Static helpers for casting and app info: one builds a MediaInfo from a URL, MIME type, title,
 * description and icon, the other reads the app's version name.
 */
package com.ralrevel.androidapp.utils;

import android.content.Context;

import com.TVCastLib.core.MediaInfo;

public class MediaHelper {
    
    public MediaHelper(){
    }
    
    public static MediaInfo buildMediaInfo(String title, String description, String category, String url, String mime, String imageUrl, String duration) {
        return new MediaInfo.Builder(url, mime)
                .setTitle(title)
                .setDescription(description)
                .setIcon(imageUrl)
                .build();
    }

    /**
     * Returns null when the package lookup throws.
     */
    public static String getVersionName(Context context){
        String result = null;
        try{
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }catch(Exception exc){
        }
        return result;
    }


}
