/*
 * Backs a list view with one row per Category: a bold title above a horizontal strip of channel
 * tiles, each an image with the channel name below it. Tapping a tile opens ShowChannelActivity
 * with the tapped MediaChannel in the intent and animates the image as a shared element. On API 23
 * and later, when pagination is enabled in AppConfig.instance's settings, scrolling a strip off or
 * onto its starting edge asks AppUtils for more channels of that category, starting at its current
 * count. The returned tiles are appended to the strip. Each Category's loading and allLoaded flags
 * decide whether a new request may start.
 */
package com.ralrevel.androidapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.almahditv.tvcast.chromecast.R;
import com.ralrevel.androidapp.Models.Category;
import com.ralrevel.androidapp.Models.MediaChannel;
import com.ralrevel.androidapp.utils.AppUtils;
import com.ralrevel.androidapp.utils.ChannelListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class ChannelRowAdapter extends BaseAdapter {

    /**
     * Supplied by the caller and used to fill every tile's image.
     */
    public ImageLoader imageLoader;
    private Activity activity;
    /**
     * Kept by reference, so getCount reflects the caller's list as it is on each call.
     */
    private List<Category> channelGroups;

    public ChannelRowAdapter(Activity activity, List<Category> categories, ImageLoader imgLoader) {

        this.activity = activity;
        channelGroups = categories;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = imgLoader;
    }

    @Override
    public int getCount() {
        return channelGroups.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as a boxed Integer rather than the Category at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only appends tiles and never clears. It builds a whole strip from getView and adds a loaded
     * page to an existing strip from the scroll callback.
     */
    private void addChannelViews(LinearLayout tableRow, List<MediaChannel> items) {

        for (MediaChannel item :
                items) {
            LinearLayout row = new LinearLayout(activity);
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            row.setPadding(5, 5, 15, 5);
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            row.setOrientation(LinearLayout.VERTICAL);

            tableRow.addView(row);

            ImageView imageView = new ImageView(activity);
            // The size is in pixels, so the tile is 400 by 400 regardless of screen density.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(400, 400));
            imageView.setMaxHeight(400);
            imageView.setMaxWidth(400);
            imageView.setPadding(0, 0, 0, 15);
            imageLoader.displayImage(item.Image, imageView);
            // The channel is stored on the view, so the click handler reads it from the view it
            // was invoked on.
            imageView.setTag(item);

            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MediaChannel media = (MediaChannel) v.getTag();


                    final String transitionName = activity.getBaseContext().getString(R.string.transition_image);

                    // Pairs this image view with the transition name so the scene transition
                    // animates it as the shared element.
                    Pair<View, String> pair1 = Pair.create(imageView, transitionName);
                    ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pair1);

                    Intent intent = new Intent(activity, ShowChannelActivity.class);


                    Bundle bundle = new Bundle();
                    // The channel travels as a Serializable extra under the key "media".
                    bundle.putSerializable("media", media);
                    intent.putExtras(bundle);
                    ContextCompat.startActivity(activity, intent, transitionActivityOptions.toBundle());
                }
            });
            row.addView(imageView);

            TextView view = new TextView(activity);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            view.setText(item.Name);
            view.setMaxWidth(400);
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            view.setTextColor(Color.parseColor("#040404"));
            row.addView(view);
        }
    }

    /**
     * Marks the group as loading before the request. Only the callback clears loading, so the
     * scroll listener starts no second load while one is running.
     */
    public void loadChannels(Category group, int skip, ChannelListener listener) throws XmlPullParserException, IOException {

        List<MediaChannel> channels = new ArrayList<>();

        group.loading = true;

        // The group's channel list, the skip offset and both category ids are passed through,
        // along with an empty string for the remaining argument.
        AppUtils.loadChannels(group.channels, activity, skip, group.Id, group.group.Id, "", new ChannelListener() {
            @Override
            public void onChannelsLoaded(List<MediaChannel> items) {
                // The caller's listener runs while the group is still marked as loading. The flag
                // is cleared only after the listener returns.
                listener.onChannelsLoaded(items);
                group.loading = false;
            }
        });
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        // Recycled rows reuse the holder stored in the view tag. Only the title, the strip content
        // and the strip's category (its tag, which the scroll listener reads) are rebound below.
        View row = convertView;
        final HScrollRowHolder holder;
        // The group is looked up for every call, whether the row is new or recycled.
        final Category group = channelGroups.get(position);

        if (convertView == null) {

            holder = new HScrollRowHolder();

            row = new LinearLayout(activity);
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ((LinearLayout) row).setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) row).setPadding(0, 20, 0, 20);

            holder.titleView = new TextView(activity);
            holder.titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.titleView.setTextColor(Color.parseColor("#040404"));
            holder.titleView.setTypeface(Typeface.create("sans", Typeface.BOLD));
            holder.titleView.setTextSize(18);

            ((LinearLayout) row).addView(holder.titleView);

            holder.scrollView = new HorizontalScrollView(activity);

            // Layout params that always apply a fixed layout direction
            holder.scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT) {
                @Override
                public void setLayoutDirection(int layoutDirection) {
                    super.setLayoutDirection(6);
                }
            });

            // setOnScrollChangeListener exists only from API 23, so on older devices no further
            // pages are ever requested and each strip shows only its first channels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // The category is read from the tag instead of being captured, because a
                        // recycled row's strip is rebound to another category in getView.
                        Category group = (Category) view.getTag();
                        try {
                            // Triggers when a scroll leaves or reaches x = 0. For example, a
                            // scroll from 0 to 35 triggers through oldScrollX, a scroll from 80 to
                            // 0 triggers through scrollX, and a scroll from 120 to 80 does not
                            // trigger.
                            if (AppConfig.instance.settings.enablePagination && (oldScrollX == 0 || scrollX == 0)) {
                                if (!group.allLoaded && !group.loading) {
                                    // Size before loading. If a load leaves group.channels the
                                    // same size, the group is marked allLoaded, and the guard above
                                    // then stops further loads.
                                    final int count = group.channels.size();
                                    loadChannels(group, count, new ChannelListener() {
                                        @Override
                                        public void onChannelsLoaded(List<MediaChannel> items) {
                                            // The strip's only child is the horizontal table built
                                            // in getView, so the new tiles go after the existing
                                            // ones.
                                            LinearLayout row = (LinearLayout) ((HorizontalScrollView) view).getChildAt(0);
                                            addChannelViews(row, items);

                                            if (count == group.channels.size())
                                                group.allLoaded = true;

                                        }
                                    });
                                }
                            }
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // When the tiles are narrower than the strip, the table is stretched to fill the
            // strip's width.
            holder.scrollView.setFillViewport(true);
            holder.scrollView.setMeasureAllChildren(false);
            holder.scrollView.setVerticalScrollBarEnabled(false);
            holder.scrollView.setHorizontalScrollBarEnabled(false);

            ((LinearLayout) row).addView(holder.scrollView);

            // The holder is stored on the row so later calls can reuse its title and strip.
            row.setTag(holder);
        } else {

            holder = (HScrollRowHolder) convertView.getTag();
        }

        holder.titleView.setText(group.Name);
        holder.scrollView.setTag(group);

        // A HorizontalScrollView can host only one direct child, so the old table must be removed
        // before the new one is added.
        holder.scrollView.removeAllViews();

        LinearLayout table = new LinearLayout(activity);
        table.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        table.setOrientation(LinearLayout.HORIZONTAL);
        table.setPadding(3, 3, 3, 3);

        // The strip is rebuilt from every channel the group currently holds.
        addChannelViews(table, group.channels);

        holder.scrollView.addView(table);

        return row;
    }
}
