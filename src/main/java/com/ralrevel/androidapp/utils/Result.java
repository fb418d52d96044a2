package com.ralrevel.androidapp.utils;

public class Result {
    public Result(boolean newChannel, int index, String uri){
    }
}
