package com.ixvoto.musicplayer.utils;

import android.content.Context;

import com.ixvoto.musicplayer.models.Song;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Small helpers for the song lists and the menu.
 */
public class Utility {

    /**
     * The page "Like us" opens.
     */
    private static final String FACEBOOK_PAGE_URL = "https://www.facebook.com/vendor.example";

    /**
     * A new list without the songs whose id is already in it; the first of each keeps its place.
     */
    public static List<Song> removeDuplicates(List<Song> songs) {
        List<Song> result = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        for (Song song : songs) {
            if (seen.add(song.id)) {
                result.add(song);
            }
        }
        return result;
    }

    public static String getFacebookPageURL(Context context) {
        return FACEBOOK_PAGE_URL;
    }
}
