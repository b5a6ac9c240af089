/*
 * load rebuilds the row list on every reload, and open, check and the adapter all read it by
 * adapter position, so a position counts the ad slots as well. The adapter reports the ticked
 * album ids; songIds turns them into the albums' songs and then into one id list without repeats.
 */
package com.ixvoto.musicplayer.fragments;

import android.support.v7.widget.RecyclerView;

import com.ixvoto.musicplayer.adapters.AlbumAdapter;
import com.ixvoto.musicplayer.loders.AlbumLoader;
import com.ixvoto.musicplayer.loders.AlbumSongLoader;
import com.ixvoto.musicplayer.models.Album;
import com.ixvoto.musicplayer.models.Song;
import com.ixvoto.musicplayer.utils.NavigationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Albums tab: every album, with an ad row every tenth position; a tap opens the album, and
 * the footer acts on the songs of the ticked albums.
 */
public class AlbumFragment extends MainFragment.TabListFragment {

    private AlbumAdapter mAdapter;
    private List<Object> mRecyclerViewItems = new ArrayList<>();

    @Override
    protected void load() throws Exception {
        List<Album> albums = AlbumLoader.getAllAlbums(getActivity());
        // With 15 albums the AdViews go to 0 and 10, so rows run to 16 and position 11 holds
        // albums.get(9).
        mRecyclerViewItems = withAdRows(albums);
        mAdapter = new AlbumAdapter(getActivity(), albums, mRecyclerViewItems);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void open(int position) throws Exception {
        Object item = mRecyclerViewItems.get(position);
        // An AdView slot is not an Album, so a tap on it does nothing.
        if (item instanceof Album) {
            NavigationUtils.navigateToAlbum(getActivity(), ((Album) item).id, null, false);
        }
    }

    @Override
    protected void check(RecyclerView.ViewHolder holder, int position, boolean force) throws Exception {
        mAdapter.setSingleCheck(holder, position, force);
    }

    @Override
    protected void setChkBoxVisible(boolean visible) throws Exception {
        mAdapter.setChkBoxVisible(visible);
        // Every bound row redraws, so each one shows or hides its checkbox.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected List<?> selected() throws Exception {
        return mAdapter.selected();
    }

    @Override
    protected long[] songIds(List<?> selected) throws Exception {
        List<Song> songs = new ArrayList<>();
        // The ids come boxed as Long; a song on two ticked albums appears once after toIds.
        for (Object albumId : selected) {
            songs.addAll(AlbumSongLoader.getSongsForAlbum(getActivity(), (Long) albumId));
        }
        return toIds(songs);
    }
}
