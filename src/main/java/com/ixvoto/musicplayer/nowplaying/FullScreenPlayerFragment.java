/*
 * Keeps no song state of its own and reads every shown value from MusicPlayer's static getters.
 * showSong redraws the text, button label, art and progress. showProgress alone runs on a Handler
 * loop that onResume starts and onPause stops. Button clicks call MusicPlayer or navigate, then
 * redraw at once, and drags on the bar seek in milliseconds. BaseActivity's meta callbacks also
 * redraw, but only while the fragment has a view.
 */
package com.ixvoto.musicplayer.nowplaying;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvoto.musicplayer.MusicPlayer;
import com.ixvoto.musicplayer.R;
import com.ixvoto.musicplayer.activities.BaseActivity;
import com.ixvoto.musicplayer.activities.SongDetailActivity;
import com.ixvoto.musicplayer.listeners.MusicStateListener;
import com.ixvoto.musicplayer.utils.MyUtil;
import com.ixvoto.musicplayer.utils.NavigationUtils;

/**
 * Now Playing: the current song's art, title and artist, its progress and times, play/pause,
 * next, previous and seeking with the bar, and buttons to the song's album, artist and details.
 * It follows the player's changes, and while shown the progress is read twice a second.
 */
public class FullScreenPlayerFragment extends Fragment implements MusicStateListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Milliseconds between progress reads; updateProgress reposts itself with this delay.
     */
    private static final int PROGRESS_DELAY = 500;
    private ImageView img_album_art;
    private TextView txt_title, txt_artist, txt_elapsed, txt_total;
    private SeekBar seekBar;
    private Button btn_play_pause;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment, so
     * updateProgress runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Each run refreshes the progress, then schedules the next run, so the loop goes on until
     * removeCallbacks drops the pending post.
     */
    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            showProgress();
            handler.postDelayed(this, PROGRESS_DELAY);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_full_player, container, false);
        img_album_art = (ImageView) rootView.findViewById(R.id.fp_album_art);
        txt_title = (TextView) rootView.findViewById(R.id.fp_song_title);
        txt_artist = (TextView) rootView.findViewById(R.id.fp_song_artist);
        txt_elapsed = (TextView) rootView.findViewById(R.id.fp_elapsed);
        txt_total = (TextView) rootView.findViewById(R.id.fp_total);
        seekBar = (SeekBar) rootView.findViewById(R.id.fp_seekbar);
        btn_play_pause = (Button) rootView.findViewById(R.id.fp_play_pause);
        seekBar.setOnSeekBarChangeListener(this);
        btn_play_pause.setOnClickListener(this);
        rootView.findViewById(R.id.fp_next).setOnClickListener(this);
        rootView.findViewById(R.id.fp_previous).setOnClickListener(this);
        rootView.findViewById(R.id.fp_go_album).setOnClickListener(this);
        rootView.findViewById(R.id.fp_go_artist).setOnClickListener(this);
        rootView.findViewById(R.id.fp_details).setOnClickListener(this);
        ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws first, so whatever changed while the screen was paused is shown before the timer
        // starts.
        showSong();
        handler.post(updateProgress);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the self-reposting loop; without this, showProgress would keep running while the
        // screen is hidden.
        handler.removeCallbacks(updateProgress);
    }

    private void showSong() {
        txt_title.setText(MusicPlayer.getTrackName());
        txt_artist.setText(MusicPlayer.getArtistName());
        // The label names the action a tap will take: Pause while playing, Play otherwise.
        btn_play_pause.setText(MusicPlayer.isPlaying() ? R.string.scr_pause : R.string.scr_play);
        Glide.with(getActivity())
                .load(MyUtil.getAlbumArtUri(MusicPlayer.getCurrentAlbumId()).toString())
                .placeholder(R.drawable.default_ic_1)
                .into(img_album_art);
        showProgress();
    }

    /**
     * Both values are milliseconds: a 200000 ms song gives a bar max of 200000, and a position of
     * 61500 shows 61 seconds elapsed, because integer division truncates.
     */
    private void showProgress() {
        long duration = MusicPlayer.duration();
        long position = MusicPlayer.position();
        // The max is set on every tick because the duration changes whenever the song does.
        seekBar.setMax((int) duration);
        seekBar.setProgress((int) position);
        txt_elapsed.setText(MyUtil.makeShortTimeString(getActivity(), position / 1000));
        txt_total.setText(MyUtil.makeShortTimeString(getActivity(), duration / 1000));
    }

    @Override
    public void onClick(View view) {
        // An exception from any player or navigation call is printed, and the click then has no
        // further effect.
        try {
            switch (view.getId()) {
                case R.id.fp_play_pause:
                    MusicPlayer.playOrPause();
                    break;
                case R.id.fp_next:
                    MusicPlayer.next();
                    break;
                case R.id.fp_previous:
                    MusicPlayer.previous();
                    break;
                case R.id.fp_go_album:
                    NavigationUtils.goToAlbum1(getActivity(), MusicPlayer.getCurrentAlbumId());
                    break;
                case R.id.fp_go_artist:
                    NavigationUtils.goToArtist1(getActivity(), MusicPlayer.getCurrentArtistId());
                    break;
                case R.id.fp_details:
                    Intent intent = new Intent(getActivity(), SongDetailActivity.class);
                    intent.putExtra("audioId", MusicPlayer.getCurrentAudioId());
                    startActivity(intent);
                    break;
            }
            // Redraws right after every button, without waiting for a meta callback, so the
            // play/pause label flips at once.
            showSong();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a drag by the user seeks; the ticks that move the bar do not.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress ticks set by showProgress come with fromUser false, so they never feed back
        // into a seek.
        if (fromUser) {
            // progress is in milliseconds, because the bar's max is the duration in milliseconds.
            MusicPlayer.seek(progress);
            // Updates the elapsed time at once instead of waiting up to one tick.
            txt_elapsed.setText(MyUtil.makeShortTimeString(getActivity(), progress / 1000));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * No-op; this screen redraws only on meta changes and on its own timer.
     */
    @Override
    public void restartLoader() {
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onMetaChanged() {
        // Skips the redraw while there is no view, for example during onCreateView, where
        // registration happens before the view is returned.
        if (getView() != null) {
            showSong();
        }
    }
}
