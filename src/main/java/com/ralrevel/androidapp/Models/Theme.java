package com.ralrevel.androidapp.Models;

public class Theme {
    public String toolbarColor;
    public String textColor;
    public String fontColor;
    public String accentColor;
    public String buttonColor;
}
