/*
 * A result object constructed from a success flag, a numeric code and a message.
 */
package com.ralrevel.androidapp.utils;

public class Result {
    public Result(boolean success, int code, String message){
    }
}
