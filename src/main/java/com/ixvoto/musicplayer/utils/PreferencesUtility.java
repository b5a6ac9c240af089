package com.ixvoto.musicplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixvoto.musicplayer.MusicPlayer;

/**
 * The app's settings, all kept in the app's default SharedPreferences file (the one MyUtil keeps
 * the theme in). Every getter reads the live value.
 */
public class PreferencesUtility {

    private static final String START_PAGE_INDEX = "start_page_index";
    private static final String SYSTEM_ANIMATIONS = "system_animations";
    private static final String ARTIST_IMAGES = "artist_images";
    private static final String NOW_PLAYING_THEME_CHANGED = "now_playing_theme_changed";
    private static final String QUIT_TIME = "quit_time";
    private static final String SPEED = "speed";
    private static final String SHORT_CLIP_FILTER = "short_clip_filter";
    private static final String SHOW_AUTO_PLAYLIST = "show_auto_playlist";

    private static PreferencesUtility sInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;

    private PreferencesUtility(Context appContext) {
        mContext = appContext;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * One instance per application context.
     */
    public static synchronized PreferencesUtility getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new PreferencesUtility(appContext);
        }
        return sInstance;
    }

    /**
     * Nothing but the SharedPreferences object is held, so this forgets the instance; the next
     * getInstance makes a new one.
     */
    public void clearCache() {
        synchronized (PreferencesUtility.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    /**
     * Whether artist images may be fetched from the network (off unless switched on).
     */
    public boolean loadArtistImages() {
        return mPreferences.getBoolean(ARTIST_IMAGES, false);
    }

    /**
     * The library tab MainFragment opens on.
     */
    public void setStartPageIndex(int index) {
        mPreferences.edit().putInt(START_PAGE_INDEX, index).apply();
    }

    public int getStartPageIndex() {
        return mPreferences.getInt(START_PAGE_INDEX, 0);
    }

    public boolean getSystemAnimations() {
        return mPreferences.getBoolean(SYSTEM_ANIMATIONS, true);
    }

    public boolean didNowplayingThemeChanged() {
        return mPreferences.getBoolean(NOW_PLAYING_THEME_CHANGED, false);
    }

    public void setNowPlayingThemeChanged(boolean changed) {
        mPreferences.edit().putBoolean(NOW_PLAYING_THEME_CHANGED, changed).apply();
    }

    /**
     * Whether the library tab with that key is shown; every tab is shown until switched off.
     */
    public boolean addTab(String fragmentKey) {
        return mPreferences.getBoolean(fragmentKey, true);
    }

    public void setFragmentTab(String fragmentKey, boolean enabled) {
        mPreferences.edit().putBoolean(fragmentKey, enabled).apply();
    }

    /**
     * The auto-quit time in minutes; 0 means auto-quit is off.
     */
    public int getQuitTime() {
        return mPreferences.getInt(QUIT_TIME, 0);
    }

    /**
     * Stores the time and has the player count it from now; off (0) cancels a pending quit.
     */
    public void setQuitTime(int minutes, boolean enabled) {
        mPreferences.edit().putInt(QUIT_TIME, enabled ? minutes : 0).apply();
        MusicPlayer.setQuitTime(enabled ? minutes : 0);
    }

    /**
     * The playback speed row, 1 to 7; 3 is normal speed.
     */
    public int getSpeed() {
        return mPreferences.getInt(SPEED, 3);
    }

    public void setSpeed(int speedIndex) {
        mPreferences.edit().putInt(SPEED, speedIndex).apply();
    }

    /**
     * Whether songs of 20 s or less are hidden.
     */
    public boolean getShortCLipFilter() {
        return mPreferences.getBoolean(SHORT_CLIP_FILTER, false);
    }

    public void setShortClipFilter(boolean enabled) {
        mPreferences.edit().putBoolean(SHORT_CLIP_FILTER, enabled).apply();
    }

    /**
     * Whether the built-in playlists (Recently Added, Recently Played, Most Played) are listed.
     */
    public boolean showAutoPlaylist() {
        return mPreferences.getBoolean(SHOW_AUTO_PLAYLIST, true);
    }
}
