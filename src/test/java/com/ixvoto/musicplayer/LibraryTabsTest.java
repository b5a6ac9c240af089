package com.ixvoto.musicplayer;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvoto.musicplayer.activities.MainActivity;
import com.ixvoto.musicplayer.adapters.SongsListAdapter;
import com.ixvoto.musicplayer.fragments.AlbumDetailFragment;
import com.ixvoto.musicplayer.fragments.AlbumFragment;
import com.ixvoto.musicplayer.fragments.ArtistFragment;
import com.ixvoto.musicplayer.fragments.ArtistMusicFragment;
import com.ixvoto.musicplayer.fragments.FolderDetailFragment;
import com.ixvoto.musicplayer.fragments.FolderFragment;
import com.ixvoto.musicplayer.fragments.MainFragment;
import com.ixvoto.musicplayer.fragments.PlaylistDetailFragment;
import com.ixvoto.musicplayer.fragments.PlaylistFragment;
import com.ixvoto.musicplayer.fragments.QueueFragment;
import com.ixvoto.musicplayer.fragments.SongsFragment;
import com.ixvoto.musicplayer.widgets.BubbleTextGetter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.stream.LongStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class LibraryTabsTest extends AppTestBase {

    private static final String MUSIC = "/storage/emulated/0/Music/";
    private MainActivity activity;
    private Fragment tab;
    private RecyclerView list;

    /**
     * Job 5: the Albums tab lists every album by title after the ad row at 0; a tap opens that
     * album's detail screen.
     */
    @Test
    public void albumsTabListsAlbumsAndTapOpensTheAlbum() {
        openTab("Albums", AlbumFragment.class);
        assertEquals(0, list.getAdapter().getItemViewType(0));
        assertRows(R.id.album_title, "Glass Houses", "Lanterns", "Tidewater", "Winter Suite");
        tap(list, 3);
        assertEquals(idOf(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, "album", "Tidewater"),
                opened(AlbumDetailFragment.class).getArguments().getLong("album_id"));
    }

    /**
     * Jobs 5 and 25 on a tab: a long press starts selection ("N Selected", footer), the footer's
     * Play plays the ticked albums' songs in track order; Delete, confirmed, removes an album's
     * songs from the media provider and the album from the list.
     */
    @Test
    public void albumsTabSelectionPlaysAndDeletesTheAlbumsSongs() {
        openTab("Albums", AlbumFragment.class);
        longPress(list, 3); // Tidewater: ids 1, 2, 3
        tap(list, 1); // Glass Houses: ids 7, 8, 9
        View footer = tab.getView().findViewById(R.id.linear_footer);
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals("2 Selected", MainFragment.toolbar.getTitle().toString());
        footerClick(R.id.linear_play);
        waitUntil("playback", MusicPlayer::isPlaying);
        assertArrayEquals(new long[]{1, 2, 3, 7, 8, 9}, MusicPlayer.getQueue());
        assertEquals(View.GONE, footer.getVisibility());

        longPress(list, 1);
        footerClick(R.id.linear_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle(300);
        assertEquals(9, count(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null));
        assertEquals(0, count(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "album = 'Glass Houses'"));
        assertRows(R.id.album_title, "Lanterns", "Tidewater", "Winter Suite");
    }

    /**
     * Job 6: every artist with "N albums | N songs"; a tap opens that artist's screen.
     */
    @Test
    public void artistsTabShowsCountsAndTapOpensTheArtist() {
        openTab("Artists", ArtistFragment.class);
        assertRows(R.id.artist_name, "Mira Solano", "Northwind Quartet", "The Harbor Lights");
        assertRows(R.id.album_song_count, "1 album | 3 songs", "1 album | 3 songs", "2 albums | 6 songs");
        tap(list, 3);
        assertEquals(idOf(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, "artist", "The Harbor Lights"),
                opened(ArtistMusicFragment.class).getArguments().getLong("artist_id"));
    }

    /**
     * Job 7: the built-in lists, then Favourites; New playlist (named in the dialog) adds a row
     * with its song count, and a tap opens that playlist.
     */
    @Test
    public void playlistsTabMakesANewPlaylistAndOpensIt() {
        openTab("Playlists", PlaylistFragment.class);
        tab.getView().findViewById(R.id.btn_new_playlist).performClick();
        idle(200);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("Road Trip");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(300);
        list = list(tab, R.id.recyclerview);
        assertEquals(5, list.getAdapter().getItemCount());
        String[] names = {"Recently Added", "Recently Played", "Most Played", "Favourites", "Road Trip"};
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], text(i, R.id.album_title));
        }
        assertEquals(" 0 Songs", text(4, R.id.album_artist));
        tap(list, 4);
        PlaylistDetailFragment detail = opened(PlaylistDetailFragment.class);
        assertEquals(idOf(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "name", "Road Trip"),
                detail.getArguments().getLong("playlist_id"));
        assertEquals("Road Trip", detail.getArguments().getString("playlist_name"));
    }

    /**
     * Job 8: every folder holding songs, with its count; a tap opens the folder with its songs.
     */
    @Test
    public void foldersTabShowsCountsAndTapOpensTheFolder() {
        openTab("Folders", FolderFragment.class);
        assertRows(R.id.txt_name, MUSIC + "Classical", MUSIC + "Harbor Lights", MUSIC + "Mira Solano");
        assertRows(R.id.txt_count, "3 Songs", "6 Songs", "3 Songs");
        tap(list, 2);
        assertEquals(MUSIC + "Harbor Lights", opened(FolderDetailFragment.class).getArguments().getString("folder_path"));
        RecyclerView songs = list(waitForList(activity, FolderDetailFragment.class, R.id.recyclerview), R.id.recyclerview);
        try {
            long[] ids = ((SongsListAdapter) songs.getAdapter()).getSongIds();
            assertArrayEquals(new long[]{1, 2, 3, 4, 5, 6}, LongStream.of(ids).filter(id -> id > 0).sorted().toArray());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Job 9: the Queue tab lists the play queue in order; a tap plays that entry.
     */
    @Test
    public void queueTabListsTheQueueAndTapPlaysTheEntry() {
        activity = startMain();
        tap(list(waitForList(activity, SongsFragment.class, R.id.recyclerview), R.id.recyclerview), 2);
        waitUntil("playback", MusicPlayer::isPlaying);
        openTab("Queue", QueueFragment.class);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Crossing at Dawn", text(0, R.id.song_title));
        assertEquals("Tidewater", text(11, R.id.song_title));
        tap(list, 4);
        waitUntil("the tapped entry", () -> "III. Thaw".equals(MusicPlayer.getTrackName()));
        assertEquals(4, MusicPlayer.getQueuePosition());
    }

    /**
     * Job 9 after a delete: the song deleted in the Songs tab leaves the Queue tab, and a tap on
     * a row plays that row's own song.
     */
    @Test
    public void queueTabTapPlaysTheRowsSongAfterADelete() {
        activity = startMain();
        tab = waitForList(activity, SongsFragment.class, R.id.recyclerview);
        list = list(tab, R.id.recyclerview);
        tap(list, 1); // Crossing at Dawn, then Glass Houses, I. First Snow, ...
        waitUntil("playback", MusicPlayer::isPlaying);
        longPress(list, 2);
        footerClick(R.id.linear_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle(300);
        openTab("Queue", QueueFragment.class);
        assertEquals(11, list.getAdapter().getItemCount());
        tap(list, 1);
        waitUntil("the tapped row's song", () -> "I. First Snow".equals(MusicPlayer.getTrackName()));
    }

    /**
     * Back in a tab's selection mode leaves it, as on the Songs tab: footer hidden, mini player
     * shown, the app name as title.
     */
    @Test
    public void backLeavesSelectionModeOnATab() {
        openTab("Artists", ArtistFragment.class);
        longPress(list, 1);
        assertEquals("1 Selected", MainFragment.toolbar.getTitle().toString());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(100);
        assertEquals(View.GONE, tab.getView().findViewById(R.id.linear_footer).getVisibility());
        assertEquals(View.VISIBLE, MainActivity.quickcontrols_container.getVisibility());
        assertEquals(app.getString(R.string.app_name), MainFragment.toolbar.getTitle().toString());
    }

    /**
     * Starts the library (unless started) and pages to the tab with that title.
     */
    private void openTab(String title, Class<? extends Fragment> type) {
        if (activity == null) {
            activity = startMain();
        }
        MainFragment.viewPager.setCurrentItem(MainFragment.arrayListFragmentName.indexOf(title));
        idle(300);
        tab = waitForList(activity, type, R.id.recyclerview);
        list = list(tab, R.id.recyclerview);
    }

    private <T extends Fragment> T opened(Class<T> type) {
        waitUntil(type.getSimpleName(), () -> find(activity, type) != null);
        return find(activity, type);
    }

    private void footerClick(int id) {
        tab.getView().findViewById(id).performClick();
        idle(300);
    }

    /**
     * The rows after the ad row at 0 show these texts in the view with that id.
     */
    private void assertRows(int id, String... texts) {
        assertEquals(texts.length + 1, list.getAdapter().getItemCount());
        String[] shown = new String[texts.length];
        for (int i = 0; i < texts.length; i++) {
            shown[i] = text(i + 1, id);
        }
        assertEquals(Arrays.asList(texts), Arrays.asList(shown));
    }

    private String text(int position, int id) {
        list.scrollToPosition(position);
        idle(100);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private int count(Uri uri, String where) {
        try (Cursor c = app.getContentResolver().query(uri, null, where, null, null)) {
            return c.getCount();
        }
    }

    private long idOf(Uri uri, String column, String name) {
        try (Cursor c = app.getContentResolver().query(uri, new String[]{"_id"}, column + " = ?", new String[]{name}, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * Jobs 5 and 6, the bubble text the Artists and Albums tabs' adapters give (no fast scroller is
     * laid over these tabs, so it is asked for directly): a row's own first letter, nothing on
     * the ad row, and the last row's letter at the end.
     */
    @Test
    public void artistAndAlbumBubbleTextIsTheRowsOwnLetter() {
        openTab("Artists", ArtistFragment.class);
        BubbleTextGetter bubble = (BubbleTextGetter) list.getAdapter();
        assertEquals(Arrays.asList("", "M", "T"), Arrays.asList(bubble.getTextToShowInBubble(0),
                bubble.getTextToShowInBubble(1), bubble.getTextToShowInBubble(3)));
        openTab("Albums", AlbumFragment.class);
        bubble = (BubbleTextGetter) list.getAdapter();
        assertEquals(Arrays.asList("", "G", "W"), Arrays.asList(bubble.getTextToShowInBubble(0),
                bubble.getTextToShowInBubble(1), bubble.getTextToShowInBubble(4)));
    }
}
