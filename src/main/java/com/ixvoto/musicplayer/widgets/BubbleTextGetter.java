package com.ixvoto.musicplayer.widgets;

/**
 * Implemented by list adapters: the text FastScroller shows in its bubble for a list position,
 * usually the first letter of that row's title.
 */
public interface BubbleTextGetter {
    String getTextToShowInBubble(int pos);
}
