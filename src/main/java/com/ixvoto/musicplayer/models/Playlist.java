package com.ixvoto.musicplayer.models;

/**
 * One playlist: a built-in list or one stored in the media library.
 */
public class Playlist {
    public final long id;
    public final String name;

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
