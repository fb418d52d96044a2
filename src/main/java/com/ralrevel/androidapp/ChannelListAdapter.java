/*
 * Feeds channel rows to an AdapterView such as a ListView. getView fills a recycled or new row
 * with the channel's image, name and description, and a tap starts ShowChannelActivity with the
 * channel and a shared-element image transition.
 */
package com.ralrevel.androidapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.almahditv.tvcast.chromecast.R;
import com.ralrevel.androidapp.Models.BaseItem;
import com.ralrevel.androidapp.Models.MediaChannel;

import java.util.List;

/**
 * A vertical list with one row per channel: image, name and description. A row opens
 * ShowChannelActivity with the channel, as the row adapter's tiles do.
 */
public class ChannelListAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<? extends BaseItem> items;
    private final ImageLoader imageLoader;

    public ChannelListAdapter(Activity activity, List<? extends BaseItem> items, ImageLoader imageLoader) {
        this.activity = activity;
        this.items = items;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled in full, its click listener included, so it never keeps the
        // previous channel.
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.channel_list_item, parent, false);
        // The list is typed as BaseItem, but every item must be a MediaChannel, or this cast
        // throws ClassCastException.
        final MediaChannel channel = (MediaChannel) items.get(position);
        final ImageView image = row.findViewById(R.id.image);
        // ImageLoader records the newest URL for each view, so a late download for the row's
        // previous channel does not overwrite this image.
        imageLoader.displayImage(channel.Image, image);
        ((TextView) row.findViewById(R.id.name)).setText(channel.Name);
        ((TextView) row.findViewById(R.id.desc)).setText(channel.Desc);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                        Pair.create((View) image, activity.getString(R.string.transition_image)));
                Intent intent = new Intent(activity, ShowChannelActivity.class);
                Bundle bundle = new Bundle();
                // putSerializable needs the channel to be Serializable; it travels as an extra
                // under the key "media".
                bundle.putSerializable("media", channel);
                intent.putExtras(bundle);
                ContextCompat.startActivity(activity, intent, options.toBundle());
            }
        });
        return row;
    }
}
