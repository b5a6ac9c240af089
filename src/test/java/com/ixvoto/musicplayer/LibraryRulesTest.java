package com.ixvoto.musicplayer;

import com.ixvoto.musicplayer.loders.AlbumLoader;
import com.ixvoto.musicplayer.loders.AlbumSongLoader;
import com.ixvoto.musicplayer.loders.ArtistLoader;
import com.ixvoto.musicplayer.loders.ArtistSongLoader;
import com.ixvoto.musicplayer.loders.LastAddedLoader;
import com.ixvoto.musicplayer.loders.PlaylistLoader;
import com.ixvoto.musicplayer.loders.PlaylistSongLoader;
import com.ixvoto.musicplayer.loders.SongLoader;
import com.ixvoto.musicplayer.models.Album;
import com.ixvoto.musicplayer.models.Artist;
import com.ixvoto.musicplayer.models.Playlist;
import com.ixvoto.musicplayer.models.Song;
import com.ixvoto.musicplayer.utils.MyUtil;
import com.ixvoto.musicplayer.utils.PreferencesUtility;
import com.ixvoto.musicplayer.utils.Utility;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The library rules the screens rest on, through the loaders, MyUtil and MusicPlayer they call.
 */
public class LibraryRulesTest extends AppTestBase {

    /**
     * The songs' ids, in list order.
     */
    private static List<Long> ids(List<Song> songs) {
        List<Long> ids = new ArrayList<>();
        for (Song song : songs) {
            ids.add(song.id);
        }
        return ids;
    }

    private List<String> playlistNames(boolean defaultIncluded) {
        List<String> names = new ArrayList<>();
        for (Playlist playlist : PlaylistLoader.getPlaylists(app, defaultIncluded)) {
            names.add(playlist.name);
        }
        return names;
    }

    /**
     * Search (Songs tab and detail screens): songs, albums and artists matching the query, at most
     * the limit, by name; removeDuplicates drops repeated songs and keeps the first order.
     */
    @Test
    public void searchKeepsToLimitAndDropsDuplicates() {
        List<Song> glass = SongLoader.searchSongs(app, "glass", 10);
        assertEquals(Arrays.asList(8L, 7L), ids(glass));
        assertEquals(Arrays.asList(8L), ids(SongLoader.searchSongs(app, "glass", 1)));
        List<Album> albums = AlbumLoader.getAlbums(app, "er", 2);
        assertEquals(2, albums.size());
        assertEquals("Lanterns", albums.get(0).title);
        assertEquals(3, AlbumLoader.getAlbums(app, "er", 10).size());
        List<Artist> artists = ArtistLoader.getArtists(app, "o", 2);
        assertEquals(2, artists.size());
        assertEquals("Mira Solano", artists.get(0).name);
        assertEquals(3, ArtistLoader.getArtists(app, "o", 10).size());

        List<Song> all = SongLoader.getAllSongs(app);
        List<Song> doubled = new ArrayList<>(glass);
        doubled.addAll(all);
        List<Song> unique = Utility.removeDuplicates(doubled);
        assertEquals(12, unique.size());
        assertEquals(Arrays.asList(8L, 7L, all.get(0).id), ids(unique.subList(0, 3)));
    }

    /**
     * Playlists (jobs 7, 13, 14): make, list (built-in lists first, Favourites made once), add
     * (songs already in it skipped), remove, rename (a blank name or a missing playlist throws).
     */
    @Test
    public void playlistMakeAddRemoveRename() {
        long id = MusicPlayer.createPlaylist(app, "Road");
        assertEquals(Arrays.asList("Recently Added", "Recently Played", "Most Played", "Favourites", "Road"),
                playlistNames(true));
        assertEquals(Arrays.asList("Favourites", "Road"), playlistNames(false));

        MusicPlayer.addToPlaylist(app, new long[]{8, 9}, id);
        MusicPlayer.addToPlaylist(app, new long[]{9, 0, 10}, id);
        assertEquals(Arrays.asList(8L, 9L, 10L), ids(PlaylistSongLoader.getSongsInPlaylist(app, id)));
        MusicPlayer.removeFromPlaylist(app, 9, id);
        assertEquals(Arrays.asList(8L, 10L), ids(PlaylistSongLoader.getSongsInPlaylist(app, id)));

        MusicPlayer.renamePlaylist(app, "Trip", id);
        assertEquals(Arrays.asList("Favourites", "Trip"), playlistNames(false));
        try {
            MusicPlayer.renamePlaylist(app, "  ", id);
            fail("a blank name was taken");
        } catch (IllegalArgumentException expected) {
            assertEquals(Arrays.asList("Favourites", "Trip"), playlistNames(false));
        }
        try {
            MusicPlayer.renamePlaylist(app, "Gone", id + 100);
            fail("a missing playlist was renamed");
        } catch (IllegalStateException expected) {
            // As the rename dialog expects.
        }
    }

    /**
     * Delete (job 25): the songs leave the provider, their playlists, album and artist.
     */
    @Test
    public void deletedSongsLeaveTheLibrary() {
        Song song = SongLoader.searchSongs(app, "Glass Houses", 1).get(0);
        long playlist = MusicPlayer.createPlaylist(app, "Mix");
        MusicPlayer.addToPlaylist(app, new long[]{7, 8}, playlist);

        MyUtil.deleteTracks(app, new long[]{8, 1});
        assertEquals(0, MyUtil.getTrackInfo(8).getCount());
        assertEquals(10, SongLoader.getAllSongs(app).size());
        assertEquals(Arrays.asList(7L), ids(PlaylistSongLoader.getSongsInPlaylist(app, playlist)));
        assertEquals(Arrays.asList(7L, 9L), ids(AlbumSongLoader.getSongsForAlbum(app, song.albumId)));
        assertEquals(Arrays.asList(7L, 9L), ids(ArtistSongLoader.getSongsForArtist(app, song.artistId)));
    }

    /**
     * Themes (job 19): "basic" until one is saved; a saved theme is read back and tells Now
     * Playing to redraw.
     */
    @Test
    public void themeNameDefaultsToBasicAndIsSaved() {
        MyUtil.init(app);
        assertEquals("basic", MyUtil.getSelectedTheme());
        MyUtil.saveSelectedTheme("blur");
        MyUtil.init(app);
        assertEquals("blur", MyUtil.getSelectedTheme());
        assertTrue(PreferencesUtility.getInstance(app).didNowplayingThemeChanged());
    }

    /**
     * Recently Added (job 7): the songs added in the last four weeks, newest first.
     */
    @Test
    public void lastAddedAreTheNewSongsNewestFirst() {
        assertEquals(Arrays.asList(7L, 8L, 9L), ids(LastAddedLoader.getLastAddedSongs(app)));
    }
}
