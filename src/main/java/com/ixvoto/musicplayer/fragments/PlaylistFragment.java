package com.ixvoto.musicplayer.fragments;

import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvoto.musicplayer.MusicPlayer;
import com.ixvoto.musicplayer.R;
import com.ixvoto.musicplayer.adapters.PlaylistAdapter;
import com.ixvoto.musicplayer.loders.LastAddedLoader;
import com.ixvoto.musicplayer.loders.PlaylistLoader;
import com.ixvoto.musicplayer.loders.PlaylistSongLoader;
import com.ixvoto.musicplayer.loders.SongLoader;
import com.ixvoto.musicplayer.loders.TopTracksLoader;
import com.ixvoto.musicplayer.models.Playlist;
import com.ixvoto.musicplayer.models.Song;
import com.ixvoto.musicplayer.utils.NavigationUtils;
import com.ixvoto.musicplayer.utils.PreferencesUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * The Playlists tab: Recently Added (-1), Recently Played (-2) and Most Played (-3) when shown,
 * then Favourites and the user's playlists. A tap opens the playlist; "New playlist" makes one;
 * the footer plays or shares the songs of the ticked playlists, or deletes the ticked playlists
 * (the built-in lists have nothing to delete).
 */
public class PlaylistFragment extends MainFragment.TabListFragment {

    private PlaylistAdapter mAdapter;
    private List<Playlist> playlists = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        View newPlaylist = rootView.findViewById(R.id.btn_new_playlist);
        newPlaylist.setVisibility(View.VISIBLE);
        newPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewPlaylistDialog();
            }
        });
        return rootView;
    }

    /**
     * Asks for a name (not empty), makes the playlist and lists it.
     */
    private void showNewPlaylistDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.scr_new_playlist))
                .positiveText(getString(R.string.scr_create))
                .negativeText(getString(R.string.scr_cancel))
                .input(getString(R.string.scr_playlist_name_hint), "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        MusicPlayer.createPlaylist(getActivity(), input.toString().trim());
                        reload();
                    }
                })
                .show();
    }

    @Override
    protected void load() throws Exception {
        playlists = PlaylistLoader.getPlaylists(getActivity(), PreferencesUtility.getInstance(getActivity()).showAutoPlaylist());
        mAdapter = new PlaylistAdapter(getActivity(), playlists);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * The built-in lists are told apart by their action; the playlist id goes in the sixth
     * argument, which PlaylistDetailFragment reads.
     */
    @Override
    protected void open(int position) throws Exception {
        Playlist playlist = playlists.get(position);
        String action;
        if (playlist.id == -1) {
            action = "navigate_playlist_lastadded";
        } else if (playlist.id == -2) {
            action = "navigate_playlist_recent";
        } else if (playlist.id == -3) {
            action = "navigate_playlist_toptracks";
        } else {
            action = "navigate_playlist";
        }
        List<Song> songs = songsOf(playlist.id);
        long firstAlbumId = songs.isEmpty() ? -1 : songs.get(0).albumId;
        NavigationUtils.navigateToPlaylistDetail((AppCompatActivity) getActivity(), action, firstAlbumId, playlist.name,
                getResources().getColor(R.color.colorPrimary), playlist.id, null);
    }

    private List<Song> songsOf(long playlistId) {
        if (playlistId == -1) {
            return LastAddedLoader.getLastAddedSongs(getActivity());
        } else if (playlistId == -2) {
            return SongLoader.getSongsForCursor(TopTracksLoader.getRecentCursor(getActivity()));
        } else if (playlistId == -3) {
            return SongLoader.getSongsForCursor(TopTracksLoader.getTopTrackCursor());
        }
        return PlaylistSongLoader.getSongsInPlaylist(getActivity(), playlistId);
    }

    @Override
    protected void check(RecyclerView.ViewHolder holder, int position, boolean force) throws Exception {
        // PlaylistAdapter only toggles; a long press starts a new selection, so the row's box may
        // still show an old tick, which is cleared first so the toggle ticks it.
        if (force) {
            ((CheckBox) holder.itemView.findViewById(R.id.chk_box)).setChecked(false);
        }
        mAdapter.setSingleCheck(holder, position);
    }

    @Override
    protected void setChkBoxVisible(boolean visible) throws Exception {
        mAdapter.setChkBoxVisible(visible);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected List<?> selected() throws Exception {
        return mAdapter.selected();
    }

    @Override
    protected long[] songIds(List<?> selected) throws Exception {
        List<Song> songs = new ArrayList<>();
        for (Object playlistId : selected) {
            songs.addAll(songsOf((Long) playlistId));
        }
        return toIds(songs);
    }

    @Override
    protected String deleteQuestion(int items, int songs) {
        return "Are you sure you want to delete " + items + " playlists?";
    }

    /**
     * Removes the ticked playlists from the media provider; the songs stay.
     */
    @Override
    protected void delete(List<?> selected, long[] songIds) throws Exception {
        for (Object playlistId : selected) {
            if ((Long) playlistId > 0) {
                getActivity().getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                        MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(playlistId)});
            }
        }
    }
}
