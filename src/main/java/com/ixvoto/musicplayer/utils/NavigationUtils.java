/*
 * Centralises the app's screen changes. Detail screens for an album, artist, folder, playlist or
 * song selection are pushed as fragments into fragment_container of the calling AppCompatActivity,
 * while settings, about, now playing and the system equalizer are started as activities. Each
 * fragment push hides the fragment already in the container and adds the new one in a single
 * fading transaction, and most push it onto the back stack so Back restores the earlier screen.
 * The goTo methods instead save a start page index in PreferencesUtility and launch MainActivity
 * with an action string and id extras. The theme popup builds its radio buttons at run time and,
 * once one is picked, saves the theme through MyUtil and recreates the activity.
 */
package com.ixvoto.musicplayer.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixvoto.musicplayer.MyApp;
import com.ixvoto.musicplayer.R;
import com.ixvoto.musicplayer.activities.ActivityAbout;
import com.ixvoto.musicplayer.activities.MainActivity;
import com.ixvoto.musicplayer.activities.NowPlayingActivity;
import com.ixvoto.musicplayer.activities.SettingsActivity;
import com.ixvoto.musicplayer.fragments.AlbumDetailFragment;
import com.ixvoto.musicplayer.fragments.ArtistMusicFragment;
import com.ixvoto.musicplayer.fragments.FolderDetailFragment;
import com.ixvoto.musicplayer.fragments.PlaylistDetailFragment;
import com.ixvoto.musicplayer.fragments.SelectSongFragment;

import java.util.ArrayList;
import java.util.List;

public class NavigationUtils {

    /**
     * Pushes an AlbumDetailFragment built from the album id and goToNowPlaying on top of whatever
     * the container shows.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void navigateToAlbum(Activity context, long albumID, Pair<View, String> transitonViews, boolean goToNowPlaying) throws Exception {
        Log.e("abc","----11");
        // The context must really be an AppCompatActivity, or this cast throws ClassCastException;
        // the same holds in each method below that casts it.
        FragmentTransaction ft = ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction();
        // The four fade resources apply to enter, exit, pop enter and pop exit, so both pushing
        // and going Back fade.
        ft.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out,R.anim.activity_fade_in, R.anim.activity_fade_out);
        Fragment detailedAlbumFragment = AlbumDetailFragment.newInstance(albumID,false,null,goToNowPlaying);
        // The fragment now in the container is hidden, not removed or replaced, so it keeps its
        // view and state under the new one.
        ft.hide(((AppCompatActivity)context).getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        ft.add(R.id.fragment_container,detailedAlbumFragment);
        // With the back stack entry, Back undoes the whole transaction: the new fragment is
        // removed and the hidden one shown again.
        ft.addToBackStack(null).commit();
    }
    /**
     * Same hide-and-add transaction as navigateToAlbum, with a FolderDetailFragment built from the
     * folder path.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void navigateToFolder(Activity context,String path) throws Exception {
        Log.e("abc","----22");
        FragmentTransaction ft = ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out,R.anim.activity_fade_in, R.anim.activity_fade_out);
        Fragment detailedFolderFragment = FolderDetailFragment.newInstance(path,false);
        ft.hide(((AppCompatActivity)context).getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        ft.add(R.id.fragment_container,detailedFolderFragment);
        ft.addToBackStack(null).commit();
    }

    /**
     * Same hide-and-add transaction as navigateToAlbum, with an ArtistMusicFragment built from the
     * artist id and goToNowPlaying.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void navigateToArtist(Activity context, long artistID, Pair<View, String> transitonViews, boolean goToNowPlaying) throws Exception {
        Log.e("abc","----33");
        FragmentTransaction ft = ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out, R.anim.activity_fade_in,R.anim.activity_fade_out);
        Fragment detailedArtistFragment = ArtistMusicFragment.newInstance(artistID,goToNowPlaying);
        ft.hide(((AppCompatActivity)context).getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        ft.add(R.id.fragment_container,detailedArtistFragment);

        ft.addToBackStack(null).commit();

    }

    /**
     * Works from any Context, not only an activity: it records start page 3 in the preferences,
     * then launches MainActivity with action navigate_artist and the artist_id extra.
     */
    public static void goToArtist(final Context context, final long artistId) throws Exception {
        PreferencesUtility.getInstance(context).setStartPageIndex(3);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("navigate_artist");
        intent.putExtra("artist_id",artistId);
        // The goToNowPlaying extra carries its own key as a string value, not a boolean.
        intent.putExtra("goToNowPlaying","goToNowPlaying");
        // setFlags overwrites any earlier flags and the addFlags after it ORs in more, so the
        // intent ends with CLEAR_TASK, NEW_TASK and CLEAR_TOP set together and MainActivity starts
        // as the only activity of an emptied task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Clearing the task takes a new task, which a context that is no activity also needs.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Mirrors goToArtist with start page 4, action navigate_album and the album_id extra.
     */
    public static void goToAlbum(final Context context, final long albumId) throws Exception {
        PreferencesUtility.getInstance(context).setStartPageIndex(4);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("navigate_album");
        intent.putExtra("album_id",albumId);
        intent.putExtra("goToNowPlaying","goToNowPlaying");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Clearing the task takes a new task, which a context that is no activity also needs.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);
    }

