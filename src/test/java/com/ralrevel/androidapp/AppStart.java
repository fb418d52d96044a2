/*
 * Prints the main screen after a full launcher start. First come the toolbar and drawer menus as
 * an indented tree that shows only visible items and marks checked ones. Then comes one line per
 * list row of the current collection.
 */
package com.ralrevel.androidapp;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.almahditv.tvcast.chromecast.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts the app from its launcher activity and prints what the main screen shows.
 * Run with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        MainActivity main = new AppRun().main();
        StringBuilder out = new StringBuilder("Main screen: " + main.getClass().getSimpleName() + "\n");
        out.append("Toolbar menu:\n");
        print(out, ((Toolbar) main.findViewById(R.id.toolbar)).getMenu(), "  ");
        out.append("Drawer:\n");
        print(out, ((NavigationView) main.findViewById(R.id.nav_view)).getMenu(), "  ");
        // currentCollection is set by the time main() returns, since it is reached after settle.
        out.append("List (").append(main.currentCollection.Name).append("):\n");
        ListAdapter adapter = ((ListView) main.findViewById(R.id.list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            java.util.List<String> texts = AppRun.row(main, i);
            // A row's first text is its title and the rest are its tile names; a title-only row
            // prints an empty list.
            out.append("  ").append(texts.get(0)).append(": ").append(texts.subList(1, texts.size())).append('\n');
        }
        System.out.print(out);
    }

    static void print(StringBuilder out, Menu menu, String indent) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // A hidden item is skipped together with its whole submenu.
            if (!item.isVisible()) continue;
            out.append(indent).append(item.getTitle()).append(item.isChecked() ? " (selected)" : "").append('\n');
            // Each submenu level is indented two more spaces than its parent item.
            if (item.hasSubMenu()) print(out, item.getSubMenu(), indent + "  ");
        }
    }
}
