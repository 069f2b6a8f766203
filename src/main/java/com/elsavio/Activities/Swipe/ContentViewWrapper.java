package com.elsavio.Activities.Swipe;

import android.view.View;

/** A row view from a swipe adapter, flagged true when it is the recycled convertView passed in. */
public class ContentViewWrapper {

    private final View view;
    private final boolean reUsable;

    public ContentViewWrapper(View view, boolean reUsable) {
        this.view = view;
        this.reUsable = reUsable;
    }

    View getView() {
        return view;
    }

    boolean isReUsable() {
        return reUsable;
    }
}
