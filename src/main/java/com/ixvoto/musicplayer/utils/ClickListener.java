/*
 * Callback contract for clicks and long clicks on items by position, where long clicks also
 * receive the MotionEvent.
 */
package com.ixvoto.musicplayer.utils;

import android.view.MotionEvent;
import android.view.View;

public interface ClickListener {
    boolean onClick(View view, int position);

    boolean onLongClick(View view, int position,MotionEvent motionEvent);
}
