/*
 * A Category that points to its Group and holds its channels, with two load-state flags that both
 * start false.
 */
package com.ralrevel.androidapp.Models;

import java.util.List;

public class Category extends BaseItem {
    public Group group;
    public List<MediaChannel> channels;
    public boolean allLoaded = false;
    public boolean loading = false;
}
