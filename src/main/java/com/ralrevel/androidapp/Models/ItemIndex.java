/*
 * Maps string keys to Account entries in a HashMap.
 */
package com.ralrevel.androidapp.Models;

import java.util.HashMap;

public class ItemIndex {
    public HashMap<String, Account> items;
}
