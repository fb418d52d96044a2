/*
 * Serializable record of an account entry: language, title, content URI, icon and a nullable
 * onBrowser flag.
 */
package com.ralrevel.androidapp.Models;

import java.io.Serializable;

public class Account implements Serializable {
    public String lang;
    public String title;
    public String contentUri;
    public String icon;
    public Boolean onBrowser;



}
