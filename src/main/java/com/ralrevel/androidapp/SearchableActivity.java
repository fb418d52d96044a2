/*
 * Searches channels for the text in an ACTION_SEARCH intent and lists the matches. onCreate reads
 * the query, titles the toolbar with it and calls performSearch, which either hands the query to
 * AppUtils.loadChannels when the server-search setting is on or scans MainActivity.collections
 * locally. Matches go into a ChannelListAdapter on the list view, and the status text reports
 * whether any were found.
 */
package com.ralrevel.androidapp;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.almahditv.tvcast.chromecast.R;
import com.ralrevel.androidapp.Models.BaseItem;
import com.ralrevel.androidapp.Models.Category;
import com.ralrevel.androidapp.Models.Group;
import com.ralrevel.androidapp.Models.MediaChannel;
import com.ralrevel.androidapp.utils.AppUtils;
import com.ralrevel.androidapp.utils.ChannelListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class SearchableActivity extends AppCompatActivity{
    TextView statusText;
    ListView resultList;
    ImageLoader imageLoader;
    /**
     * Null unless the activity was started with ACTION_SEARCH; performSearch is only called in
     * that case.
     */
    String query;

    private void setupToolbar() {

        // Set toolbar title
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is the localized "search for" text followed by the query.
        toolbar.setTitle(getString(R.string.search_for) + " " + query);

        // Set Toolbar as the ActionBar (include the Back button)
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.searchable_activity);

        statusText = (TextView) this.findViewById(R.id.txtStatus);
        resultList = (ListView) this.findViewById(R.id.list);
        imageLoader = new ImageLoader(getApplicationContext());
        Intent intent = getIntent();

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);

            setupToolbar();

            performSearch();
        }
    }

    /**
     * Up goes to the parent activity in the same task; every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            NavUtils.navigateUpFromSameTask(this);
        }

        return true;
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Shows a searching status, then fills one shared results list either from the server or from
     * the channels already loaded in memory.
     */
    private void performSearch()
    {
        statusText.setText(getString(R.string.searching));

        final List<MediaChannel> results = new ArrayList<MediaChannel>();

        if(AppConfig.instance.settings.serverSearch) {
            try {
                // The listener reads results, the list passed to loadChannels, rather than its
                // data argument.
                AppUtils.loadChannels(results, this, 0, 0, 0, query, new ChannelListener() {
                    @Override
                    public void onChannelsLoaded(List<MediaChannel> data) {
                        if (results.size() > 0) {
                            ChannelListAdapter adapter = new ChannelListAdapter(SearchableActivity.this, results, imageLoader);
                            resultList.setAdapter(adapter);
                            statusText.setText(R.string.search_founditems);
                        } else
                            statusText.setText(R.string.search_not_found);
                    }
                });
                // Returning here leaves the status at "searching" until the listener runs; only an
                // XML or IO exception reaches the not-found message below.
                return;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            statusText.setText(R.string.search_not_found);
        }
        else {
            // Walks every group, category and channel in the loaded collections.
            for (Group group : MainActivity.collections) {
                for (Category cat : group.categories) {
                    for (MediaChannel channel : cat.channels) {
                        // Case-insensitive substring match on the name: the query "news" matches
                        // "World News".
                        if (channel.Name.toLowerCase().contains(query.toLowerCase())) {
                            results.add(channel);
                        }
                    }
                }
            }

            if (results.size() > 0) {
                ChannelListAdapter adapter = new ChannelListAdapter(this, results, imageLoader);
                resultList.setAdapter(adapter);
                statusText.setText(R.string.search_founditems);
            } else
                statusText.setText(R.string.search_not_found);

        }
    }
}
