/*
 * load lists the folders from the songs' file paths and pads the list with empty strings, so the
 * folder list, the adapter and every position share one numbering. open and check skip the padded
 * slots by position alone, and the adapter ticks positions, which songIds turns back into folder
 * paths through the same padded list.
 */
package com.ixvoto.musicplayer.fragments;

import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.ixvoto.musicplayer.adapters.FolderAdapter;
import com.ixvoto.musicplayer.models.Song;
import com.ixvoto.musicplayer.utils.NavigationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The Folders tab: every folder that holds songs (the parent folders of the songs' files, sorted),
 * with an empty place-holding entry at each position FolderAdapter draws as an ad row; a tap opens
 * the folder, and the footer acts on the songs of the ticked folders.
 */
public class FolderFragment extends MainFragment.TabListFragment {

    private FolderAdapter mAdapter;
    private List<String> folders = new ArrayList<>();

    @Override
    protected void load() throws Exception {
        TreeSet<String> paths = new TreeSet<>();
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA}, MediaStore.Audio.Media.IS_MUSIC + " != ?",
                new String[]{"0"}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // A row with no path, or a path with no parent folder, adds nothing; the TreeSet
                // keeps each folder once and sorted.
                String parent = cursor.getString(0) != null ? new File(cursor.getString(0)).getParent() : null;
                if (parent != null) {
                    paths.add(parent);
                }
            }
            cursor.close();
        }
        folders = new ArrayList<>(paths);
        // The size grows with each insert: folders /a and /b become "", /a, /b; with 19 folders
        // the empty slots land at 0 and 10 and the list ends at 20.
        for (int i = 0; i < folders.size(); i += ITEMS_PER_AD) {
            folders.add(i, "");
        }
        mAdapter = new FolderAdapter(getActivity(), folders, new ArrayList<String>(), getActivity());
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void open(int position) throws Exception {
        // Positions 0, 10, 20 and so on are the empty slots, so a tap there opens nothing.
        if (position % ITEMS_PER_AD != 0) {
            NavigationUtils.navigateToFolder(getActivity(), folders.get(position));
        }
    }

    @Override
    protected void check(RecyclerView.ViewHolder holder, int position, boolean force) throws Exception {
        // An empty slot can never be ticked, so selected never names one.
        if (position % ITEMS_PER_AD != 0) {
            mAdapter.setSingleCheck(holder, position, force);
        }
    }

    @Override
    protected void setChkBoxVisible(boolean visible) throws Exception {
        mAdapter.setChkBoxVisible(visible);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * FolderAdapter ticks positions, not ids.
     */
    @Override
    protected List<?> selected() throws Exception {
        return mAdapter.selected();
    }

    @Override
    protected long[] songIds(List<?> selected) throws Exception {
        List<Song> songs = new ArrayList<>();
        for (Object position : selected) {
            // The ticked position indexes the padded list: with "", /a, /b ticking position 2
            // gives the songs of /b.
            songs.addAll(mAdapter.listOfSongs(getActivity(), folders.get((Integer) position)));
        }
        return toIds(songs);
    }
}
