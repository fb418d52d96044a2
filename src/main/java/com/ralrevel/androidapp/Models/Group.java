/*
 * A BaseItem that holds a list of Category entries.
 */
package com.ralrevel.androidapp.Models;

import java.util.List;

public class Group extends BaseItem {
    public List<Category> categories;
}
