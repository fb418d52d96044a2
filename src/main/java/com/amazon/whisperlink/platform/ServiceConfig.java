/*
 * A plain mutable holder of one service's settings, filled field by field by its reader; the lists
 * start empty so entries can be added without null checks.
 */
package com.amazon.whisperlink.platform;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import sdk.base.core.data.Entry;
import sdk.base.core.data.Extra;
import sdk.base.core.data.ServiceEntry;

/**
 * Configuration of one service, as declared in the application's whisperplay XML.
 */
public class ServiceConfig {
    public String label;
    public List<Entry> entries = new ArrayList<Entry>();
    public List<ServiceEntry> services = new ArrayList<ServiceEntry>();
    public List<Extra> extras = new ArrayList<Extra>();
    /** null when the service names no port */
    public Short port;
    public String descriptionName;
    public String versionName;
    public String platformName;
    public Context context;
    /** The service id. */
    public String name;
}
