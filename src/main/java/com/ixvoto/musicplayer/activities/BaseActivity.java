package com.ixvoto.musicplayer.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.ixvoto.musicplayer.MusicPlayer;
import com.ixvoto.musicplayer.R;
import com.ixvoto.musicplayer.listeners.MusicStateListener;
import com.ixvoto.musicplayer.subfragments.QuickControlsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that follow playback. It keeps every MusicStateListener its fragments
 * register and tells each of them when MusicPlayer announces a new song or play state.
 */
public class BaseActivity extends AppCompatActivity {

    private final List<MusicStateListener> mMusicStateListener = new ArrayList<>();

    private final BroadcastReceiver mPlaybackStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A copy, so a listener that registers another one while being told does no harm.
            for (MusicStateListener listener : new ArrayList<>(mMusicStateListener)) {
                listener.onMetaChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(mPlaybackStatus,
                new IntentFilter(MusicPlayer.META_CHANGED));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPlaybackStatus);
        mMusicStateListener.clear();
    }

    /**
     * Adds a listener; the fragments never remove theirs, and one given twice is kept once.
     */
    public void setMusicStateListenerListener(MusicStateListener status) {
        if (status != null && !mMusicStateListener.contains(status)) {
            mMusicStateListener.add(status);
        }
    }

    /**
     * Puts the quick controls bar into quickcontrols_container. MainActivity runs it from a
     * background thread, so only onPostExecute (on the main thread) touches the views.
     */
    public class initQuickControls extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            if (isFinishing()) {
                return;
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.quickcontrols_container, new QuickControlsFragment())
                    .commitAllowingStateLoss();
        }
    }
}
