/*
 * Picks a theme and background, then routes the launching intent's action through a map of
 * navigation runnables that each put one fragment into the single container, falling back to the
 * library screen. On Marshmallow and later, the read-storage permission must be granted before
 * anything loads, and a refusal closes the activity. A view intent turns the given audio file into
 * a fresh queue, starts it and then opens the now-playing screen. Each resume reapplies the
 * background, reloads in-app purchases and copies the stored purchase flag into MyUtil.isFreeAdd.
 * Back presses pop the fragment back stack, and once the stack is empty, a second press within two
 * seconds finishes the activity.
 */
package com.ixvoto.musicplayer.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixvoto.musicplayer.MusicPlayer;
import com.ixvoto.musicplayer.MyApp;
import com.ixvoto.musicplayer.R;
import com.ixvoto.musicplayer.fragments.AlbumDetailFragment;
import com.ixvoto.musicplayer.fragments.ArtistMusicFragment;
import com.ixvoto.musicplayer.fragments.FolderFragment;
import com.ixvoto.musicplayer.fragments.MainFragment;
import com.ixvoto.musicplayer.fragments.PlaylistFragment;
import com.ixvoto.musicplayer.fragments.QueueFragment;
import com.ixvoto.musicplayer.utils.MyUtil;
import com.ixvoto.musicplayer.utils.PermissionCallback;
import com.ixvoto.musicplayer.utils.PreferencesUtility;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;

/**
 * Hosts the single fragment container and the quick controls bar. getInstance() returns whichever
 * instance last ran onCreate or onResume, or null once that one is destroyed.
 */
public class MainActivity extends BaseActivity {
    /**
     * Set in onCreate and onResume and cleared in onDestroy, but only by the instance it still
     * points to.
     */
    private static MainActivity sMainActivity;
    /**
     * Filled by init() from the inflated layout and nulled together with sMainActivity in
     * onDestroy.
     */
    public static LinearLayout fragment_container;
    public static FrameLayout quickcontrols_container;
    private Context context;
    String action;
    Handler handler;

    /**
     * Handed to MyUtil.askForPermission; a grant runs the same loading path as an already granted
     * permission, and a refusal closes the activity.
     */
    final PermissionCallback permissionReadstorageCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            try {
                loadEverything();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void permissionRefused() {
            finish();
        }
    };

    /**
     * Keys are intent action strings, filled in onCreate before loading starts; loadEverything
     * looks up the launch action here, and a null or unknown action falls back to navigateLibrary.
     */
    Map<String,Runnable> navigationMap = new HashMap<>();

    Runnable navigateLibrary = new Runnable() {
        @Override
        public void run() {
            Fragment fragment = new MainFragment();
            // commitAllowingStateLoss does not throw when the activity state is already saved, so
            // this can run from a late permission grant.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
        }
    };

    Runnable navigateNowplaying = new Runnable() {
        @Override
        public void run() {
            // The library goes into the container first, so closing NowPlayingActivity lands on
            // the library instead of an empty container.
            navigateLibrary.run();
            startActivity(new Intent(MainActivity.this,NowPlayingActivity.class));
        }
    };

