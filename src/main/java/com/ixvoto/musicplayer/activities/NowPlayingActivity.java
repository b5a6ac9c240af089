/*
 * Shows the full-screen player: it draws the container background for the selected theme, puts a
 * FullScreenPlayerFragment in the container under the tag timber, and recreates itself on resume
 * when preferences report that the now-playing theme changed. The static activity and container
 * fields point to the latest created instance until that instance is destroyed.
 */
package com.ixvoto.musicplayer.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import com.ixvoto.musicplayer.MyApp;
import com.ixvoto.musicplayer.R;
import com.ixvoto.musicplayer.nowplaying.FullScreenPlayerFragment;
import com.ixvoto.musicplayer.utils.MyUtil;
import com.ixvoto.musicplayer.utils.PreferencesUtility;

public class NowPlayingActivity extends BaseActivity {

    public static NowPlayingActivity activity;
    Context context;
    public static FrameLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nowplaying);
        container = (FrameLayout)findViewById(R.id.container);
        // MyUtil is set up with the application context before the theme is read; a theme matching
        // none of the three names leaves the layout's own background.
        MyUtil.init(MyApp.getAppContext());
        if(MyUtil.getSelectedTheme().contains("black")) {
            Bitmap sample = BitmapFactory.decodeResource(getResources(), R.drawable.splash_bg);
            Bitmap darkened = MyUtil.darken(sample);
            BitmapDrawable draw = new BitmapDrawable(getResources(), darkened);
            findViewById(R.id.container).setBackground(draw);
        } else if (MyUtil.getSelectedTheme().contains("basic")) {
            findViewById(R.id.container).setBackgroundResource(R.drawable.splash_bg);
        } else if(MyUtil.getSelectedTheme().contains("blur")) {
            findViewById(R.id.container).setBackground(MyUtil.blurredGreenBackground());
        }


        // Static handle to the most recently created instance, until it is destroyed.
        activity = this;
        context = this;
        try {
            Fragment fragment = new FullScreenPlayerFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The timber tag lets other code look this fragment up with findFragmentByTag.
            fragmentManager.beginTransaction().replace(R.id.container, fragment, "timber").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PreferencesUtility.getInstance(this).didNowplayingThemeChanged()){
            // The flag is cleared before recreate, so onResume in the recreated instance sees
            // false and does not recreate again.
            PreferencesUtility.getInstance(this).setNowPlayingThemeChanged(false);
            recreate();
        }
        }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The statics let go of this closed instance and its views, unless a newer one holds them.
        if (activity == this) {
            activity = null;
            container = null;
        }
    }

}