    /**
     * Variant of goToArtist that first sets the shared MyApp.isBack flag to true, writes the page
     * index through the application context, and does not clear the task, so activities already in
     * it stay below the new MainActivity.
     */
    public static void goToArtist1(final Context context, final long artistId) throws Exception {
        Log.e("abc","----44");

        try {
            MyApp.isBack = true;
            PreferencesUtility.getInstance(MyApp.getAppContext()).setStartPageIndex(3);
            Intent intent = new Intent(context, MainActivity.class);
            intent.setAction("navigate_artist");
            intent.putExtra("artist_id", artistId);
            intent.putExtra("goToNowPlaying", "goToNowPlaying");
            // When MyUtil.isLollipop() is true, setFlags leaves NEW_TASK as the only flag;
            // otherwise the intent goes out with no flags.
            if (MyUtil.isLollipop())
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){
            Log.i("Tag", "Tag exception is :" + e.toString());
        }


    }

    /**
     * Like goToArtist1 but for albums; it reads the preferences through the given context and has
     * no try/catch, so a failing startActivity reaches the caller.
     */
    public static void goToAlbum1(final Context context, final long albumId) throws Exception {
        Log.e("abc","----55");
        MyApp.isBack = true;
        PreferencesUtility.getInstance(context).setStartPageIndex(4);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("navigate_album");
        intent.putExtra("album_id",albumId);
        intent.putExtra("goToNowPlaying","goToNowPlaying");
        if (MyUtil.isLollipop())
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * NowPlayingActivity is started for a result under request code 12, which comes back to this
     * activity's onActivityResult.
     */
    public static void navigateToNowplaying(Activity context, boolean goToNowPlaying) throws Exception {
        Log.e("abc","----66");

        Intent nowPlayingIntent = new Intent(context,NowPlayingActivity.class);
        context.startActivityForResult(nowPlayingIntent, 12);
    }

    public static int getIntForCurrentNowplaying(String nowPlaying) {
        return 2;
    }

    /**
     * Only builds the intent, aimed at MainActivity with action navigate_nowplaying; starting or
     * wrapping it is left to the caller.
     */
    public static Intent getNowPlayingIntent(Context context) throws Exception {
        Log.e("abc","----77");
        Intent nowplayingIntent = new Intent(context, MainActivity.class);
        nowplayingIntent.setAction("navigate_nowplaying");
        return nowplayingIntent;
    }



    /**
     * Settings open for a result under request code 23; when the system-animations preference is
     * off, FLAG_ACTIVITY_NO_ANIMATION suppresses the transition into the settings screen.
     */
    public static void navigateToSettings(final Activity context) throws Exception {
        Log.e("abc","----88");

        Intent settingsIntent = new Intent(context,SettingsActivity.class);

        if(!PreferencesUtility.getInstance(context).getSystemAnimations()){
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        settingsIntent.setAction("navigate_settings");

        context.startActivityForResult(settingsIntent, 23);
    }

    /**
     * ActivityAbout is started without a result and receives the same navigate_settings action
     * string the settings intent uses.
     */
    public static void navigateToAbout(final Activity context) throws Exception {
        Log.e("abc","----99");
        Intent aboutIntent = new Intent(context, ActivityAbout.class);
        aboutIntent.setAction("navigate_settings");
        context.startActivity(aboutIntent);
    }

    /**
     * Takes the AppCompatActivity type directly, so no cast is needed; it pushes a
     * PlaylistDetailFragment with the same fading hide-and-add transaction, passing both playlist
     * id arguments on and null in place of the transition list.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void navigateToPlaylistDetail(AppCompatActivity context, String playlistType, long playlistId, String playlistName, int foregroundcolor, long playlistid, ArrayList<Pair> transitonViews) {
        Log.e("abc","----10");
        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out,R.anim.activity_fade_in, R.anim.activity_fade_out);
        Fragment detailedPlaylistFragment = PlaylistDetailFragment.newInstance(context,playlistType,playlistId,playlistName,foregroundcolor,playlistid,null);
        ft.hide(context.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        ft.add(R.id.fragment_container,detailedPlaylistFragment);
        ft.addToBackStack(null).commit();
    }

    /**
     * Builds the same transaction as navigateToPlaylistDetail but commits without addToBackStack,
     * so Back neither removes the playlist fragment nor shows the hidden one again.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void navigateToPlaylistDetail1(AppCompatActivity context, String playlistType, long playlistId, String playlistName, int foregroundcolor, long playlistid, ArrayList<Pair> transitonViews) {
        Log.e("abc","----12");
        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out,R.anim.activity_fade_in, R.anim.activity_fade_out);
        Fragment detailedPlaylistFragment = PlaylistDetailFragment.newInstance(context,playlistType,playlistId,playlistName,foregroundcolor,playlistid,null);
        ft.hide(context.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        ft.add(R.id.fragment_container,detailedPlaylistFragment);
        ft.commit();
    }
    /**
     * Pushes a SelectSongFragment for the given type, playlist id and name onto the back stack
     * with the same fading hide-and-add transaction.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void navigateToSelectSongFragment(Activity context , String type , long playlistId , ArrayList<Pair> transitonViews,String playlist_name) {
        Log.e("abc","----13");
        FragmentTransaction ft = ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out,R.anim.activity_fade_in, R.anim.activity_fade_out);
        Fragment detailedPlaylistFragment = SelectSongFragment.newInstance(context,type,playlistId,null,playlist_name);
        ft.hide(((AppCompatActivity)context).getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        ft.add(R.id.fragment_container,detailedPlaylistFragment);
        ft.addToBackStack(null).commit();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void navigateToEqualizer(Activity context, int EQ_REQUEST_CODE){
        // Asks for any installed app that handles the standard audio-effect control panel action.
        final Intent i = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        // resolveActivity returns null when nothing handles the intent; checking first avoids the
        // ActivityNotFoundException startActivityForResult would throw and shows a message dialog
        // instead, while a found panel reports back under the caller's EQ_REQUEST_CODE.
        if(i.resolveActivity(context.getPackageManager()) != null){
            context.startActivityForResult(i, EQ_REQUEST_CODE);
        }else{
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            AlertDialog d = b.create();
            d.setMessage("No Default Equalizer found");
            d.show();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void navigateToThemePopup(Activity context) {
        // A title-less Dialog holds the theme_choose_popup layout, whose radio_group gets one
        // RadioButton per theme name.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.theme_choose_popup);

        List<String> themeList = new ArrayList<>();

        themeList.add("Basic");
        themeList.add("Black");
        themeList.add("Green");

        RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.radio_group);
        // Disabled and enabled states map to the same colorPrimary, so the button tint is the same
        // in either state; setButtonTintList, used below, exists only from API 21.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled}, //disabled
                        new int[]{android.R.attr.state_enabled} //enabled
                },
                new int[]{
                        context.getResources().getColor(R.color.colorPrimary) //disabled
                        ,context.getResources().getColor(R.color.colorPrimary) //enabled

                }
        );
        for(int i = 0; i <themeList.size(); i++) {
            RadioButton rb = new RadioButton(context);
            rb.setButtonTintList(colorStateList);
            rb.setText(themeList.get(i));
            // Text size is 20 in scaled pixels, so it follows the user's font size setting.
            rb.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);

            // MyUtil.init is called with the context before each read or write of the saved theme
            // in this method.
            MyUtil.init(context);
            // A substring match, ignoring case: a saved "black" checks the "Black" button, and the
            // saved "blur" checks "Green". More than one button is checked if several names contain the saved value.
            if (themeList.get(i).toLowerCase().replace("green", "blur").contains(MyUtil.getSelectedTheme().toLowerCase())) {
                rb.setChecked(true);
            }
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a button becoming checked acts. The theme name is saved in lower case,
                    // "Green" as "blur", the activity is recreated to apply it, and the dialog is dismissed.
                    if(isChecked){
                        Log.e("insiden selec","rb");
                        buttonView.setChecked(true);

                        MyUtil.init(context);
                        MyUtil.saveSelectedTheme(buttonView.getText().toString()
                                .toLowerCase().replace("green", "blur"));
                        context.recreate();
                        dialog.dismiss();
                    }
                }
            });
            // The listener is attached after setChecked, so a button pre-checked from the saved
            // theme does not trigger a save and recreate while the dialog is being built.
            rg.addView(rb);
        }


        // The dialog is shown only after all three buttons are built and added to the group.
        dialog.show();
    }
}
