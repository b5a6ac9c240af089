package com.ixvoto.musicplayer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ixvoto.musicplayer.activities.MainActivity;
import com.ixvoto.musicplayer.activities.NowPlayingActivity;
import com.ixvoto.musicplayer.loders.TopTracksLoader;
import com.ixvoto.musicplayer.utils.MyUtil;
import com.ixvoto.musicplayer.utils.PreferencesUtility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The playback engine. It keeps a queue of MediaStore audio ids and the position of the current
 * entry, and plays that entry's content URI with a single MediaPlayer. When a song ends the next
 * entry starts; after the last one playback stops. Every change of the current song, the play
 * state or the queue is announced with a local META_CHANGED broadcast, which BaseActivity passes
 * on to its MusicStateListeners. No method throws a checked exception.
 */
public class MusicPlayer {

    public static final String META_CHANGED = "com.ixvoto.musicplayer.metachanged";

    private static final String TAG = "MusicPlayer";

    /**
     * Playback rates for the Settings speed rows 1 to 7.
     */
    private static final float[] SPEEDS = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f};

    private static final List<Long> queue = new ArrayList<>();
    private static int queuePosition = -1;

    private static MediaPlayer player;
    /**
     * True once the current entry has been given to the player and prepared.
     */
    private static boolean prepared;
    /**
     * True once the current entry has been started (and so counted in the play history); a
     * resume after a pause is not a new play.
     */
    private static boolean playRecorded;

    /**
     * Title, artist, album id and artist id of trackInfoId, read from the media provider once per song.
     */
    private static long trackInfoId = -1;
    private static String trackName = "";
    private static String artistName = "";
    private static long albumId = -1;
    private static long artistId = -1;

    /**
     * Auto-quit: one pending stop at a time, for quitMinutes minutes.
     */
    private static Handler quitHandler;
    private static int quitMinutes;
    private static final Runnable quitRunnable = new Runnable() {
        @Override
        public void run() {
            quitMinutes = 0;
            if (player != null && prepared && player.isPlaying()) {
                player.pause();
            }
            notifyChange();
            if (NowPlayingActivity.activity != null) {
                NowPlayingActivity.activity.finish();
            }
            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().finishAffinity();
            }
        }
    };

    private MusicPlayer() {
    }

    /**
     * Replaces the queue with list and plays the song that was at index position. The song lists
     * pass one id per row with 0 at the ad rows; ids of 0 or less are dropped. If the tapped row is
     * an ad row, the next song starts. sourceId, sourceType and forceShuffle only describe where
     * the list came from (every caller passes false), so the order is kept.
     */
    public static void playAll(Context context, long[] list, int position, long sourceId,
                               MyUtil.IdType sourceType, boolean forceShuffle) {
        queue.clear();
        int start = 0;
        for (int i = 0; i < list.length; i++) {
            if (i == position) {
                // The songs before the tapped row, so the index of the tapped song in the queue.
                start = queue.size();
            }
            if (list[i] > 0) {
                queue.add(list[i]);
            }
        }
        if (queue.isEmpty()) {
            clearQueue();
            return;
        }
        playEntry(Math.min(start, queue.size() - 1));
    }

    /**
     * Empties the queue and stops whatever was playing.
     */
    public static void clearQueue() {
        queue.clear();
        queuePosition = -1;
        stopPlayer();
        notifyChange();
    }

    /**
     * Adds the songs to the end of the queue, without starting anything.
     */
    public static void addToQueue(Context context, long[] list, long sourceId, MyUtil.IdType sourceType) {
        for (long id : list) {
            if (id > 0) {
                queue.add(id);
            }
        }
        notifyChange();
    }

    /**
     * Plays the queue from its first entry.
     */
    public static void playSongs() {
        if (!queue.isEmpty()) {
            playEntry(0);
        }
    }

    /**
     * Makes the song stored at path the whole queue and prepares it, without starting it; the
     * caller then calls playOrPause. A media provider content URI (a VIEW intent of
     * content://media/external/audio/media/ID) gives the path /external/audio/media/ID, which is
     * looked up by its id.
     */
    public static void openFile(String path) {
        Context context = getContext();
        String mediaPath = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.getPath() + "/";
        String selection = MediaStore.Audio.Media.DATA + " = ?";
        String arg = path;
        if (path != null && path.startsWith(mediaPath) && path.substring(mediaPath.length()).matches("\\d+")) {
            selection = MediaStore.Audio.Media._ID + " = ?";
            arg = path.substring(mediaPath.length());
        }
        long id = -1;
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, selection, new String[]{arg}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        queue.clear();
        queuePosition = -1;
        stopPlayer();
        if (id > 0) {
            queue.add(id);
            queuePosition = 0;
            prepareCurrent();
        } else {
            Log.e(TAG, "No song in the library for " + path);
        }
        notifyChange();
    }

    /**
     * Pauses when playing; otherwise resumes the current entry, or starts it when it is not
     * prepared yet (the first entry when none is current).
     */
    public static void playOrPause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            notifyChange();
        } else if (prepared) {
            startPlayer();
        } else if (!queue.isEmpty()) {
            playEntry(queuePosition < 0 ? 0 : queuePosition);
        }
    }

    /**
     * Plays the next entry; at the end of the queue nothing changes.
     */
    public static void next() {
        if (queuePosition + 1 < queue.size()) {
            playEntry(queuePosition + 1);
        }
    }

    /**
     * Plays the entry before the current one; at the first entry the song starts over.
     */
    public static void previous() {
        if (queuePosition > 0) {
            playEntry(queuePosition - 1);
        } else {
            seek(0);
        }
    }

    public static void seek(long ms) {
        if (player != null && prepared) {
            player.seekTo((int) ms);
        }
    }

    /**
     * The playing position in ms, 0 when nothing is loaded.
     */
    public static long position() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    /**
     * The current song's length in ms, 0 when nothing is loaded.
     */
    public static long duration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    public static boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /**
     * The MediaStore id of the current entry, -1 when there is none.
     */
    public static long getCurrentAudioId() {
        return queuePosition >= 0 && queuePosition < queue.size() ? queue.get(queuePosition) : -1;
    }

    public static long getCurrentAlbumId() {
        loadTrackInfo();
        return albumId;
    }

    public static long getCurrentArtistId() {
        loadTrackInfo();
        return artistId;
    }

    public static String getTrackName() {
        loadTrackInfo();
        return trackName;
    }

    public static String getArtistName() {
        loadTrackInfo();
        return artistName;
    }

    public static long[] getQueue() {
        long[] ids = new long[queue.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = queue.get(i);
        }
        return ids;
    }

    public static int getQueuePosition() {
        return queuePosition;
    }

    /**
     * Plays the queue entry at index.
     */
    public static void setQueuePosition(int index) {
        if (index >= 0 && index < queue.size()) {
            playEntry(index);
        }
    }

    /**
     * Takes the song out of the playlist.
     */
    public static void removeFromPlaylist(Context context, long songId, long playlistId) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        context.getContentResolver().delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?",
                new String[]{String.valueOf(songId)});
    }

    /**
     * Renames the playlist. Throws IllegalArgumentException for an empty name and
     * IllegalStateException when no playlist has that id.
     */
    public static void renamePlaylist(Context context, String newName, long playlistId) {
        if (newName == null || newName.trim().isEmpty()) {
            throw new IllegalArgumentException("Empty playlist name");
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, newName);
        int rows = context.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(playlistId)});
        if (rows == 0) {
            throw new IllegalStateException("No playlist " + playlistId);
        }
    }

    /**
     * Appends the songs to the playlist after its last entry. Songs already in it are skipped.
     */
    public static void addToPlaylist(Context context, long[] ids, long playlistId) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Set<Long> present = new HashSet<>();
        int order = 0;
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                present.add(cursor.getLong(0));
                order = Math.max(order, cursor.getInt(1));
            }
            cursor.close();
        }
        List<ContentValues> rows = new ArrayList<>();
        for (long id : ids) {
            if (id > 0 && present.add(id)) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, id);
                values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, ++order);
                rows.add(values);
            }
        }
        if (!rows.isEmpty()) {
            resolver.bulkInsert(uri, rows.toArray(new ContentValues[rows.size()]));
        }
    }

    /**
     * Makes an empty playlist and returns its id (-1 when the provider refused it).
     */
    public static long createPlaylist(Context context, String name) {
        long now = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        values.put(MediaStore.Audio.Playlists.DATE_ADDED, now);
        values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, now);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        return uri != null ? ContentUris.parseId(uri) : -1;
    }

    private static Context getContext() {
        return MyApp.getAppContext();
    }

    /**
     * Makes index the current entry and starts it.
     */
    private static void playEntry(int index) {
        queuePosition = index;
        if (prepareCurrent()) {
            startPlayer();
        } else {
            notifyChange();
        }
    }

    /**
     * Gives the current entry's content URI to the player and prepares it synchronously.
     */
    private static boolean prepareCurrent() {
        Context context = getContext();
        prepared = false;
        playRecorded = false;
        if (player == null) {
            player = new MediaPlayer();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The end of the last song leaves it current, stopped; playOrPause starts it
                    // again as a new play.
                    playRecorded = false;
                    if (queuePosition + 1 < queue.size()) {
                        playEntry(queuePosition + 1);
                    } else {
                        notifyChange();
                    }
                }
            });
        }
        try {
            player.reset();
            player.setDataSource(context, ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, getCurrentAudioId()));
            player.prepare();
            prepared = true;
        } catch (Exception e) {
            Log.e(TAG, "Cannot play " + getCurrentAudioId(), e);
        }
        return prepared;
    }

    /**
     * Starts the prepared player at the Settings speed, records a new play in the history and
     * arms the auto-quit time.
     */
    private static void startPlayer() {
        Context context = getContext();
        player.start();
        if (Build.VERSION.SDK_INT >= 23) {
            int index = PreferencesUtility.getInstance(context).getSpeed();
            float speed = SPEEDS[Math.max(1, Math.min(SPEEDS.length, index)) - 1];
            try {
                player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            } catch (Exception e) {
                Log.e(TAG, "Speed " + speed + " not applied", e);
            }
        }
        if (!playRecorded) {
            playRecorded = true;
            TopTracksLoader.recordPlay(context, getCurrentAudioId());
        }
        scheduleQuit(PreferencesUtility.getInstance(context).getQuitTime());
        notifyChange();
    }

    /**
     * Arms the Settings time when a song starts, unless it is already pending.
     */
    private static void scheduleQuit(int minutes) {
        if (minutes != quitMinutes) {
            setQuitTime(minutes);
        }
    }

    /**
     * Keeps one pending auto-quit, minutes from now: a new time replaces the pending one, 0 or
     * less cancels it. Settings calls it when a time is chosen or auto-quit is switched off.
     */
    public static void setQuitTime(int minutes) {
        if (quitHandler == null) {
            quitHandler = new Handler(Looper.getMainLooper());
        }
        quitHandler.removeCallbacks(quitRunnable);
        quitMinutes = Math.max(minutes, 0);
        if (minutes > 0) {
            quitHandler.postDelayed(quitRunnable, minutes * 60000L);
        }
    }

    private static void stopPlayer() {
        if (player != null) {
            player.reset();
        }
        prepared = false;
        playRecorded = false;
    }

    /**
     * Reads the current song's names and ids from the media provider when the song changed.
     */
    private static void loadTrackInfo() {
        long id = getCurrentAudioId();
        if (id == trackInfoId) {
            return;
        }
        trackName = "";
        artistName = "";
        albumId = -1;
        artistId = -1;
        trackInfoId = -1;
        if (id < 0) {
            return;
        }
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ARTIST_ID},
                MediaStore.Audio.Media._ID + " = ?", new String[]{String.valueOf(id)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                trackName = cursor.getString(0) != null ? cursor.getString(0) : "";
                artistName = cursor.getString(1) != null ? cursor.getString(1) : "";
                albumId = cursor.getLong(2);
                artistId = cursor.getLong(3);
                trackInfoId = id;
            }
            cursor.close();
        }
    }

    private static void notifyChange() {
        Context context = getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(META_CHANGED));
        }
    }
}
