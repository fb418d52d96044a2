/*
 * Forwards each click on the view it is attached to into the owning ShowChannelActivity's
 * handleClick method.
 */
package com.ralrevel.androidapp;

import android.view.View;

class ClickListener implements View.OnClickListener {

    final ShowChannelActivity activity;

    ClickListener(ShowChannelActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.handleClick();
    }
}
