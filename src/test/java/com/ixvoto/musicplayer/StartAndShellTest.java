package com.ixvoto.musicplayer;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.ixvoto.musicplayer.activities.MainActivity;
import com.ixvoto.musicplayer.activities.NowPlayingActivity;
import com.ixvoto.musicplayer.activities.SplashActivity;
import com.ixvoto.musicplayer.fragments.AlbumDetailFragment;
import com.ixvoto.musicplayer.fragments.ArtistMusicFragment;
import com.ixvoto.musicplayer.fragments.FolderFragment;
import com.ixvoto.musicplayer.fragments.MainFragment;
import com.ixvoto.musicplayer.fragments.PlaylistFragment;
import com.ixvoto.musicplayer.fragments.QueueFragment;
import com.ixvoto.musicplayer.fragments.SongsFragment;
import com.ixvoto.musicplayer.stubs.StartCheckServer;
import com.ixvoto.musicplayer.subfragments.QuickControlsFragment;
import com.ixvoto.musicplayer.utils.MyUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 to 3: the splash and its start check, MainActivity's shell, and its intent actions.
 */
public class StartAndShellTest extends AppTestBase {

    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    @After
    public void stopServer() {
        StartCheckServer.stop();
    }

    /**
     * Job 1: the server answers success true, so the splash opens MainActivity 1 s later and
     * leaves; billing finds no purchase, so ads stay.
     */
    @Test
    public void splashOpensMainWhenServerSaysTrue() throws Exception {
        serve(true, null);
        long start = SystemClock.uptimeMillis();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash, 5000);
        assertTrue(SystemClock.uptimeMillis() - start >= 1000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertFalse(MyUtil.isFreeAdd);
        assertFalse(splash.getSharedPreferences("mybmusicpref", 0).contains("isPurchased"));
    }

    /**
     * Job 1 rules: success false shows the server's message and leaves without MainActivity;
     * without a network the splash goes on after 1 s without asking the (stopped) server.
     */
    @Test
    public void splashFalseLeavesAndNoNetworkGoesOn() throws Exception {
        serve(false, "Please update the app");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil("the server's message",
                () -> "Please update the app".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted(splash, 1500));
        assertTrue(splash.isFinishing());

        StartCheckServer.stop();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(nextStarted(splash, 900));
        assertEquals(MainActivity.class.getName(), nextStarted(splash, 200).getComponent().getClassName());
    }

