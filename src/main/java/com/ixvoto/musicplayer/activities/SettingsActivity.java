/*
 * Builds the music player's settings screen and keeps its switches and choice rows in step with
 * stored preferences. onCreate applies the stored theme (black, blur or basic) before inflating
 * the layout. It then calls init, which binds views and copies stored values into them, then
 * setUpToolbar, which wires the back arrow, then setListeners, which attaches this activity as
 * listener. That order matters because the last two use fields that only init assigns. User
 * changes flow back through onCheckedChanged and onClick into PreferencesUtility, and the speed
 * and quit-timer rows show their choice by making one marker image visible. Picking a theme saves
 * it and recreates the activity, so onCreate runs again with the new theme.
 */
package com.ixvoto.musicplayer.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoto.musicplayer.R;
import com.ixvoto.musicplayer.utils.MyUtil;
import com.ixvoto.musicplayer.utils.NavigationUtils;
import com.ixvoto.musicplayer.utils.PreferencesUtility;

/**
 * Serves as the shared listener for the tab switches, the quit-timer switch, the short-clip switch
 * and the row clicks, dispatching on view id. The three theme switches use their own anonymous
 * listeners instead.
 */
public class SettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Tab switches: each one mirrors one stored fragment tab key and writes its state back through
     * onCheckedChanged.
     */
    private Switch switch_playlist;
    private Switch switch_folders;
    private Switch switch_albums;
    private Switch switch_artists;


    private Switch switch_queue;


    private Toolbar toolbar;
    private TextView toolbar_txt;
    private PreferencesUtility pref;
    /**
     * Turns the auto-quit timer on or off. Clicks on the quit rows only take effect while this
     * switch is checked.
     */
    private Switch switch_quit_app;
    /**
     * Mirrors the stored short-clip filter flag and writes it back in onCheckedChanged.
     */
    private Switch switch_short_Clip;

    /**
     * Markers for the seven speed rows. setSpeedVisibility keeps one of them shown, matching the
     * stored speed 1 to 7.
     */
    private ImageView speed1, speed2, speed3, speed4, speed5, speed6, speed7;
    /**
     * Clickable speed rows: clicking linear_N stores speed N.
     */
    private LinearLayout linear_1, linear_2, linear_3, linear_4, linear_5, linear_6, linear_7;
    /**
     * Markers for the quit rows, standing for the values 5, 10, 15, 30, 40, 50 and 60 in that
     * order.
     */
    ImageView quit1, quit2, quit3, quit4, quit5, quit6, quit7;
    public Switch switch_black, switch_basic, switch_blur;
    LinearLayout linear_quit1, linear_quit2, linear_quit3, linear_quit4, linear_quit5, linear_quit6, linear_quit7;
    /**
     * Set to this activity in onCreate. It is used for MyUtil.init and for the toasts shown from
     * onClick.
     */
    private Context context;
    TextView themeText;

    /**
     * Container of the speed rows. init shows it only on Marshmallow and later.
     */
    private LinearLayout linear_music_speed;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {


        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up. A stored value containing none of the three keys leaves the activity's declared
        // theme in place.
        if (MyUtil.getSelectedTheme().contains("black")) {
            setTheme(R.style.AppThemeBlack);
        } else if (MyUtil.getSelectedTheme().contains("blur")) {
            setTheme(R.style.AppThemeGreen);
        } else if (MyUtil.getSelectedTheme().contains("basic")) {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        context = this;
        MyUtil.init(this);
        if (MyUtil.getSelectedTheme().contains("black")) {
            // Black theme: the splash image is decoded, passed through MyUtil.darken and set as
            // the background, and each section heading gets the black primary colour.
            Bitmap original = BitmapFactory.decodeResource(getResources(), R.drawable.splash_bg);
            Bitmap blackbitmap = MyUtil.darken(original);
            BitmapDrawable ob = new BitmapDrawable(getResources(), blackbitmap);
            findViewById(R.id.main_lay).setBackground(ob);
            findViewById(R.id.music_heading).setBackgroundColor(getResources().getColor(R.color.colorPrimaryBlack));
            findViewById(R.id.auto_quit_heading).setBackgroundColor(getResources().getColor(R.color.colorPrimaryBlack));
            findViewById(R.id.music_speed_heading).setBackgroundColor(getResources().getColor(R.color.colorPrimaryBlack));
            findViewById(R.id.short_clip_heading).setBackgroundColor(getResources().getColor(R.color.colorPrimaryBlack));
            findViewById(R.id.theme_heading).setBackgroundColor(getResources().getColor(R.color.colorPrimaryBlack));
        } else if (MyUtil.getSelectedTheme().contains("blur")) {
            // Blur theme: MyUtil supplies the blurred green background, and the headings use the
            // green primary colour.
            findViewById(R.id.main_lay).setBackground(MyUtil.blurredGreenBackground());
            findViewById(R.id.music_heading).setBackgroundColor(getResources().getColor(R.color.colorPrimaryGreen));
            findViewById(R.id.auto_quit_heading).setBackgroundColor(getResources().getColor(R.color.colorPrimaryGreen));
            findViewById(R.id.music_speed_heading).setBackgroundColor(getResources().getColor(R.color.colorPrimaryGreen));
            findViewById(R.id.short_clip_heading).setBackgroundColor(getResources().getColor(R.color.colorPrimaryGreen));
            findViewById(R.id.theme_heading).setBackgroundColor(getResources().getColor(R.color.colorPrimaryGreen));
        } else if (MyUtil.getSelectedTheme().contains("basic")) {
            // Basic theme: the plain splash image and the default primary colour are used.
            findViewById(R.id.main_lay).setBackgroundResource(R.drawable.splash_bg);
            findViewById(R.id.music_heading).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            findViewById(R.id.auto_quit_heading).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            findViewById(R.id.music_speed_heading).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            findViewById(R.id.short_clip_heading).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            findViewById(R.id.theme_heading).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        // All three steps share one try. If init throws partway, the toolbar and listener setup
        // are skipped, and the screen shows stored values without reacting to changes.
        try {
            init();
            setUpToolbar();
            setListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the default action bar title in favour of the custom title view. The up arrow gets a
     * click listener that returns to MainActivity in the same way as the back key in onKeyDown.
     */
    private void setUpToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("");
        toolbar_txt.setText("Settings");
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(SettingsActivity.this, MainActivity.class);
                    // On Lollipop and later the intent flags clear the task, so MainActivity
                    // starts fresh. On older versions finishAffinity closes this task's activities
                    // before MainActivity is started.
                    if (MyUtil.isLollipop()) {
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Clearing the task takes a new task; both flags are kept.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        finishAffinity();
                    }
                    startActivity(i);
                    // Ends this activity in both branches after MainActivity has been launched.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Attaches this activity to the non-theme switches and to the rows. Because it runs after
     * init, the setChecked calls in init do not reach onCheckedChanged, so they do not write
     * stored values back.
     */
    private void setListeners() throws Exception {
        switch_quit_app.setOnCheckedChangeListener(this);
        switch_playlist.setOnCheckedChangeListener(this);
        switch_folders.setOnCheckedChangeListener(this);
        switch_albums.setOnCheckedChangeListener(this);
        switch_artists.setOnCheckedChangeListener(this);
        switch_quit_app.setOnCheckedChangeListener(this);

        switch_queue.setOnCheckedChangeListener(this);
        switch_short_Clip.setOnCheckedChangeListener(this);
        linear_1.setOnClickListener(this);
        linear_2.setOnClickListener(this);
        linear_3.setOnClickListener(this);
        linear_4.setOnClickListener(this);
        linear_5.setOnClickListener(this);
        linear_6.setOnClickListener(this);
        linear_7.setOnClickListener(this);
        linear_quit1.setOnClickListener(this);
        linear_quit2.setOnClickListener(this);
        linear_quit3.setOnClickListener(this);
        linear_quit4.setOnClickListener(this);
        linear_quit5.setOnClickListener(this);
        linear_quit6.setOnClickListener(this);
        linear_quit7.setOnClickListener(this);
        themeText.setOnClickListener(this);
    }

    /**
     * Binds views and loads stored state into them. Initial states are set before any listener
     * here or in setListeners is attached, so loading them triggers no saves.
     */
    private void init() throws Exception {
        quit1 = (ImageView) findViewById(R.id.quit_1);
        quit2 = (ImageView) findViewById(R.id.quit_2);
        quit3 = (ImageView) findViewById(R.id.quit_3);
        quit4 = (ImageView) findViewById(R.id.quit_4);
        quit5 = (ImageView) findViewById(R.id.quit_5);
        quit6 = (ImageView) findViewById(R.id.quit_6);
        quit7 = (ImageView) findViewById(R.id.quit_7);

        linear_quit1 = (LinearLayout) findViewById(R.id.linear_quit_1);
        linear_quit2 = (LinearLayout) findViewById(R.id.linear_quit_2);
        linear_quit3 = (LinearLayout) findViewById(R.id.linear_quit_3);
        linear_quit4 = (LinearLayout) findViewById(R.id.linear_quit_4);
        linear_quit5 = (LinearLayout) findViewById(R.id.linear_quit_5);
        linear_quit6 = (LinearLayout) findViewById(R.id.linear_quit_6);
        linear_quit7 = (LinearLayout) findViewById(R.id.linear_quit_7);
        linear_music_speed = (LinearLayout) findViewById(R.id.linear_music_speed);
        themeText = (TextView) findViewById(R.id.theme_text);
        switch_black = (Switch) findViewById(R.id.switch_black);
        switch_basic = (Switch) findViewById(R.id.switch_basic);
        switch_blur = (Switch) findViewById(R.id.switch_blur);

        MyUtil.init(context);

        // Here a switch is checked only on an exact, case-insensitive match, while onCreate uses
        // contains. For example, a stored value "black2" would give the screen the black look but
        // check no theme switch. The switch states are set before the listeners below are
        // attached, so this neither saves a theme nor calls recreate.
        if (MyUtil.getSelectedTheme().toLowerCase().equalsIgnoreCase("basic")) {
            switch_basic.setChecked(true);
        } else if (MyUtil.getSelectedTheme().toLowerCase().equalsIgnoreCase("black")) {
            switch_black.setChecked(true);
        } else if (MyUtil.getSelectedTheme().toLowerCase().equalsIgnoreCase("blur")) {
            switch_blur.setChecked(true);
        }


        // Each theme listener acts only when its switch turns on. It saves the key, calls recreate
        // so that onCreate reapplies the theme, and unchecks the other two. Those uncheck events
        // reach listeners that ignore false, so nothing more is saved.
        switch_black.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Log.e("insiden selec", "rb");
                    MyUtil.init(context);
                    MyUtil.saveSelectedTheme("black");
                    recreate();
                    switch_basic.setChecked(false);
                    switch_blur.setChecked(false);
                }
            }
        });

        switch_basic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Log.e("insiden selec", "rb");
                    MyUtil.init(context);
                    MyUtil.saveSelectedTheme("basic");
                    recreate();
                    switch_black.setChecked(false);
                    switch_blur.setChecked(false);
                }
            }
        });

        switch_blur.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Log.e("insiden selec", "rb");
                    MyUtil.init(context);
                    MyUtil.saveSelectedTheme("blur");
                    recreate();
                    switch_black.setChecked(false);
                    switch_basic.setChecked(false);
                }
            }
        });


        // The speed rows are hidden below Marshmallow, matching the version check in onClick.
        if (MyUtil.isMarshmallow()) {
            linear_music_speed.setVisibility(View.VISIBLE);
        } else {
            linear_music_speed.setVisibility(View.GONE);
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar_txt = (TextView) findViewById(R.id.txt_toolbar_title);
        // pref is shared by init, onCheckedChanged and onClick for all reads and writes.
        pref = PreferencesUtility.getInstance(this);

        switch_playlist = (Switch) findViewById(R.id.switch_playlist);
        switch_folders = (Switch) findViewById(R.id.switch_folders);
        switch_albums = (Switch) findViewById(R.id.switch_albums);
        switch_artists = (Switch) findViewById(R.id.switch_artists);
        switch_quit_app = (Switch) findViewById(R.id.switch_quit_app);

        switch_queue = (Switch) findViewById(R.id.switch_queue);
        switch_short_Clip = (Switch) findViewById(R.id.switch_short_clip);


        // Stored filter state is copied into the switch before setListeners runs, so it is not
        // written back.
        switch_short_Clip.setChecked(pref.getShortCLipFilter());
        // A false result from addTab for a key unchecks that tab's switch. A true result leaves
        // the switch as the layout declares it. The same rule repeats for folders, albums, artists
        // and queue.
        if (!pref.addTab("fragment_playlists")) {
            switch_playlist.setChecked(false);

        }

        if (!pref.addTab("fragment_folders")) {
            switch_folders.setChecked(false);

        }
        if (!pref.addTab("fragment_albums")) {
            switch_albums.setChecked(false);

        }

        if (!pref.addTab("fragment_artists")) {
            switch_artists.setChecked(false);

        }


        if (!pref.addTab("fragment_queue")) {
            switch_queue.setChecked(false);
        }

        // These seven are bound before the marker lookup below, which indexes them by getSpeed()
        // minus 1: speed 3 selects index 2, which is speed3. A stored value outside 1 to 7 throws,
        // which ends init and lands in the catch in onCreate.
        speed1 = (ImageView) findViewById(R.id.speed1);
        speed2 = (ImageView) findViewById(R.id.speed2);
        speed3 = (ImageView) findViewById(R.id.speed3);
        speed4 = (ImageView) findViewById(R.id.speed4);
        speed5 = (ImageView) findViewById(R.id.speed5);
        speed6 = (ImageView) findViewById(R.id.speed6);
        speed7 = (ImageView) findViewById(R.id.speed7);
        // The marker starts on the stored speed row, 1 to 7.
        setSpeedVisibility(new ImageView[]{speed1, speed2, speed3, speed4, speed5, speed6, speed7}[pref.getSpeed() - 1]);

        linear_1 = (LinearLayout) findViewById(R.id.linear_1);
        linear_2 = (LinearLayout) findViewById(R.id.linear_2);
        linear_3 = (LinearLayout) findViewById(R.id.linear_3);
        linear_4 = (LinearLayout) findViewById(R.id.linear_4);
        linear_5 = (LinearLayout) findViewById(R.id.linear_5);
        linear_6 = (LinearLayout) findViewById(R.id.linear_6);
        linear_7 = (LinearLayout) findViewById(R.id.linear_7);


        // A positive quit time turns the switch on and moves the marker to its row. Zero or less
        // turns it off. No listener is attached yet, so neither call clears the stored time.
        int quit_time = pref.getQuitTime();
        if (quit_time > 0) {
            switch_quit_app.setChecked(true);
            checkQuitTime(quit_time);
        } else {
            switch_quit_app.setChecked(false);
        }

    }

    /**
     * Writes each non-theme switch change straight to the preferences. Each tab switch stores its
     * own fragment key with the new checked state.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {

            case R.id.switch_playlist:
                pref.setFragmentTab("fragment_playlists", isChecked);
                break;

            case R.id.switch_folders:
                pref.setFragmentTab("fragment_folders", isChecked);
                break;

            // Turning the timer off stores 0 and calls setQuitVisibility(null). That hides all
            // seven markers, and the exception from its last step on the null argument is caught
            // inside it. Turning the timer on only reveals the first marker; no time is stored
            // until a quit row is clicked.
            case R.id.switch_quit_app:
                try {
                    if(!isChecked){
                        pref.setQuitTime(0,false);
                        setQuitVisibility(null);
                    }else{
                        quit1.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.switch_albums:
                pref.setFragmentTab("fragment_albums", isChecked);
                break;

            case R.id.switch_artists:
                pref.setFragmentTab("fragment_artists", isChecked);
                break;


            case R.id.switch_queue:
                pref.setFragmentTab("fragment_queue", isChecked);
                break;

            // Saves the short-clip filter flag with the switch's new state.
            case R.id.switch_short_clip:
                pref.setShortClipFilter(isChecked);

                break;

        }
    }


    /**
     * Uses the default back handling and then finishes this activity, inside a try.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches the seven speed rows, the seven quit rows and the theme text by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Speed rows: linear_N saves speed N and moves the marker there, but only on
            // Marshmallow and later. On older versions a toast is shown and nothing is saved; init
            // also hides these rows on those versions.
            case R.id.linear_1:
                try {
                    if(MyUtil.isMarshmallow()){
                        pref.setSpeed(1);
                        setSpeedVisibility(speed1);
                    }else{
                        Toast.makeText(context,"This can be done only in devices greater than android marshmallow!",Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.linear_2:
                try {
                    if(MyUtil.isMarshmallow()) {
                        pref.setSpeed(2);
                        setSpeedVisibility(speed2);
                    }else{
                        Toast.makeText(context,"This can be done only in devices greater than android marshmallow!",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.linear_3:
                try {
                    if(MyUtil.isMarshmallow()) {
                        pref.setSpeed(3);
                        setSpeedVisibility(speed3);
                    }else{
                        Toast.makeText(context,"This can be done only in devices greater than android marshmallow!",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.linear_4:
                try {
                    if(MyUtil.isMarshmallow()) {
                        pref.setSpeed(4);
                        setSpeedVisibility(speed4);
                    }else{
                        Toast.makeText(context,"This can be done only in devices greater than android marshmallow!",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.linear_5:
                try {
                    if(MyUtil.isMarshmallow()) {
                        pref.setSpeed(5);
                        setSpeedVisibility(speed5);
                    }else{
                        Toast.makeText(context,"This can be done only in devices greater than android marshmallow!",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.linear_6:
                try {
                    if(MyUtil.isMarshmallow()) {
                        pref.setSpeed(6);
                        setSpeedVisibility(speed6);
                    }else{
                        Toast.makeText(context,"This can be done only in devices greater than android marshmallow!",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.linear_7:
                try {
                    if(MyUtil.isMarshmallow()) {
                        pref.setSpeed(7);
                        setSpeedVisibility(speed7);
                    }else{
                        Toast.makeText(context,"This can be done only in devices greater than android marshmallow!",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Quit rows store their value with a true flag only while the auto-quit switch is on;
            // clicks made while it is off change nothing. The values 5, 10, 15, 30, 40, 50 and 60
            // must match the list in checkQuitTime so that the marker comes back on the same row
            // next time.
            case R.id.linear_quit_1:
                try {
                    if (switch_quit_app.isChecked())
                    {
                            pref.setQuitTime(5,true);
                            setQuitVisibility(quit1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.linear_quit_2:
                try {
                    if (switch_quit_app.isChecked()) {
                            pref.setQuitTime(10,true);
                            setQuitVisibility(quit2);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.linear_quit_3:
                try {
                    if (switch_quit_app.isChecked()) {
                            pref.setQuitTime(15,true);
                            setQuitVisibility(quit3);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.linear_quit_4:
                try {
                    if (switch_quit_app.isChecked()) {
                            pref.setQuitTime(30,true);
                            setQuitVisibility(quit4);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.linear_quit_5:
                try {
                    if (switch_quit_app.isChecked()) {
                            pref.setQuitTime(40,true);
                            setQuitVisibility(quit5);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.linear_quit_6:
                try {
                    if (switch_quit_app.isChecked()) {
                            pref.setQuitTime(50,true);
                            setQuitVisibility(quit6);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.linear_quit_7:
                try {
                    if (switch_quit_app.isChecked()) {
                            pref.setQuitTime(60,true);
                            setQuitVisibility(quit7);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Opens the theme popup for this activity through NavigationUtils.
            case R.id.theme_text:
                NavigationUtils.navigateToThemePopup(SettingsActivity.this);
                break;
        }
    }

    /**
     * Hides all seven speed markers and then shows the given one, so at most one is visible. Any
     * exception, including one from a null argument, is caught here even though the method
     * declares Exception.
     */
    private void setSpeedVisibility(ImageView iv_speed) throws Exception {

        try {
            speed1.setVisibility(View.GONE);
            speed2.setVisibility(View.GONE);
            speed3.setVisibility(View.GONE);
            speed4.setVisibility(View.GONE);
            speed5.setVisibility(View.GONE);
            speed6.setVisibility(View.GONE);
            speed7.setVisibility(View.GONE);

            iv_speed.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps a stored quit time back to its row marker; for example, 30 shows quit4. A value not in
     * the list changes no marker, leaving them as the layout set them.
     */
    private void checkQuitTime(int quit_time) {
        if (quit_time == 5) {
            setQuitVisibility(quit1);
        } else if (quit_time == 10) {
            setQuitVisibility(quit2);
        } else if (quit_time == 15) {
            setQuitVisibility(quit3);
        } else if (quit_time == 30) {
            setQuitVisibility(quit4);
        } else if (quit_time == 40) {
            setQuitVisibility(quit5);
        } else if (quit_time == 50) {
            setQuitVisibility(quit6);
        } else if (quit_time == 60) {
            setQuitVisibility(quit7);
        }
    }

    /**
     * The back key is consumed here: it returns to MainActivity with the same flags or
     * finishAffinity as the toolbar arrow, and the method returns true. All other keys go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(this, MainActivity.class);
            if (MyUtil.isLollipop()) {
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Clearing the task takes a new task; both flags are kept.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                finishAffinity();
            }
            startActivity(i);
            finish();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Hides every quit marker and then shows the given one. quit1 is set INVISIBLE while the
     * others are GONE, so the first row keeps its marker's space in the layout.
     */
    private void setQuitVisibility(ImageView iv_quit){

        try {
            quit1.setVisibility(View.INVISIBLE);
            quit2.setVisibility(View.GONE);
            quit3.setVisibility(View.GONE);
            quit4.setVisibility(View.GONE);
            quit5.setVisibility(View.GONE);
            quit6.setVisibility(View.GONE);
            quit7.setVisibility(View.GONE);

            iv_quit.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
