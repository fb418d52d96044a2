/*
 * Plain holder of a URL, title, subtitle and image URL.
 */
package com.ralrevel.androidapp.Models;

public class Details {
    public String url;
    public String title;
    public String subtitle;
    public String imageUrl;
}
