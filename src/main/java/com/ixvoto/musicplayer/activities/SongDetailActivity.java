/*
 * Shows the stored details of one audio track, picked by the "audioId" long extra, under the
 * user's selected theme. onCreate applies the theme and background, then init sets up the toolbar
 * and fills the text views from the one row of the MyUtil.getTrackInfo cursor. It adds genre and
 * MIME type read from the file itself through MediaMetadataRetriever, and loads album art with
 * Glide. A local receiver for "background_change" is registered in onCreate and onResume and
 * unregistered in onDestroy. setBackgroundArt builds a blurred background from the album art of
 * the track MusicPlayer is currently playing.
 */
package com.ixvoto.musicplayer.activities;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvoto.musicplayer.MusicPlayer;
import com.ixvoto.musicplayer.R;
import com.ixvoto.musicplayer.utils.MyUtil;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class SongDetailActivity extends AppCompatActivity {

    private Context context;
    private ImageView img_song;
    private TextView txt_song_name;
    private TextView txt_artist;
    private TextView txt_album_name;
    private TextView txt_genere_name;
    private TextView txt_duration;
    private TextView txt_format;
    private TextView txt_size;
    private TextView txt_location;
    BroadcastReceiver bgReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the layout inflates
        // with it. "basic" is applied first, and a "black" or "blur" match then overrides it, so a
        // theme name containing both "basic" and "black" ends on AppThemeBlack.
        MyUtil.init(this);
        if(MyUtil.getSelectedTheme().contains("basic")){
            setTheme(R.style.AppTheme);
        }
        if(MyUtil.getSelectedTheme().contains("black")) {
            setTheme(R.style.AppThemeBlack);
        }
        else if(MyUtil.getSelectedTheme().contains("blur")){
            setTheme(R.style.AppThemeGreen);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_detail);
        MyUtil.init(this);
        // The background uses the same substring tests: black darkens the splash bitmap, blur uses
        // MyUtil's blurred green drawable, and basic shows the splash drawable unchanged.
        if(MyUtil.getSelectedTheme().contains("black")) {
            //referance of image
            Bitmap sample= BitmapFactory.decodeResource(getResources(),R.drawable.splash_bg);

            Bitmap b=   MyUtil.darken(sample);

            // load image by drawable
            BitmapDrawable ob = new BitmapDrawable(getResources(),b);
            findViewById(R.id.main_lay).setBackground(ob);
        }
        else if(MyUtil.getSelectedTheme().contains("blur")) {
            findViewById(R.id.main_lay).setBackground(MyUtil.blurredGreenBackground());
        }
        else if(MyUtil.getSelectedTheme().contains("basic")) {
            findViewById(R.id.main_lay).setBackgroundResource(R.drawable.splash_bg);
        }
        // context is assigned first because init hands it to MyUtil, the retriever and Glide. Any
        // exception from init is only printed, so the screen can stay partly filled.
        try {
            context = this;
            init();

        }catch (Exception e){
            e.printStackTrace();
        }

        bgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null) {
                }
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent within this app's process.
        IntentFilter filter = new IntentFilter();
        filter.addAction("background_change");
        LocalBroadcastManager.getInstance(this).registerReceiver(bgReceiver, filter);
    }

    private void init()throws Exception{

        txt_format = (TextView) findViewById(R.id.txt_format);
        txt_size = (TextView) findViewById(R.id.txt_size);
        txt_location = (TextView) findViewById(R.id.txt_location);



        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Toolbar colour uses exact, case-insensitive matches rather than the substring tests in
        // onCreate, so a theme name that merely contains a keyword keeps the layout's toolbar
        // colour.
        if(MyUtil.getSelectedTheme().toLowerCase().equals("blur")){
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryGreen));
        }
        else if(MyUtil.getSelectedTheme().toLowerCase().equals("basic")){
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        else if(MyUtil.getSelectedTheme().toLowerCase().equals("black")){
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryBlack));
        }
        TextView toolbar_txt=(TextView)findViewById(R.id.txt_toolbar_title);
        // The toolbar title is cleared so only the custom txt_toolbar_title view shows text. The
        // navigation icon and listener are set after setSupportActionBar, and a tap finishes the
        // activity.
        toolbar.setTitle("");
        toolbar_txt.setText("Details");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing extra gives 0, which is still passed to getTrackInfo and used to build the
        // content URI below.
        final Long audioId = getIntent().getLongExtra("audioId", 0);

        img_song = (ImageView) findViewById(R.id.img_song);
        txt_song_name = (TextView) findViewById(R.id.txt_song_name);
        txt_artist = (TextView) findViewById(R.id.txt_artist);
        txt_album_name = (TextView) findViewById(R.id.txt_album_name);
        txt_genere_name = (TextView) findViewById(R.id.txt_genere_name);
        txt_duration = (TextView) findViewById(R.id.txt_duration);

        Cursor mediaCursor = MyUtil.getTrackInfo(audioId);

        // An empty cursor leaves every detail field at its layout default. The cursor is closed
        // however the reading ends.
        try {
            if (mediaCursor.getCount() > 0) {
                mediaCursor.moveToPosition(0);

                String title = mediaCursor.getString(mediaCursor
                        .getColumnIndex(android.provider.MediaStore.Audio.AudioColumns.TITLE));

                String album = mediaCursor.getString(mediaCursor
                        .getColumnIndex(android.provider.MediaStore.Audio.AudioColumns.ALBUM));

                String artist = mediaCursor.getString(mediaCursor
                        .getColumnIndex(android.provider.MediaStore.Audio.AudioColumns.ARTIST));

                long duration = mediaCursor.getLong(mediaCursor
                        .getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));

                // DURATION is in milliseconds and makeShortTimeString is given whole seconds:
                // 215000 ms becomes 215.
                String str_duration = MyUtil.makeShortTimeString(context,duration/1000);

                txt_song_name.setText(title);
                txt_album_name.setText(album);
                txt_artist.setText(artist);
                txt_duration.setText(str_duration);

                // read genre and mime type from the file's metadata
                MediaMetadataRetriever mr = new MediaMetadataRetriever();


                // The retriever reads the track through its MediaStore content URI built from
                // audioId, not through the DATA path shown below, and is released as soon as genre
                // and MIME type are extracted.
                Uri trackUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);

                mr.setDataSource(context, trackUri);


                String thisGenre = mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);

                String format= mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                mr.release();
                txt_format.setText(format);

                // The art comes from the album of audioId. The placeholder is shown until the load
                // completes.
                Glide.with(context).load(MyUtil.getAlbumArtUri(mediaCursor.getLong(mediaCursor
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))).toString())
                        .placeholder(R.drawable.default_ic)
                        .into(img_song);

                txt_genere_name.setText(thisGenre);

                String location = mediaCursor.getString(mediaCursor
                        .getColumnIndex(MediaStore.Audio.Media.DATA));

                txt_location.setText(location);

                final long MEGABYTE = 1024L * 1024L;

                // SIZE is in bytes and is divided as a float, then formatted with two decimals:
                // 5767168 / 1048576 = 5.5, shown as "5.50 MB".
                Float size = Float.valueOf(mediaCursor.getLong(mediaCursor
                        .getColumnIndex(MediaStore.Audio.Media.SIZE)) / (float) MEGABYTE);

                txt_size.setText(String.format("%.02f", size) + " MB");


            }
        } finally {
            mediaCursor.close();
        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish after super.onBackPressed ends the activity even if the default back handling did
        // not.
        finish();
    }


    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("background_change");
        LocalBroadcastManager.getInstance(this).registerReceiver(bgReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops LocalBroadcastManager from holding the receiver after the
        // activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bgReceiver);
    }

    /**
     * Acts only under the "blur" theme: opens the art of MusicPlayer's current album through the
     * content resolver, decodes and blurs it with MyUtil.fastblur, and sets it as the main_lay
     * background. If that art URI cannot be opened, the bitmap from MyUtil.getBitmapFromResource
     * is blurred the same way instead.
     */
    private void setBackgroundArt()
    {
        MyUtil.init(this);
        if(MyUtil.getSelectedTheme().toLowerCase().equals("blur"))
        {
            // start loading background art
            ContentResolver res = getContentResolver();
            InputStream in;
            try {
                in = res.openInputStream(MyUtil.getAlbumArtUri(MusicPlayer.getCurrentAlbumId()));
                Bitmap blurred;
                blurred = MyUtil
                        .fastblur(BitmapFactory.decodeStream(in), 1, 18);
                BitmapDrawable ob = new BitmapDrawable(getResources(), blurred);
                findViewById(R.id.main_lay).setBackground(ob);

            }
            catch (FileNotFoundException e) {
                Log.e("File not found", "updateAlbumBg");
                Bitmap icon = MyUtil.getBitmapFromResource(400, 400);
                Bitmap blurred;

                blurred = MyUtil
                        .fastblur(icon, 1, 18);
                BitmapDrawable ob = new BitmapDrawable(getResources(), blurred);
                findViewById(R.id.main_lay).setBackground(ob);

            }
        }

    }

}