    Runnable navigatePlaylist = new Runnable() {
        @Override
        public void run() {
            Fragment fragment = new PlaylistFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // A new activity starts with an empty container, and hiding null would throw.
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null)
                transaction.hide(getSupportFragmentManager().findFragmentById(R.id.fragment_container));
            transaction.replace(R.id.fragment_container,fragment).commit();
        }
    };

    Runnable navigateFolder = new Runnable() {
        @Override
        public void run() {
            Fragment fragment = new FolderFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // A new activity starts with an empty container, and hiding null would throw.
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null)
                transaction.hide(getSupportFragmentManager().findFragmentById(R.id.fragment_container));
            transaction.replace(R.id.fragment_container,fragment).commit();
        }
    };

    Runnable navigateAlbum = new Runnable() {
        @Override
        public void run() {
            // The album id comes from the launch intent's extras; the mere presence of
            // goToNowPlaying, whatever its value, sets the last newInstance argument to true.
            long albumID = getIntent().getExtras().getLong("album_id");
            Fragment fragment;
            if(getIntent().hasExtra("goToNowPlaying")) {
                Log.i("Tag", "Tag gotoNowPlaying MainActivity");
                fragment = AlbumDetailFragment.newInstance(albumID,false,null,true);
            }
            else
                fragment = AlbumDetailFragment.newInstance(albumID,false,null,false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    };

    Runnable navigateArtist = new Runnable() {
        @Override
        public void run() {
            Log.i("Tag", "Tag runnable artist");
            Fragment fragment;
            // As with albums, the presence of goToNowPlaying alone selects the true flag for
            // ArtistMusicFragment.
            long artistID = getIntent().getExtras().getLong("artist_id");
            if(getIntent().hasExtra("goToNowPlaying")) {
                fragment = ArtistMusicFragment.newInstance(artistID,true);
            }
            else
                fragment = ArtistMusicFragment.newInstance(artistID,false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    };

    Runnable navigateQueue = new Runnable() {
        @Override
        public void run() {
            Fragment fragment = new QueueFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // A new activity starts with an empty container, and hiding null would throw.
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null)
                transaction.hide(getSupportFragmentManager().findFragmentById(R.id.fragment_container));
            transaction.replace(R.id.fragment_container,fragment).commit();
        }
    };

    boolean doubleBackToExitPressedOnce = false;
    /**
     * Product id that InventoryCallback looks for among purchased in-app items.
     */
    private static final String AD_FREE = "pro_member";
    public SharedPreferences pref;

    public static MainActivity getInstance() {
        return sMainActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // use it; names are matched by substring, and a name matching none keeps the manifest
        // theme.
        if(MyUtil.getSelectedTheme().contains("black")) {
            setTheme(R.style.AppThemeBlack);
        }
        else if(MyUtil.getSelectedTheme().contains("blur")) {
            setTheme(R.style.AppThemeGreen);
        }
        else if(MyUtil.getSelectedTheme().contains("basic"))
            setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        navigationMap.put("navigate_library",navigateLibrary);
        navigationMap.put("navigate_playlist",navigatePlaylist);
        navigationMap.put("navigate_nowplaying",navigateNowplaying);
        navigationMap.put("navigate_album",navigateAlbum);
        navigationMap.put("navigate_folder",navigateFolder);
        navigationMap.put("navigate_artist",navigateArtist);
        navigationMap.put("navigate_queue",navigateQueue);
        // Listens for background_change broadcasts on the local broadcast manager and only logs
        // them.
        bgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("change","background image");
            }
        };
        Log.i("Tag", "Tagsss MainActivity onCreate()");
        IntentFilter filters = new IntentFilter();
        filters.addAction("background_change");
        LocalBroadcastManager.getInstance(this).registerReceiver(
                bgReceiver, filters);
        // The purchase flag is read here so MyUtil.isFreeAdd is set before any fragment loads;
        // onResume and InventoryCallback later update it.
        pref = getSharedPreferences("mybmusicpref", Context.MODE_PRIVATE);
        MyUtil.isFreeAdd = pref.getBoolean("isPurchased", false);
        try {
        // Assigned before loading so getInstance() already returns this instance while fragments
        // are being created.
        sMainActivity = this;
        action = getIntent().getAction();
            // The layout must be inflated before init(), which looks up the two containers in it.
            setContentView(R.layout.activity_main);
            init();
            MyUtil.init(this);
            if (MyUtil.getSelectedTheme().contains("black")) {
                // The black theme draws splash_bg through MyUtil.darken; blur uses MyUtil.blurredGreenBackground.
                // Each theme also sets its own bar colour.
                Bitmap sample = BitmapFactory.decodeResource(getResources(), R.drawable.splash_bg);
                Bitmap darkened = MyUtil.darken(sample);
                BitmapDrawable draw = new BitmapDrawable(getResources(), darkened);
                findViewById(R.id.main_lay).setBackground(draw);
                quickcontrols_container.setBackgroundColor(getResources().getColor(R.color.colorPrimaryBlack));
            } else if (MyUtil.getSelectedTheme().contains("blur")) {
                findViewById(R.id.main_lay).setBackground(MyUtil.blurredGreenBackground());
                quickcontrols_container.setBackgroundColor(getResources().getColor(R.color.colorPrimaryGreen));
            } else if (MyUtil.getSelectedTheme().contains("basic"))
            {
                findViewById(R.id.main_lay).setBackgroundResource(R.drawable.splash_bg);
                quickcontrols_container.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
        context = this;
        handler = new Handler();
        // Permission check and initial navigation run off the UI thread
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Below Marshmallow, storage access comes with the install, so loading starts
                    // without asking.
                    if (MyUtil.isMarshmallow()) {
                        checkPermissionAndThenLoad();
                    } else {
                        loadEverything();
                    }
                    // The back stack listener is added after the first navigation has been
                    // requested.
                    addBackstackListener();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

            // The posted runnable runs on the main looper after onCreate returns, even with a zero
            // delay.
            if(Intent.ACTION_VIEW.equals(action)) {
                Handler handler  = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // A file URI gives its file system path directly; a content URI from the
                        // media store keeps its URI path unchanged.
                        String path = getIntent().getData().getPath();
                        // Another app's content URI names no file: its file name finds the song in
                        // the library, and the queue stays when the library has none.
                        if (ContentResolver.SCHEME_CONTENT.equals(getIntent().getData().getScheme())
                                && !MediaStore.AUTHORITY.equals(getIntent().getData().getAuthority()))
                            path = libraryPath(getIntent().getData());
                        if (path != null) {
                            // The queue is cleared so the opened file plays alone; the now-playing
                            // screen opens even when no path was found.
                            MusicPlayer.clearQueue();
                            MusicPlayer.openFile(path);
                            MusicPlayer.playOrPause();
                        }
                        navigateNowplaying.run();
                    }
                }, 0);
            }
    } catch (Exception ex) {
        ex.printStackTrace();
    }
    }

    /**
     * The library path of the song that another app's content URI names by its file name, or null
     * when the library holds no song of that name.
     */
    private String libraryPath(Uri uri) {
        String path = null;
        Cursor name = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        // Only the first row of the display name query is used; an empty or null cursor leaves the
        // path null.
        if (name != null && name.moveToFirst()) {
            // The match is on the exact display name with no sort order, so when two library songs
            // share a name, whichever row comes first wins. For example, a shared song.mp3 maps to
            // the DATA path of the first library row named song.mp3.
            Cursor song = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.DATA}, MediaStore.Audio.Media.DISPLAY_NAME + " = ?",
                    new String[]{name.getString(0)}, null);
            if (song != null && song.moveToFirst())
                path = song.getString(0);
            // Both cursors are closed on every path, including when no song matched.
            if (song != null)
                song.close();
        }
        if (name != null)
            name.close();
        return path;
    }

    /**
     * Must run after setContentView, because both views come from the inflated layout.
     */
    private void init() throws Exception {
        fragment_container = (LinearLayout) findViewById(R.id.fragment_container);
        quickcontrols_container = (FrameLayout) findViewById(R.id.quickcontrols_container);
    }

    @Override
    public void onResume() {
        // Re-registers the background receiver and redraws the background so a theme chosen
        // elsewhere shows on return; unlike onCreate, the quick controls colour is not changed
        // here.
        super.onResume();
      Log.i("Tag","Tagss in MainActivity onResume()");
         sMainActivity = this;
        IntentFilter intentfilters = new IntentFilter();
        intentfilters.addAction("background_change");
        LocalBroadcastManager.getInstance(this).registerReceiver(
                bgReceiver, intentfilters);
        MyUtil.init(this);
         if (MyUtil.getSelectedTheme().contains("black")) {
            Bitmap sample = BitmapFactory.decodeResource(getResources(), R.drawable.splash_bg);
           Bitmap darkened = MyUtil.darken(sample);
            BitmapDrawable draw = new BitmapDrawable(getResources(), darkened);
            findViewById(R.id.main_lay).setBackground(draw);
       } else if (MyUtil.getSelectedTheme().contains("blur")) {
           findViewById(R.id.main_lay).setBackground(MyUtil.blurredGreenBackground());
       }
       else if (MyUtil.getSelectedTheme().contains("basic"))
       {
           findViewById(R.id.main_lay).setBackgroundResource(R.drawable.splash_bg);
       }
        // Purchases load asynchronously, so the flag read just below can still be the stored value
        // from before InventoryCallback updates it.
        CheckInApp();
        pref = getSharedPreferences("mybmusicpref", Context.MODE_PRIVATE);
        MyUtil.isFreeAdd = pref.getBoolean("isPurchased",false);
    }

    private void CheckInApp(){
        // Starts a checkout for this activity on the application's Billing and asks for all
        // purchases; the result arrives in InventoryCallback.
        final Billing billing =  MyApp.get(this).getBilling();
        ActivityCheckout mCheckout = Checkout.forActivity(this, billing);
        mCheckout.start();
        mCheckout.loadInventory(Inventory.Request.create().loadAllPurchases(),new InventoryCallback());
    }

    private void checkPermissionAndThenLoad() throws Exception {
        // When the permission is already held, loading happens at once; otherwise it waits for
        // permissionReadstorageCallback.
        if(MyUtil.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
            loadEverything();
        }else{
            MyUtil.askForPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionReadstorageCallback);
        }
    }

    private void loadEverything() throws Exception {
        // The action comes from the intent that started this activity, captured in onCreate.
        Runnable nav = navigationMap.get(action);
        if(nav!=null)
            nav.run();
        else
            navigateLibrary.run();
        // The quick controls task starts only after a navigation runnable has placed a fragment.
        new initQuickControls().execute("");
    }

    private void addBackstackListener() throws Exception {
        // After each back stack change, the fragment now shown in the container gets onResume
        // called directly, so a fragment revealed by a pop refreshes its content.
        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {
                        Fragment fragment = getSupportFragmentManager().findFragmentById(
                                R.id.fragment_container
                        );
                        fragment.onResume();
                    }
                });
    }

    BroadcastReceiver bgReceiver;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passed on to MyUtil, which delivers the answer to the callback given to
        // askForPermission.
        MyUtil.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Clears the PreferencesUtility cache when the activity goes away.
        PreferencesUtility.getInstance(context).clearCache();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                bgReceiver);
        // The statics let go of this closed instance and its views, unless a newer one holds them.
        if (sMainActivity == this) {
            sMainActivity = null;
            fragment_container = null;
            quickcontrols_container = null;
        }
    }

    /**
     * Unlike the contains checks elsewhere, this needs the theme name to equal blur ignoring case.
     * It blurs the current album's art with fastblur(…, 1, 18); a missing art file or an illegal
     * state falls back to a 200x200 resource bitmap blurred the same way, and the bar then takes
     * the muted selected colour.
     */
    private void setBackgroundArt() {
        //set bg art
        MyUtil.init(this);
        String themepref = MyUtil.getSelectedTheme();

        if (themepref.toLowerCase().equals("blur")) {
            ContentResolver res = getContentResolver();
            InputStream in;
            try {
                in = res.openInputStream(MyUtil.getAlbumArtUri(MusicPlayer.getCurrentAlbumId()));
                Bitmap artwork = BitmapFactory.decodeStream(in);
                Bitmap bmp = MyUtil.fastblur(artwork, 1, 18);
                BitmapDrawable background = new BitmapDrawable(getResources(), bmp);
                findViewById(R.id.main_lay).setBackground(background);
            } catch (FileNotFoundException exception) {
                Log.e("File not found", "updateAlbumBg");
                Bitmap artwork = MyUtil.getBitmapFromResource(200, 200);
                Bitmap bmp = MyUtil.fastblur(artwork, 1, 18);
                BitmapDrawable background = new BitmapDrawable(getResources(), bmp);
                findViewById(R.id.main_lay).setBackground(background);
            } catch (IllegalStateException exception) {
                Log.e("Illegal state", "updateAlbumBg");
                Bitmap artwork = MyUtil.getBitmapFromResource(200, 200);
                Bitmap bmp = MyUtil.fastblur(artwork, 1, 18);
                BitmapDrawable background = new BitmapDrawable(getResources(), bmp);
                findViewById(R.id.main_lay).setBackground(background);
            }
            int mutedColor = MyUtil.getMutedSelectedColor();
            quickcontrols_container.setBackgroundColor(mutedColor);
        }
    }

    @Override
    public void onBackPressed() {
        Log.i("Tag", "Taggie onbackpressed");
        // With back stack entries, a press only pops one entry; the double-press exit applies only
        // when the stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // Example: a press at 10000 ms stores 10000; a second press at 11500 gives 12000 >
            // 11500 and finishes, while one at 12500 shows the toast again and stores 12500.
            if (back_pressed + TIME_DELAY > System.currentTimeMillis())
                finish();
            else {
                Log.i("Tag", "Tagies MainActivity in back key press");
                Toast.makeText(this, "Press BACK again to close Music", Toast.LENGTH_SHORT).show();
            }

            back_pressed = System.currentTimeMillis();
        } else {
            if (back_pressed + TIME_DELAY > System.currentTimeMillis())
                finish();
            else {
                Log.i("Tag", "Tagies MainActivity in back key press");
                Toast.makeText(this, "Press BACK again to close Music", Toast.LENGTH_SHORT).show();
            }

            back_pressed = System.currentTimeMillis();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    private static final int TIME_DELAY = 2000;
    /**
     * Static, so it outlives a recreated instance; it starts at 0, so the first press after launch
     * only shows the toast.
     */
    private static long back_pressed;

    /**
     * Only a supported in-app product type with a purchased pro_member item sets the flag and
     * stores it with a synchronous commit; when the purchase is not found, the stored flag is left
     * as it was.
     */
    private class InventoryCallback implements Inventory.Callback {
        @Override
        public void onLoaded(@Nonnull Inventory.Products products) {
            final Inventory.Product product = products.get(ProductTypes.IN_APP);
            if (product.supported) {
                final Purchase mPurchase = product.getPurchaseInState(AD_FREE, Purchase.State.PURCHASED);
                if (mPurchase != null) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("isPurchased",true);
                    editor.commit();
                    MyUtil.isFreeAdd = true;
                }
            }
        }
    }
}
