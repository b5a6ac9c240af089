package com.ixvoto.musicplayer.listeners;

/**
 * Told by BaseActivity when the playing song or the play state changes.
 */
public interface MusicStateListener {
    void restartLoader();

    void onPlaylistChanged();

    void onMetaChanged();
}
