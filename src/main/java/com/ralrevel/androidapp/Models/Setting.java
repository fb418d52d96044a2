/*
 * Holds one string key, its string value and an enabled flag.
 */
package com.ralrevel.androidapp.Models;

public class Setting {
    public String key;
    public String value;
    public boolean enabled;
}
