/*
 * Immutable album record that AlbumLoader fills from one provider row, or with an empty title and
 * artist when no row matches.
 */
package com.ixvoto.musicplayer.models;

/**
 * One album of the media library.
 */
public class Album {
    public final long id;
    public final String title;
    public final String artistName;

    public Album(long id, String title, String artistName) {
        this.id = id;
        this.title = title;
        this.artistName = artistName;
    }
}
