/*
 * load rebuilds the artist rows on every reload, and open, check and the adapter share that list,
 * so each position counts the ad slots too. The adapter reports the ticked artist ids, and songIds
 * gathers each artist's songs, in tick order, into one id list without repeats.
 */
package com.ixvoto.musicplayer.fragments;

import android.support.v7.widget.RecyclerView;

import com.ixvoto.musicplayer.adapters.ArtistAdapter;
import com.ixvoto.musicplayer.loders.ArtistLoader;
import com.ixvoto.musicplayer.loders.ArtistSongLoader;
import com.ixvoto.musicplayer.models.Artist;
import com.ixvoto.musicplayer.models.Song;
import com.ixvoto.musicplayer.utils.NavigationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Artists tab: every artist, with an ad row every tenth position; a tap opens the artist, and
 * the footer acts on the songs of the ticked artists.
 */
public class ArtistFragment extends MainFragment.TabListFragment {

    private ArtistAdapter mAdapter;
    private List<Object> mRecyclerViewItems = new ArrayList<>();

    @Override
    protected void load() throws Exception {
        List<Artist> artists = ArtistLoader.getAllArtists(getActivity());
        // With 12 artists an AdView goes to 0 and another to 10, so position 10 is an ad and
        // position 11 holds artists.get(9).
        mRecyclerViewItems = withAdRows(artists);
        mAdapter = new ArtistAdapter(getActivity(), artists, mRecyclerViewItems);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void open(int position) throws Exception {
        Object item = mRecyclerViewItems.get(position);
        // Ad slots are not Artist rows, so tapping one opens nothing.
        if (item instanceof Artist) {
            NavigationUtils.navigateToArtist(getActivity(), ((Artist) item).id, null, false);
        }
    }

    @Override
    protected void check(RecyclerView.ViewHolder holder, int position, boolean force) throws Exception {
        mAdapter.setSingleCheck(holder, position, force);
    }

    @Override
    protected void setChkBoxVisible(boolean visible) throws Exception {
        mAdapter.setChkBoxVisible(visible);
        // All rows are rebound so every checkbox appears or disappears at once.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected List<?> selected() throws Exception {
        return mAdapter.selected();
    }

    @Override
    protected long[] songIds(List<?> selected) throws Exception {
        List<Song> songs = new ArrayList<>();
        for (Object artistId : selected) {
            // Each entry is an artist id boxed as Long; toIds drops songs already taken from
            // another ticked artist.
            songs.addAll(ArtistSongLoader.getSongsForArtist(getActivity(), (Long) artistId));
        }
        return toIds(songs);
    }
}
