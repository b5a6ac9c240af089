package com.ixvoto.musicplayer.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoto.musicplayer.MusicPlayer;
import com.ixvoto.musicplayer.R;
import com.ixvoto.musicplayer.adapters.SelectSongAdapter;
import com.ixvoto.musicplayer.loders.SongLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Add songs to a playlist: every song with a check box, a select-all box, the "N Selected" count
 * and Add, which puts the ticked songs in the playlist and goes back.
 */
public class SelectSongFragment extends Fragment implements View.OnClickListener {

    /**
     * The "N Selected" count, which SelectSongAdapter writes.
     */
    public static TextView txt_toolbar_title;
    /**
     * Ticked by SelectSongAdapter when every song is ticked, unticked when one is not.
     */
    public static CheckBox chk_box_select_all;
    /**
     * True when the select-all box was changed by the user; SelectSongAdapter clears it before it
     * unticks the box itself.
     */
    public static boolean iSCalledFromFragment;
    private long playlistId;
    private String playlistName;
    private SelectSongAdapter mAdapter;

    public static SelectSongFragment newInstance(Activity context, String type, long playlistId, ArrayList<Pair> transitionViews, String playlistName) {
        SelectSongFragment fragment = new SelectSongFragment();
        Bundle args = new Bundle();
        args.putLong("playlist_id", playlistId);
        args.putString("playlist_name", playlistName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            playlistId = getArguments().getLong("playlist_id");
            playlistName = getArguments().getString("playlist_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_song, container, false);
        txt_toolbar_title = (TextView) rootView.findViewById(R.id.txt_toolbar_title);
        chk_box_select_all = (CheckBox) rootView.findViewById(R.id.chk_box_select_all);
        txt_toolbar_title.setText("0 Selected");
        ((TextView) rootView.findViewById(R.id.txt_playlist_name)).setText(playlistName);
        iSCalledFromFragment = false;

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new SelectSongAdapter(getActivity(), SongLoader.getAllSongs(getActivity()), false, false);
        recyclerView.setAdapter(mAdapter);

        // A click comes only from the user, so the adapter's own ticking of the box never lands
        // here.
        chk_box_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    iSCalledFromFragment = true;
                    mAdapter.setChecked(chk_box_select_all.isChecked());
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        rootView.findViewById(R.id.btn_add_songs).setOnClickListener(this);
        return rootView;
    }

    /**
     * Add: the ticked songs go to the playlist, then the playlist screen shows again.
     */
    @Override
    public void onClick(View view) {
        try {
            List<Long> checked = mAdapter.getCheckedList();
            if (checked.isEmpty()) {
                Toast.makeText(getActivity(), "Please select atleast one item", Toast.LENGTH_LONG).show();
                return;
            }
            long[] ids = new long[checked.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = checked.get(i);
            }
            MusicPlayer.addToPlaylist(getActivity(), ids, playlistId);
            Toast.makeText(getActivity(), ids.length + " songs added to " + playlistName, Toast.LENGTH_SHORT).show();
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
