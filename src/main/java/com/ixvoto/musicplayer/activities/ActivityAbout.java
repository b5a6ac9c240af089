/*
 * Shows the about screen: the version name, a link that opens a website, and a toolbar whose back
 * arrow closes the screen. The theme string stored in MyUtil picks the activity theme before
 * super.onCreate. It then picks the toolbar color in setUpToolbar and the background of main_lay
 * after the layout is set.
 */
package com.ixvoto.musicplayer.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ixvoto.musicplayer.R;
import com.ixvoto.musicplayer.utils.MyUtil;

public class ActivityAbout extends AppCompatActivity {
    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        MyUtil.init(this);

        // setTheme must run before super.onCreate and setContentView to take effect. The basic
        // check stands alone, so a value that contains both basic and black or blur ends up with
        // the later theme.
        if(MyUtil.getSelectedTheme().contains("basic")){
            setTheme(R.style.AppTheme);
        }
        if (MyUtil.getSelectedTheme().contains("black")) {

            setTheme(R.style.AppThemeBlack);
        }
        else if (MyUtil.getSelectedTheme().contains("blur")) {
            setTheme(R.style.AppThemeGreen);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // setUpToolbar can throw; any failure there also skips the version text and the website
        // link setup, and is only printed.
        try {
            context=this;
            setUpToolbar();
            
            TextView txt_version=(TextView)findViewById(R.id.txt_version);
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String version = pInfo.versionName;
                // The version name is appended with no space, so a versionName of 2.1 shows as
                // version2.1.
                txt_version.setText("version" + version);


            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            TextView textview = (TextView) findViewById(R.id.txt_visit_website);
            // Underline is OR-ed into the existing paint flags so the other flags are kept.
            textview.setPaintFlags(textview.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);

            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example"));
                    context.startActivity(intent);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyUtil.init(this);
        // Backgrounds follow the same contains checks as the theme; a value that matches none
        // leaves the layout's own background.
        if (MyUtil.getSelectedTheme().contains("black")) {

            Bitmap sample = BitmapFactory.decodeResource(getResources(), R.drawable.splash_bg);
            // For the black theme, the background is built from the splash_bg bitmap through
            // MyUtil.darken, not set directly.
            Bitmap b = MyUtil.darken(sample);
            BitmapDrawable ob = new BitmapDrawable(getResources(), b);
            findViewById(R.id.main_lay).setBackground(ob);
        }
        else if (MyUtil.getSelectedTheme().contains("blur")) {

            findViewById(R.id.main_lay).setBackground(MyUtil.blurredGreenBackground());

        }
        else if (MyUtil.getSelectedTheme().contains("basic")) {

            findViewById(R.id.main_lay).setBackgroundResource(R.drawable.splash_bg);
        }
    }

    private void setUpToolbar() throws Exception {
        // Initializing Toolbar and setting it as the actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Unlike onCreate, the toolbar color uses exact matches on the lowercased value, so a
        // string like blur_x gets the green theme and blurred background but no toolbar color
        // here.
        if (MyUtil.getSelectedTheme().toLowerCase().equals("blur")) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryGreen));
        }
        else if (MyUtil.getSelectedTheme().toLowerCase().equals("basic")) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        else if (MyUtil.getSelectedTheme().toLowerCase().equals("black")) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryBlack));
        }
        TextView toolbar_txt=(TextView)findViewById(R.id.txt_toolbar_title);
        // The built-in title is cleared so that only the custom TextView shows the text.
        toolbar.setTitle("");
        toolbar_txt.setText("About");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set after setSupportActionBar so this icon is the one shown; tapping it finishes the
        // activity directly.
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
    }
}
