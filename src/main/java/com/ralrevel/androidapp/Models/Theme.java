/*
 * Colour strings for the toolbar, navigation header, navigation, accent and buttons, read by
 * customButton and customToolbar.
 */
package com.ralrevel.androidapp.Models;

public class Theme {
    public String toolbarColor;
    public String navigationHeaderColor;
    public String navigationColor;
    public String accentColor;
    public String buttonColor;
}
