/*
 * A plain holder of a row's title and horizontal scroll views, filled by whoever inflates the row.
 */
package com.ralrevel.androidapp;

import android.widget.HorizontalScrollView;
import android.widget.TextView;

/**
 * The views of one category row of ChannelRowAdapter, kept in the row's tag for reuse.
 */
class HScrollRowHolder {
    TextView titleView;
    HorizontalScrollView scrollView;
}
