/*
 * Holds the app's configuration values and the session gained at sign-in in one mutable object. It
 * is shared through AppConfig.instance.settings, and the activities read and write it directly.
 */
package com.ralrevel.androidapp.Models;

/**
 * The values of context.xml's Setting element (attribute in each comment), plus the session held
 * after sign-in.
 */
public class AppSettings {
    public String defaultImage;            // LaunchImage: the image shown on a connected TV
    public String rokuImage;               // LaunchImageOnlyForHTTP: the same over plain HTTP, for Roku
    public String smallImage;              // LaunchImageIcon
    public String imageMimeType;           // LaunchImageMimeType: the launch image's MIME type
    public String jsonUrl;                 // MediaDataUrl: collections JSON when loaded from remote
    public String apiUrl;                  // MediaTopItemsDataUrl: channel XML API (pages, server search)
    public boolean loadMediaFromRemote;    // LoadMediaFromRemote: jsonUrl and styleUrl instead of assets
    public boolean enablePagination;       // EnablePagination
    public boolean searchEnabled;          // EnableSearch
    public boolean serverSearch;           // ServerSearch: search through apiUrl instead of the loaded collections
    public boolean smpEnabled;             // LoadSMP: collections, style and sign-in from the SMP server
    public boolean loginRequired;          // SMPNeedLogin
    /**
     * LoginActivity appends "wp-json/..." with no separator, so the slash must be part of this
     * value.
     */
    public String smpUrl;                  // SMPUrl, ending in "/"
    public String localhostReplacement;    // LocalHostReplacement: host put in place of "localhost" in data URLs
    public String styleUrl;                // StyleUrl
    public boolean connectEnabled;         // EnableDeviceDiscovery
    public String smpRegisterUrl;          // SMPRegisterUrl
    public String smpPasswordRecoveryUrl;  // SMPPasswordRecoveryUrl
    public String youtubeSearchUrl;        // YoutubeSearchUrl: the YouTube Data API search endpoint

    /**
     * Empty rather than null until sign-in sets it, so callers can test it with isEmpty without a
     * null check.
     */
    public String collectionId = "";       // set by sign-in
    /**
     * Overwritten on each successful sign-in with the token from the server.
     */
    public String sessionToken = "";       // set by sign-in
}
