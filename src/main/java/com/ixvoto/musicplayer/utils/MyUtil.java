package com.ixvoto.musicplayer.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.ixvoto.musicplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Static helpers and state shared by the screens: the selected theme and its backgrounds, the
 * permission request, album art and track lookups, label strings, sharing and deleting songs,
 * and leaving screens. init(Context) keeps the application context the helpers without a
 * Context argument use, and reads the saved theme.
 */
public class MyUtil {

    /**
     * True when the user owns the ad-free "pro" item.
     */
    public static boolean isFreeAdd = false;
    public static boolean doubleBackToExitPressedOnce = false;
    public static int count = 0;

    /**
     * What a list of songs handed to MusicPlayer comes from.
     */
    public enum IdType {
        NA
    }

    private static final String THEME = "selected_theme";
    private static final String DEFAULT_THEME = "basic";
    private static final int PERMISSION_REQUEST_CODE = 7001;
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
    private static final String[] TRACK_INFO_COLUMNS = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.ALBUM_ID
    };
    /**
     * Ids per "_id IN (...)" statement, below SQLite's limit of 999 parameters.
     */
    private static final int IDS_PER_STATEMENT = 500;

    private static Context sContext;
    private static String sTheme = DEFAULT_THEME;
    private static PermissionCallback sPermissionCallback;

    /**
     * Keeps the application context and reads the saved theme. Cheap, so it may run often.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sTheme = prefs().getString(THEME, DEFAULT_THEME);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(sContext);
    }

    /**
     * The saved theme name ("basic", "black" or "blur"); "basic" when none is saved.
     */
    public static String getSelectedTheme() {
        return sTheme;
    }

    /**
     * Saves the theme name; a changed theme also tells the Now Playing screen to redraw itself.
     */
    public static void saveSelectedTheme(String theme) {
        boolean changed = !theme.equals(sTheme);
        sTheme = theme;
        prefs().edit().putString(THEME, theme).apply();
        if (changed) {
            PreferencesUtility.getInstance(sContext).setNowPlayingThemeChanged(true);
        }
    }

    /**
     * The "black" theme background: a darkened copy of src.
     */
    public static Bitmap darken(Bitmap src) {
        if (src == null) {
            return null;
        }
        return tint(src, Color.BLACK, 0.6f);
    }

    /**
     * The "blur" theme background: the splash_bg picture, blurred and tinted green.
     */
    public static Drawable blurredGreenBackground() {
        int green = ContextCompat.getColor(sContext, R.color.colorPrimaryGreen);
        Bitmap background = BitmapFactory.decodeResource(sContext.getResources(), R.drawable.splash_bg);
        if (background == null) {
            return new ColorDrawable(green);
        }
        return new BitmapDrawable(sContext.getResources(), tint(fastblur(background, 0.25f, 8), green, 0.5f));
    }

    /**
     * A copy of src scaled by scale and blurred with the given radius (a box blur run twice in
     * each direction, which comes close to a gaussian blur).
     */
    public static Bitmap fastblur(Bitmap src, float scale, int radius) {
        if (src == null) {
            return null;
        }
        int width = Math.max(1, Math.round(src.getWidth() * scale));
        int height = Math.max(1, Math.round(src.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(src, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius > 0) {
            int[] transposed = new int[pixels.length];
            for (int pass = 0; pass < 2; pass++) {
                boxBlurRows(pixels, transposed, width, height, radius);
                boxBlurRows(transposed, pixels, height, width, radius);
            }
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Blurs each row of in (width x height) with a box of 2 * radius + 1 pixels, edges repeated,
     * and writes the result transposed into out (height x width). Two calls blur both ways.
     */
    private static void boxBlurRows(int[] in, int[] out, int width, int height, int radius) {
        int size = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + Math.min(Math.max(i, 0), width - 1)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                int added = in[row + Math.min(x + radius + 1, width - 1)];
                int removed = in[row + Math.max(x - radius, 0)];
                a += (added >>> 24) - (removed >>> 24);
                r += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
                g += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
                b += (added & 0xff) - (removed & 0xff);
            }
        }
    }

    /**
     * A copy of src with every pixel moved amount (0..1) of the way towards color; alpha is kept.
     */
    private static Bitmap tint(Bitmap src, int color, float amount) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] & 0xff000000) | (mix(pixels[i], color, amount) & 0x00ffffff);
        }
        Bitmap tinted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        tinted.setPixels(pixels, 0, width, 0, 0, width, height);
        return tinted;
    }

    /**
     * The colour amount (0..1) of the way from the colour from to the colour to.
     */
    private static int mix(int from, int to, float amount) {
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * amount),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * amount),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * amount),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * amount));
    }

    /**
     * The default album art (default_ic_1) drawn at width x height.
     */
    public static Bitmap getBitmapFromResource(int width, int height) {
        Drawable art = ContextCompat.getDrawable(sContext, R.drawable.default_ic_1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        art.setBounds(0, 0, width, height);
        art.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The selected theme's main colour, muted towards grey.
     */
    public static int getMutedSelectedColor() {
        int color = R.color.colorPrimary;
        if (sTheme.contains("black")) {
            color = R.color.colorPrimaryBlack;
        } else if (sTheme.contains("blur")) {
            color = R.color.colorPrimaryGreen;
        }
        return mix(ContextCompat.getColor(sContext, color), Color.GRAY, 0.4f);
    }

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(sContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the user for permission; the answer reaches callback through
     * onRequestPermissionsResult. The request is posted to the main thread, so it may be called
     * from another.
     */
    public static void askForPermission(final Activity activity, final String permission, PermissionCallback callback) {
        sPermissionCallback = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST_CODE);
            }
        });
    }

    /**
     * Hands the answer to the request made by askForPermission to its callback: granted only
     * when every asked permission was granted.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE || sPermissionCallback == null) {
            return;
        }
        PermissionCallback callback = sPermissionCallback;
        sPermissionCallback = null;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            callback.permissionGranted();
        } else {
            callback.permissionRefused();
        }
    }

    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
    }

    /**
     * The media provider row of that song (title, album, artist, duration, path, size, album
     * id); empty when there is none.
     */
    public static Cursor getTrackInfo(long audioId) {
        Cursor cursor = sContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                TRACK_INFO_COLUMNS, MediaStore.Audio.Media._ID + " = ?", new String[]{String.valueOf(audioId)}, null);
        return cursor != null ? cursor : new MatrixCursor(TRACK_INFO_COLUMNS);
    }

    /**
     * "m:ss", or "h:mm:ss" from an hour on.
     */
    public static String makeShortTimeString(Context context, long secs) {
        long hours = secs / 3600;
        long minutes = (secs % 3600) / 60;
        long seconds = secs % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * The plural string pluralsId for count, e.g. "3 songs".
     */
    public static String makeLabel(Context context, int pluralsId, int count) {
        return context.getResources().getQuantityString(pluralsId, count, count);
    }

    public static String makeCombinedString(Context context, String first, String second) {
        return first + " | " + second;
    }

    /**
     * Offers the songs' content URIs to the apps that take audio, through a chooser.
     */
    public static void shareTracks(Context context, long[] ids) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (long id : ids) {
            uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
        }
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
        share.setType("audio/*");
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(share, "Share");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Removes the songs from the library: their media provider rows, then their files. Done when
     * it returns.
     */
    public static void deleteTracks(Context context, long[] ids) {
        ContentResolver resolver = context.getContentResolver();
        for (int start = 0; start < ids.length; start += IDS_PER_STATEMENT) {
            long[] part = Arrays.copyOfRange(ids, start, Math.min(ids.length, start + IDS_PER_STATEMENT));
            StringBuilder selection = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
            String[] args = new String[part.length];
            for (int i = 0; i < part.length; i++) {
                selection.append(i == 0 ? "?" : ",?");
                args[i] = String.valueOf(part[i]);
            }
            selection.append(")");
            ArrayList<String> paths = new ArrayList<>();
            Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.DATA}, selection.toString(), args, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        paths.add(cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }
            }
            resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection.toString(), args);
            for (String path : paths) {
                if (path != null) {
                    new File(path).delete();
                }
            }
        }
    }

    /**
     * Back at the library root: the activity's own Back handling decides (MainActivity exits on
     * a second press within 2 s), so pressing Back in a tab works as it does elsewhere.
     */
    public static void exitFromApp(AppCompatActivity activity) {
        activity.onBackPressed();
    }

    /**
     * Leaves the current screen as Back does (MainActivity pops its fragment back stack).
     */
    public static void exitFromFragment(AppCompatActivity activity) {
        activity.onBackPressed();
    }

    /**
     * Empties the app's cache directory.
     */
    public static void deleteCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
