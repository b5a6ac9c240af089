// Stand-in for the parts of a phone the app reads its music from, on the Robolectric host: it
// registers MediaProvider (Android's media provider) filled with stubs/data/library.json (what the
// media scanner would find), and gives Robolectric's MediaPlayer and MediaMetadataRetriever shadows
// the duration, type and genre of each of those songs (the audio files themselves).
package com.ixvoto.musicplayer.stubs;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Entry point of the host stand-ins for tests and the start.
 */
public final class HostStandIns {

    private static final long DAY_SECONDS = 24L * 60 * 60;

    private HostStandIns() {
    }

    /**
     * Registers the media provider for authority "media", fills it from the library file when it
     * holds no songs yet, and registers each song in the provider (library songs and rows a test
     * has inserted before calling this again) with the MediaPlayer and MediaMetadataRetriever
     * shadows, under its content URI.
     */
    public static void install(Context context) {
        Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
        ContentResolver resolver = context.getContentResolver();
        Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        JSONArray songs = readLibrary();

        Cursor existing = resolver.query(media, new String[]{MediaStore.Audio.Media._ID}, null, null, null);
        boolean empty = existing.getCount() == 0;
        existing.close();
        Map<String, String> genres = new HashMap<>();
        // The app's own classes are not instrumented by Robolectric, so LastAddedLoader reads the
        // JVM's wall clock; the dates use that clock too (Robolectric's clock starts near 1970).
        long nowSeconds = System.currentTimeMillis() / 1000;
        for (int i = 0; i < songs.length(); i++) {
            JSONObject song = songs.optJSONObject(i);
            genres.put(song.optString(MediaStore.Audio.Media.DATA), song.optString("genre"));
            if (empty) {
                resolver.insert(media, toValues(song, nowSeconds));
            }
        }

        Cursor c = resolver.query(media, new String[]{MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.MIME_TYPE}, null, null, null);
        while (c.moveToNext()) {
            Uri uri = ContentUris.withAppendedId(media, c.getLong(0));
            String path = c.getString(1);
            int duration = c.getInt(2);
            DataSource file = DataSource.toDataSource(context, uri);
            ShadowMediaPlayer.addMediaInfo(file, new ShadowMediaPlayer.MediaInfo(duration, 0));
            ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, c.getString(3));
            if (genres.containsKey(path)) {
                ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_GENRE,
                        genres.get(path));
            }
        }
        c.close();
    }

    /**
     * The provider row of one library song: every key is an audio column, except genre (a tag of
     * the file only) and added_days_ago, which becomes date_added.
     */
    private static ContentValues toValues(JSONObject song, long nowSeconds) {
        ContentValues values = new ContentValues();
        Iterator<String> keys = song.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = song.opt(key);
            if (key.equals("genre")) {
                continue;
            }
            if (key.equals("added_days_ago")) {
                values.put(MediaStore.Audio.Media.DATE_ADDED, nowSeconds - song.optLong(key) * DAY_SECONDS);
            } else if (value instanceof Number) {
                values.put(key, ((Number) value).longValue());
            } else {
                values.put(key, String.valueOf(value));
            }
        }
        return values;
    }

    /**
     * The songs of library.json, read from the test class path (stubs/data).
     */
    private static JSONArray readLibrary() {
        try (InputStream in = HostStandIns.class.getResourceAsStream("/library.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8")).getJSONArray("songs");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the library file library.json", e);
        }
    }
}
