package com.ixvoto.musicplayer;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvoto.musicplayer.activities.MainActivity;
import com.ixvoto.musicplayer.activities.NowPlayingActivity;
import com.ixvoto.musicplayer.adapters.SongsListAdapter;
import com.ixvoto.musicplayer.fragments.FolderDetailFragment;
import com.ixvoto.musicplayer.fragments.MainFragment;
import com.ixvoto.musicplayer.fragments.SongsFragment;
import com.ixvoto.musicplayer.stubs.HostStandIns;
import com.ixvoto.musicplayer.utils.NavigationUtils;
import com.ixvoto.musicplayer.widgets.FastScroller;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.stream.LongStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SongsTabTest extends AppTestBase {

    private MainActivity activity;
    private SongsFragment songs;
    private RecyclerView list;

    /**
     * Job 4: a tap plays the whole list from the tapped song.
     */
    @Test
    public void tapInSongsTabPlaysThatSong() {
        MainActivity activity = startMain();
        SongsFragment songs = waitForList(activity, SongsFragment.class, R.id.recyclerview);
        RecyclerView list = list(songs, R.id.recyclerview);
        tap(list, 2);
        waitUntil("playback", MusicPlayer::isPlaying);
        // Row 0 is an ad row, so the second song of the list (by title) is at row 2.
        assertEquals("Glass Houses", MusicPlayer.getTrackName());
        assertTrue(MusicPlayer.getQueue().length == 12);
    }

    /**
     * Job 4: a long press starts selection (footer, "N Selected"), taps tick more rows, and the
     * footer's Play plays only the ticked songs, in the order ticked, then leaves selection.
     */
    @Test
    public void longPressSelectsAndFooterPlaysOnlyTheTickedSongs() {
        openSongs();
        select(1, 3); // Crossing at Dawn (id 6), I. First Snow (id 10)
        assertEquals(View.VISIBLE, footer().getVisibility());
        assertEquals("2 Selected", MainFragment.toolbar.getTitle().toString());
        footerClick(R.id.linear_play);
        waitUntil("playback", MusicPlayer::isPlaying);
        assertArrayEquals(new long[]{6, 10}, MusicPlayer.getQueue());
        assertEquals("Crossing at Dawn", MusicPlayer.getTrackName());
        assertEquals(View.GONE, footer().getVisibility());
    }

    /**
     * Job 4, fast scroller: dragged to a row, the bubble shows the first letter of that row's own
     * song, nothing on an ad row, and the last row's letter at the bottom.
     */
    @Test
    public void fastScrollerBubbleShowsTheRowsOwnLetter() {
        openSongs();
        assertEquals("", bubbleAt(0));
        assertEquals("C", bubbleAt(1)); // Crossing at Dawn
        assertEquals("T", bubbleAt(13)); // Tidewater
    }

    /**
     * Job 4 search rules: results grouped under Tracks / Album / Artist headers, at most 10 songs,
     * 7 albums and 7 artists; a query matching nothing gives the single "Nothing found" row;
     * tapping a song result plays it alone and opens Now Playing, an album result reopens the
     * library on that album.
     */
    @Test
    public void searchGroupsAndLimitsResults() {
        addSongs(11); // "Echo 1".."Echo 11", each on its own album and artist
        openSongs();
        RecyclerView results = search("zzz");
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("Nothing found", text(results, 0, R.id.section_header));

        results = search("echo");
        assertEquals(27, results.getAdapter().getItemCount());
        for (int i = 0; i < 27; i++) {
            int type = i == 0 || i == 11 || i == 19 ? 10 : i < 11 ? 0 : i < 19 ? 1 : 2;
            assertEquals("row " + i, type, results.getAdapter().getItemViewType(i));
        }
        assertEquals("Tracks", text(results, 0, R.id.section_header));
        assertEquals("Album", text(results, 11, R.id.section_header));
        assertEquals("Artist", text(results, 19, R.id.section_header));

        String song = text(results, 1, R.id.txt_title);
        holder(results, 1).performClick();
        waitUntil("playback", MusicPlayer::isPlaying);
        assertEquals(song, MusicPlayer.getTrackName());
        assertEquals(1, MusicPlayer.getQueue().length);
        assertEquals(NowPlayingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        holder(results, 12).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals("navigate_album", album.getAction());
        assertTrue(album.getLongExtra("album_id", -1) > 4); // one of the Echo albums
    }

    /**
     * Jobs 25 and 4 (Refresh): footer Delete, confirmed, removes the ticked songs from the media
     * provider and the list; menu Refresh then rebuilds the rows without doubling the ad rows.
     */
    @Test
    public void footerDeleteRemovesSongsAndRefreshKeepsRows() {
        openSongs();
        select(1, 2); // ids 6 and 8
        footerClick(R.id.linear_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("the shorter list", () -> list.getAdapter().getItemCount() == 12);
        assertEquals(10, count(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
        assertEquals(0, count(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id IN (6, 8)"));
        assertEquals(View.GONE, footer().getVisibility());

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        idle(500);
        assertEquals("Tracks data updated", ShadowToast.getTextOfLatestToast());
        assertEquals(12, list.getAdapter().getItemCount());
        long[] ids = ids();
        assertEquals(0, ids[0]);
        assertEquals(0, ids[10]);
        assertFalse(LongStream.of(ids).anyMatch(id -> id == 6 || id == 8));
    }

    /**
     * Job 24: footer Share refuses more than 20 songs with a toast and sends nothing; with 20 it
     * starts a chooser over ACTION_SEND_MULTIPLE carrying the ticked songs' content URIs.
     */
    @Test
    public void footerShareSendsUpToTwentySongs() {
        addSongs(9); // 21 songs: rows 1-23, ads at 0, 10, 20
        openSongs();
        select(1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14, 15, 16, 17, 18, 19, 21, 22, 23);
        assertEquals("21 Selected", MainFragment.toolbar.getTitle().toString());
        footerClick(R.id.linear_share);
        assertEquals("You can select upto 20 songs", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(list, 23);
        long[] ticked = new long[20];
        long[] rows = ids();
        for (int i = 1, n = 0; n < 20; i++) {
            if (i % 10 != 0) {
                ticked[n++] = rows[i];
            }
        }
        footerClick(R.id.linear_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(20, uris.size());
        for (int i = 0; i < 20; i++) {
            assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + ticked[i]), uris.get(i));
        }
    }

    private void openSongs() {
        activity = startMain();
        songs = waitForList(activity, SongsFragment.class, R.id.recyclerview);
        list = list(songs, R.id.recyclerview);
    }

    /**
     * Long-presses the first row (starting selection), then taps the others.
     */
    private void select(int... rows) {
        longPress(list, rows[0]);
        for (int i = 1; i < rows.length; i++) {
            tap(list, rows[i]);
        }
    }

    /**
     * Puts a finger on the fast scroller level with the row and reads its bubble.
     */
    private String bubbleAt(int row) {
        FastScroller scroller = (FastScroller) songs.getView().findViewById(R.id.fastscroller);
        float y = scroller.getHeight() * (row + 0.5f) / list.getAdapter().getItemCount();
        long now = SystemClock.uptimeMillis();
        scroller.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, scroller.getWidth() - 1, y, 0));
        return ((TextView) scroller.getChildAt(0)).getText().toString();
    }

    private View footer() {
        return songs.getView().findViewById(R.id.linear_footer);
    }

    private void footerClick(int id) {
        songs.getView().findViewById(id).performClick();
        idle(300);
    }

    private long[] ids() {
        try {
            return ((SongsListAdapter) list.getAdapter()).getSongIds();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Types the query into the toolbar's SearchView and waits for the results list.
     */
    private RecyclerView search(String query) {
        final RecyclerView results = list(songs, R.id.recyclerview_search);
        final int before = results.getAdapter().getItemCount();
        SearchView view = (SearchView) MainFragment.toolbar.getMenu().findItem(R.id.action_search).getActionView();
        view.setQuery(query, false);
        waitUntil("search results", () -> results.getVisibility() == View.VISIBLE
                && results.getAdapter().getItemCount() > 0 && results.getAdapter().getItemCount() != before);
        idle(200);
        return results;
    }

    private static View holder(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) holder(list, position).findViewById(id)).getText().toString();
    }

    private int count(Uri uri, String... where) {
        try (Cursor c = app.getContentResolver().query(uri, null, where.length > 0 ? where[0] : null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Adds songs to the media provider (as the scanner would) and registers them with the host.
     */
    private void addSongs(int n) {
        for (int i = 1; i <= n; i++) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Audio.Media.TITLE, "Echo " + i);
            v.put(MediaStore.Audio.Media.ARTIST, "Echo Artist " + i);
            v.put(MediaStore.Audio.Media.ALBUM, "Echo Album " + i);
            v.put(MediaStore.Audio.Media.DATA, "/storage/emulated/0/Music/Echo/" + i + ".mp3");
            v.put(MediaStore.Audio.Media.DURATION, 200000);
            v.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        }
        HostStandIns.install(app);
    }

    /**
     * Job 4 search: the search key on the typed query keeps its results on screen.
     */
    @Test
    public void searchSubmitKeepsTheResults() {
        openSongs();
        RecyclerView results = search("glass");
        SearchView view = (SearchView) MainFragment.toolbar.getMenu().findItem(R.id.action_search).getActionView();
        view.setQuery("glass", true);
        idle(300);
        assertEquals(View.VISIBLE, results.getVisibility());
    }

    /**
     * Job 4, menu Refresh after songs left the device: the rows change only when the main
     * thread takes the new list, so a scroll before that does not run past the shorter list.
     */
    @Test
    public void refreshChangesTheRowsOnTheMainThread() throws Exception {
        openSongs();
        app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id IN (6, 8)", null);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        Thread.sleep(1000); // the songs are read; the main thread has not run since
        list.scrollBy(0, 10000);
        idle(500);
        assertEquals(12, list.getAdapter().getItemCount());
    }

    /**
     * Job 4, fast scroller over a song with an empty title: the bubble shows nothing for it.
     */
    @Test
    public void fastScrollerBubbleOverAnUntitledSong() {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.TITLE, "");
        v.put(MediaStore.Audio.Media.ARTIST, "Echo Artist");
        v.put(MediaStore.Audio.Media.ALBUM, "Echo Album");
        v.put(MediaStore.Audio.Media.DATA, "/storage/emulated/0/Music/Echo/untitled.mp3");
        v.put(MediaStore.Audio.Media.DURATION, 200000);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        HostStandIns.install(app);
        openSongs();
        assertEquals("", bubbleAt(1));
        assertEquals("C", bubbleAt(2)); // Crossing at Dawn
    }

    /**
     * Job 4 with a second song list: a folder screen emptied by a delete leaves the Songs tab's
     * bubble letters as they were.
     */
    @Test
    public void fastScrollerBubbleAfterAFolderIsEmptied() throws Exception {
        openSongs();
        NavigationUtils.navigateToFolder(activity, "/storage/emulated/0/Music/Classical");
        idle(300);
        FolderDetailFragment folder = waitForList(activity, FolderDetailFragment.class, R.id.recyclerview);
        RecyclerView rows = list(folder, R.id.recyclerview);
        longPress(rows, 1);
        tap(rows, 2);
        tap(rows, 3);
        folder.getView().findViewById(R.id.linear_delete).performClick();
        idle(300);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle(300);
        activity.onBackPressed();
        idle(300);
        assertEquals("C", bubbleAt(1)); // Crossing at Dawn
    }

    /**
     * Job 4 search: a song result tapped just before the results change (the query cleared)
     * still plays.
     */
    @Test
    public void searchSongTapPlaysItWhenTheResultsChangeRightAfter() {
        openSongs();
        RecyclerView results = search("glass");
        String song = text(results, 1, R.id.txt_title);
        holder(results, 1).performClick();
        ((SearchView) MainFragment.toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("", false);
        waitUntil("playback", MusicPlayer::isPlaying);
        assertEquals(song, MusicPlayer.getTrackName());
    }
}
