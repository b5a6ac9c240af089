/*
 * Reads the title, artist and play state from MusicPlayer at creation, on resume, right after its
 * own toggle, and on each meta change that BaseActivity reports to it. The root view is both the
 * tap target for Now Playing and the static handle in topContainer. Because of that, only the most
 * recently created bar can be reached through topContainer.
 */
package com.ixvoto.musicplayer.subfragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoto.musicplayer.MusicPlayer;
import com.ixvoto.musicplayer.R;
import com.ixvoto.musicplayer.activities.BaseActivity;
import com.ixvoto.musicplayer.listeners.MusicStateListener;
import com.ixvoto.musicplayer.utils.NavigationUtils;

/**
 * The mini player bar under the library: the current song's title and artist and a play/pause
 * button; a tap on the bar opens Now Playing. Screens in selection mode hide it through
 * topContainer.
 */
public class QuickControlsFragment extends Fragment implements MusicStateListener {

    /**
     * The bar's root view, set when the view is made.
     */
    public static View topContainer;
    private TextView txt_title, txt_artist;
    private Button btn_play_pause;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_quick_controls, container, false);
        // Overwritten on every view creation, so it always points at the latest bar's root.
        topContainer = rootView;
        txt_title = (TextView) rootView.findViewById(R.id.qc_song_title);
        txt_artist = (TextView) rootView.findViewById(R.id.qc_song_artist);
        btn_play_pause = (Button) rootView.findViewById(R.id.qc_play_pause);
        btn_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.playOrPause();
                // Refreshes at once, so the label flips without waiting for a meta callback.
                updateControls();
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed navigation is printed and the tap is otherwise ignored.
                try {
                    NavigationUtils.navigateToNowplaying(getActivity(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
        // Fills the bar before it is first shown.
        updateControls();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Catches up on any change made while the fragment was paused.
        updateControls();
    }

    private void updateControls() {
        txt_title.setText(MusicPlayer.getTrackName());
        txt_artist.setText(MusicPlayer.getArtistName());
        btn_play_pause.setText(MusicPlayer.isPlaying() ? R.string.scr_pause : R.string.scr_play);
    }

    @Override
    public void restartLoader() {
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onMetaChanged() {
        // Ignores callbacks that arrive while no view exists, such as the one during onCreateView
        // before the view is returned.
        if (getView() != null) {
            updateControls();
        }
    }
}