    /**
     * Job 2: with storage permission MainActivity shows the library tabs and the mini player bar.
     */
    @Test
    public void mainShowsLibraryTabsAndMiniPlayer() {
        final MainActivity activity = startMain();
        assertTrue(container(activity) instanceof MainFragment);
        assertEquals("Songs Playlists Folders Artists Albums Queue", tabs());
        assertNotNull(waitForList(activity, SongsFragment.class, R.id.recyclerview));
        waitUntil("the mini player", () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.quickcontrols_container) instanceof QuickControlsFragment);
    }

    /**
     * Job 2 rule: MainActivity asks for storage at start; refused, it closes; granted, the
     * library shows.
     */
    @Test
    public void storagePermissionAnswerDecides() {
        shadowOf(app).denyPermissions(READ, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int answer : new int[]{PERMISSION_DENIED, PERMISSION_GRANTED}) {
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitUntil("the request", () -> shadowOf(activity).getLastRequestedPermission() != null);
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                    new String[]{READ}, new int[]{answer});
            idle(300);
            assertEquals(answer == PERMISSION_DENIED, activity.isFinishing());
            assertEquals(answer == PERMISSION_GRANTED, container(activity) instanceof MainFragment);
        }
    }

    /**
     * Job 2 rule (the back-twice exit): one Back at the root only shows the toast, a second
     * within 2 s finishes; after 2 s the window starts over.
     */
    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        Field last = MainActivity.class.getDeclaredField("back_pressed");
        last.setAccessible(true);
        last.setLong(null, 0);  // static: a press of an earlier test must not count
        MainActivity activity = startMain();
        activity.onBackPressed();
        assertEquals("Press BACK again to close Music", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100);  // MainActivity reads the real clock
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Job 3: each intent action MainActivity reads at start lands on its screen; the album and
     * artist ones open the album or artist their extra names.
     */
    @Test
    public void intentActionsLandOnTheirScreens() {
        Object[][] screens = {{"navigate_library", MainFragment.class},
                {"navigate_playlist", PlaylistFragment.class}, {"navigate_folder", FolderFragment.class},
                {"navigate_queue", QueueFragment.class}};
        for (Object[] screen : screens) {
            Fragment shown = container(startMain(intent((String) screen[0])));
            assertTrue((String) screen[0], ((Class<?>) screen[1]).isInstance(shown));
        }
        String[] album = secondRow(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, MediaStore.Audio.Albums.ALBUM);
        opensTitled(intent("navigate_album").putExtra("album_id", Long.parseLong(album[0])),
                AlbumDetailFragment.class, album[1]);
        String[] artist = secondRow(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Artists.ARTIST);
        opensTitled(intent("navigate_artist").putExtra("artist_id", Long.parseLong(artist[0])),
                ArtistMusicFragment.class, artist[1]);

        MainActivity activity = startMain(intent("navigate_nowplaying"));
        assertTrue(container(activity) instanceof MainFragment);
        assertEquals(NowPlayingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Job 3: a VIEW intent of an audio file clears the queue, plays that file and opens Now
     * Playing.
     */
    @Test
    public void viewIntentPlaysTheFileAndOpensNowPlaying() {
        MusicPlayer.addToQueue(app, new long[]{1, 2, 3}, 0, MyUtil.IdType.NA);
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.TITLE + "=?", new String[]{"Tidewater"}, null);
        assertTrue(c.moveToFirst());
        long id = c.getLong(0);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(c.getString(1))));
        c.close();
        MainActivity activity = startMain(view.setClass(app, MainActivity.class));
        waitUntil("playback", MusicPlayer::isPlaying);
        assertEquals(id, MusicPlayer.getCurrentAudioId());
        assertArrayEquals(new long[]{id}, MusicPlayer.getQueue());
        assertEquals(NowPlayingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private void opensTitled(Intent intent, Class<? extends Fragment> type, final String title) {
        final Fragment shown = container(startMain(intent));
        assertTrue(type.isInstance(shown));
        waitUntil(title, () -> title.equals(((Toolbar) shown.getView().findViewById(R.id.toolbar))
                .getTitle().toString()));
    }

    /** The id and name of the second row, so that neither a default 0 nor the first row passes. */
    private String[] secondRow(Uri uri, String name) {
        Cursor c = app.getContentResolver().query(uri, new String[]{"_id", name}, null, null, "_id");
        assertTrue(c.moveToPosition(1));
        String[] row = {c.getString(0), c.getString(1)};
        c.close();
        return row;
    }

    private Intent intent(String action) {
        return new Intent(app, MainActivity.class).setAction(action);
    }

    private static Fragment container(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String tabs() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < MainFragment.tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = MainFragment.tabLayout.getTabAt(i);
            names.append(i == 0 ? "" : " ").append(tab.getText());
        }
        return names.toString();
    }

    /** Idles up to ms, returning the activity the splash started by then, or null. */
    private static Intent nextStarted(Activity splash, long ms) {
        for (long waited = 0; waited < ms; waited += 100) {
            idle(100);
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    /** Starts the start-check server on the app's port, waiting while another run holds it. */
    private static void serve(boolean success, String message) throws Exception {
        for (int i = 0; ; i++) {
            try {
                StartCheckServer.start(8765, success, message);
                return;
            } catch (BindException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /**
     * Job 3 rule: an album opened without the goToNowPlaying extra (as a search result opens it)
     * does not tell the album screen to go to Now Playing.
     */
    @Test
    public void albumWithoutNowPlayingExtraIsNotSentThere() {
        Fragment shown = container(startMain(intent("navigate_album").putExtra("album_id", 1L)));
        assertFalse(shown.getArguments().getBoolean("goToNowPlaying", true));
    }

    /**
     * Job 3: a VIEW intent of another app's content URI (a file manager sharing a file) plays the
     * library song of that file name; a file the library lacks leaves the queue as it was.
     */
    @Test
    public void viewIntentOfAnotherAppsContentUriPlaysTheLibrarySong() {
        ShadowContentResolver.registerProviderInternal("com.example.files", new SharedFiles());
        MusicPlayer.addToQueue(app, new long[]{1, 2, 3}, 0, MyUtil.IdType.NA);
        startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.example.files/Download/note.mp3"))
                .setClass(app, MainActivity.class));
        assertArrayEquals(new long[]{1, 2, 3}, MusicPlayer.getQueue());
        startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.example.files/Music/02%20Tidewater.mp3"))
                .setClass(app, MainActivity.class));
        waitUntil("playback", MusicPlayer::isPlaying);
        assertEquals("Tidewater", MusicPlayer.getTrackName());
    }

    /** Another app's shared files: a content URI's display name is its last path segment. */
    public static class SharedFiles extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "audio/mpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
