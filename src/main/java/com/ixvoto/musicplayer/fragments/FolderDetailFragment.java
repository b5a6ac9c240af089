/*
 * Shows the audio files whose MediaStore path contains a given folder path, lets the user play one
 * or many of them, and lets them share or delete a selection. onCreateView finds the views, builds
 * the toolbar and lists, and queries MediaStore once into songslist. It then copies songslist into
 * mRecyclerViewItems and, unless MyUtil.isFreeAdd is set, puts an AdView row at every tenth index
 * and loads those ads one after another. Tapping, long-pressing, the footer buttons, the back key
 * and the home item all go through the isSelect flag. setCheckbox and disSelectData switch that
 * flag, and with it the checkboxes, the footer, the player's quick controls and the overflow menu
 * item.
 */
package com.ixvoto.musicplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixvoto.musicplayer.MusicPlayer;
import com.ixvoto.musicplayer.MyApp;
import com.ixvoto.musicplayer.R;
import com.ixvoto.musicplayer.activities.BaseActivity;
import com.ixvoto.musicplayer.activities.InAppBillingActivity;
import com.ixvoto.musicplayer.activities.MainActivity;
import com.ixvoto.musicplayer.adapters.SearchAdapter;
import com.ixvoto.musicplayer.adapters.SongsListAdapter;
import com.ixvoto.musicplayer.listeners.MusicStateListener;
import com.ixvoto.musicplayer.models.Song;
import com.ixvoto.musicplayer.subfragments.QuickControlsFragment;
import com.ixvoto.musicplayer.utils.ClickListener;
import com.ixvoto.musicplayer.utils.MyUtil;
import com.ixvoto.musicplayer.utils.NavigationUtils;
import com.ixvoto.musicplayer.utils.PreferencesUtility;
import com.ixvoto.musicplayer.utils.RecyclerTouchListener;
import com.ixvoto.musicplayer.utils.Utility;
import com.ixvoto.musicplayer.widgets.DividerItemDecoration;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class FolderDetailFragment extends Fragment implements MusicStateListener, View.OnClickListener {

    /**
     * Static, so it holds the toolbar of the latest created view; selection mode resets its title
     * to folder_path when it ends.
     */
    public static Toolbar toolbar;

    /**
     * MediaStore DATA substring that selects the songs, and the toolbar title; read from the
     * arguments in onCreate.
     */
    private String folder_path = null;
    PreferencesUtility pref;
    private Context context;
    private RecyclerView recyclerView;
    /**
     * True while rows show checkboxes; taps then toggle a row's check instead of playing, and back
     * or home leaves the mode instead of leaving the fragment.
     */
    private boolean isSelect = false;
    /**
     * Songs only, in query order; mRecyclerViewItems holds the same songs with ad rows inserted,
     * so positions in the two lists differ once ads are added.
     */
    private ArrayList<Song> songslist;
    private MenuItem menu_overflow;
    private SongsListAdapter mAdapter;
    /**
     * First visible row saved before a delete, so the list can scroll back there after it is
     * rebuilt.
     */
    private int scrollPosition;
    private LinearLayoutManager linearLayoutManager;
    private SearchAdapter adapter;
    private RecyclerView recyclerview_search;
    /**
     * A list of banner ads and songs.
     * Each Object in the list will be either an AdView or a Song instance,
     * depending on its position in the list.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    private LinearLayout linear_footer, linear_play, linear_delete, linear_share;
    private AdView adView;
    public LinearLayout linear_empty_list;

    /**
     * Stores the path under the "folder_path" key that onCreate reads back.
     */
    public static FolderDetailFragment newInstance(String folderPath, boolean useTransition) {
        FolderDetailFragment frag = new FolderDetailFragment();
        Bundle args = new Bundle();
        args.putString("folder_path", folderPath);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                // getString gives null when the key is absent, leaving folder_path null.
                folder_path = getArguments().getString("folder_path");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tracks, container, false);

        try {
            // The application context is used for the MediaStore query, so that query does not
            // depend on the activity.
            context = MyApp.getAppContext();
            // Register the music status listener
            ((BaseActivity) getActivity()).setMusicStateListenerListener(this);

            if (rootView == null) {
                Log.i("Tag", "Tagsss roortview null");
            }
            // init must run first because every later step uses the views it finds.
            // setUpRecyclerview must run before setUpSongs so the layout manager exists when the
            // adapter is attached. If any step throws, the remaining steps are skipped but the
            // view is still returned.
            init(rootView);
            setUpRecyclerviewSearch();
            setupToolbar(rootView);
            setUpRecyclerview();
            setUpSongs();
            setListener();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Sets up the layout manager and divider of the songs {@link RecyclerView}.
     */
    private void setUpRecyclerview() {
        Log.i("Tag", "Tagsss setUpRecyclerview()");
        // Specify a linear layout manager.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL,
                R.drawable.item_divider_white));
    }

    private void setUpRecyclerviewSearch() throws Exception {
        Log.i("Tag", "Tagsss setUpRecyclerviewSearch()");
        // The search list gets its own layout manager, divider and SearchAdapter, apart from the
        // songs list.
        recyclerview_search.setLayoutManager(new LinearLayoutManager(MyApp.getAppContext()));
        recyclerview_search.addItemDecoration(new DividerItemDecoration(MyApp.getAppContext(), LinearLayoutManager.VERTICAL,
                R.drawable.item_divider_white));

        if (getActivity() == null) {
            Log.i("Tag", "Tagsss setUpRecyclerviewSearch() getActivity null");
        }

        adapter = new SearchAdapter(getActivity());
        recyclerview_search.setAdapter(adapter);
    }

    /**
     * Finds the views used in this class and applies the selected theme to the footer.
     */
    private void init(View rootView) throws Exception {
        Log.i("Tag", "Tagsss init(view rootview)");
        // When MyUtil.isFreeAdd is set, this top banner stays hidden, and setUpSongs also adds no
        // ad rows.
        adView = (AdView) rootView.findViewById(R.id.adView);
        if (MyUtil.isFreeAdd) {
            adView.setVisibility(View.GONE);
        }

        linear_empty_list = (LinearLayout) rootView.findViewById(R.id.linear_empty_list);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerview_search = (RecyclerView) rootView.findViewById(R.id.recyclerview_search);

        linear_footer = (LinearLayout) rootView.findViewById(R.id.linear_footer);
        // MyUtil.init runs before getSelectedTheme is read. The theme name is lowercased, so
        // "Blur" and "blur" both match; a name other than the three listed leaves the footer's
        // layout background.
        MyUtil.init(MyApp.getAppContext());
        if (MyUtil.getSelectedTheme().toLowerCase().equals("blur")) {
            linear_footer.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimaryGreen));
        } else if (MyUtil.getSelectedTheme().toLowerCase().equals("basic")) {
            linear_footer.setBackgroundResource(R.drawable.bg_footer);
        } else if (MyUtil.getSelectedTheme().toLowerCase().equals("black")) {
            linear_footer.setBackground(MyUtil.blurredGreenBackground());
        }

        linear_play = (LinearLayout) rootView.findViewById(R.id.linear_play);
        linear_share = (LinearLayout) rootView.findViewById(R.id.linear_share);
        linear_delete = (LinearLayout) rootView.findViewById(R.id.linear_delete);
    }

    /**
     * Loads the top banner and shows it only after a successful load, hiding it again on failure.
     */
    private void setAdd() throws Exception {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hashes the platform-default bytes of s and writes each digest byte as two lowercase hex
     * digits, so the 16-byte MD5 gives 32 characters. The result stays empty when the MD5
     * algorithm is unavailable.
     */
    public String md5(String s) {
        String digest = "";
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.update(s.getBytes());
            byte[] messageDigest = algorithm.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF keeps negative bytes positive, so a byte of -1 prints as "ff"
                // rather than a sign-extended value.
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            }
            digest = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    /**
     * Safe to call again after a delete or refresh: it re-queries MediaStore, starts a fresh item
     * list so ad rows do not pile up, and attaches a new adapter.
     */
    private void setUpSongs() throws Exception {
        Log.i("Tag", "Tagsss setUpSongs()");
        songslist = listOfSongs(context, folder_path);
        mRecyclerViewItems = new ArrayList<>();
        mRecyclerViewItems.addAll(songslist);

        Log.e("mrecyclerview folder", "" + mRecyclerViewItems.size());

        if (!MyUtil.isFreeAdd) {
            addNativeExpressAds();
            setUpAndLoadNativeExpressAds();
        }

        // The adapter gets both the plain song list and the mixed list with ads, because click
        // positions refer to the mixed list.
        mAdapter = new SongsListAdapter(getActivity(), songslist, true, false, "FolderDetailFragment", songslist, mRecyclerViewItems);
        recyclerView.setAdapter(mAdapter);
        // Only an empty result makes the empty-list view visible.
        if (songslist.size() <= 0) {
            linear_empty_list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the {@link Toolbar} of the hosting {@link Activity}.
     */
    private void setupToolbar(View rootView) throws Exception {
        Log.i("Tag", "Tagsss setupToolbar()");
        // The toolbar becomes the activity's support action bar; home-as-up turns on the
        // android.R.id.home item that onOptionsItemSelected handles.
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        final ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(folder_path);
    }

    /**
     * Adds {@link AdView}s to the items list.
     */
    private void addNativeExpressAds() throws Exception {
        // Loop through the items array and place a new ad in every 10th position in the
        // items List.
        for (int i = 0; i < mRecyclerViewItems.size(); i += 10) {
            // Each insertion shifts the later songs down by one, so every tenth index ends up
            // holding an ad. For example, 25 songs give ads at 0, 10 and 20: after the first
            // insert the size is 26, then 27, then 28, and the loop stops at i = 30.
            if (mRecyclerViewItems.size() - i == 0 || !(mRecyclerViewItems.get(i) instanceof AdView)) {
                AdView adView = new AdView(getActivity());
                if (!MyUtil.isFreeAdd) {
                    mRecyclerViewItems.add(i, adView);
                }
            }
        }
    }

    /**
     * Sets up and loads the ads in the items list.
     */
    private void setUpAndLoadNativeExpressAds() throws Exception {
        // Use a Runnable to ensure that the RecyclerView has been laid out before setting the
        // ad size. This allows us to set the ad's width to match the full width of the RecyclerView.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {

                // Set the ad size and ad unit ID for each ad in the items list.

                final float scale = getResources().getDisplayMetrics().density;
                for (int i = 0; i < mRecyclerViewItems.size(); i += 10) {
                    // This cast relies on addNativeExpressAds having put an AdView at every tenth
                    // index.
                    AdView adView = (AdView) mRecyclerViewItems.get(i);
                    if (adView.getAdSize() == null) {
                        // The width is converted from pixels to dp. For example, a 1080 px list at
                        // density 3.0 gives a 360 x 60 dp ad. Ads that already have a size are
                        // left unchanged.
                        AdSize adSize = new AdSize(
                                (int) (recyclerView.getWidth() / scale),
                                60);
                        adView.setAdSize(adSize);
                        adView.setAdUnitId(getString(R.string.recycler_row_banner_ad));
                    }

                    // Stops before the next step would go past the end of the list, so only
                    // indices that exist are visited.
                    if (i + 10 > mRecyclerViewItems.size()) {
                        break;
                    }
                }

                // Load the first ad in the items list.
                try {
                    // Loads only the first ad; each later ad is started from the listener of the
                    // one before it.
                    loadNativeExpressAd(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the ads in the items list one after another.
     */
    private void loadNativeExpressAd(final int index) throws Exception {

        if (index < mRecyclerViewItems.size()) {
            Object item = mRecyclerViewItems.get(index);
            // Reaching a non-ad row means the ten-step layout of the list no longer holds, so this
            // step throws instead of casting.
            if (!(item instanceof AdView)) {
                throw new ClassCastException("Expected item at index " + index + " to be a Native"
                        + " Express ad.");
            }

            final AdView adView = (AdView) item;

            // Set an AdListener on the AdView to wait for the previous ad
            // to finish loading before loading the next ad in the items list.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The previous ad loaded successfully, call this method again to
                    // load the next ad in the items list.
                    try {
                        loadNativeExpressAd(index + 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // The previous ad failed to load. Call this method again to load
                    // the next ad in the items list.
                    Log.e("MainActivity", "The previous Native Express ad failed to load. Attempting to"
                            + " load the next Native Express ad in the items list.");
                    try {
                        loadNativeExpressAd(index + 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adView.setVisibility(View.GONE);
                }
            });

            // Load the ad.
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Passes null instead of the saved state to the superclass.
        super.onActivityCreated(null);
        setHasOptionsMenu(true);

        Log.i("Tag", "Tagss in ONActivityCreated() FodlerDetail Fragment");
        try {
            // The root view must be focusable and hold focus, or it would not receive the back key
            // events handled below.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key release of Back is handled and consumed. The key press returns
                    // false, so other listeners still see it.
                    if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        try {
                            if (isSelect) {
                                disSelectData();
                            } else {
                                getActivity().onBackPressed();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves selection mode the same way as the second branch of setCheckbox. It also tolerates
     * menu_overflow not having been found yet, since the error from setMenuItemVisibility is
     * swallowed.
     */
    private void disSelectData() throws Exception {
        mAdapter.setChkBoxVisible(false);
        mAdapter.notifyDataSetChanged();
        isSelect = false;
        linear_footer.setVisibility(View.GONE);
        // Static views of MainActivity and QuickControlsFragment are shown again; selection mode
        // hides them so the footer can take their place.
        MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
        QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);

        try {
            setMenuItemVisibility(false);
        } catch (Exception e) {
        }

        toolbar.setTitle(folder_path);
    }

    /**
     * Returns one Song per MediaStore audio row whose DATA column contains path anywhere, so files
     * in subfolders, or in other paths containing the same text, are included. A null cursor gives
     * an empty list.
     */
    public ArrayList<Song> listOfSongs(Context context, String path) throws Exception {
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.COMPOSER,
        };


        // The path is passed as a bound argument and not joined into the SQL, so quotes in a
        // folder name do not break the query. Only the surrounding % wildcards are added.
        String searchpath = "%" + path + "%";
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.DATA + " like ? ", new String[]{searchpath}, null);

        ArrayList<Song> listOfSongs = new ArrayList<>();
        if (c != null) {
            pref = PreferencesUtility.getInstance(MyApp.getAppContext());
            // On an empty cursor moveToFirst leaves it past the end, so the loop body never runs.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                long id = c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID));
                String title = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String artist = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                long artistId = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                String album = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                int duration = c.getInt(c.getColumnIndex(MediaStore.Audio.Media.DURATION));
                String path1 = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
                long albumId = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                String composer = c.getString(c.getColumnIndex(MediaStore.Audio.Media.COMPOSER));
                int track_num = c.getInt(c.getColumnIndex(MediaStore.Audio.Media.TRACK));

                // The short-clip filter is read once per row. Whole seconds come from integer
                // division, so 20999 ms gives 20 and is dropped, while 21000 ms gives 21 and is
                // kept.
                if (pref.getShortCLipFilter()) {
                    Log.i("Tag", "Tagss duration of song is :" + duration);
                    int seconds = duration / 1000;
                    Log.i("Tag", "Tagss duration of song is :" + title + " :=>" + seconds);
                    if (seconds > 20) {
                        listOfSongs.add(new Song(id, albumId, artistId, title, artist, album, duration, track_num));
                    }
                } else {
                    listOfSongs.add(new Song(id, albumId, artistId, title, artist, album, duration, track_num));
                }

                c.moveToNext();
            }
            // The cursor is closed only on the normal path; if a column read throws, it stays
            // open.
            c.close();
        }
        return listOfSongs;
    }

    @Override
    public void restartLoader() {
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onMetaChanged() {
        // Redraws every row when the player reports a metadata change. Before setUpSongs has run,
        // mAdapter is null and nothing happens.
        try {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListener() throws Exception {
        Log.i("Tag", "Tagsss setListener()");
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                recyclerView, new ClickListener() {

            @Override
            public boolean onClick(View view, final int position) {

                try {
                    if (isSelect) {
                        Log.i("Tag", "Tagsss setListener() isSelect");
                        RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(view);
                        // In selection mode a tap only toggles that row's check (false here, true
                        // on long press).
                        mAdapter.setSingleCheck(viewHolder, position, false);
                    } else {
                        Log.i("Tag", "Tagsss setListener() isSelect else");
                        // Playback starts 100 ms after the tap, and 50 ms after that the tapped
                        // row is redrawn, so it can reflect the newly playing song.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    // The whole list is queued, ad rows included, starting at the
                                    // tapped index.
                                    MusicPlayer.playAll(getContext(), getSongIds(), position, -1, MyUtil.IdType.NA, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        mAdapter.notifyItemChanged(position);
                                    }
                                }, 50);
                            }
                        }, 100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }

            // Ad rows (every 10th item while ads are shown) keep id 0
            public long[] getSongIds() throws Exception {
                // The array is parallel to mRecyclerViewItems, so index i here is the same row as
                // adapter position i.
                long[] ret = new long[mRecyclerViewItems.size()];
                for (int i = 0; i < mRecyclerViewItems.size(); i++) {
                    if (mRecyclerViewItems.get(i) instanceof Song) {
                        Song song = (Song) mRecyclerViewItems.get(i);
                        ret[i] = song.id;
                    }
                }
                return ret;
            }

            @Override
            public boolean onLongClick(View view, int position, MotionEvent event) {
                try {
                    // setCheckbox toggles the mode, so a long press enters selection mode and
                    // checks the pressed row. During selection mode a long press leaves it, and no
                    // row is checked.
                    setCheckbox();
                    if (isSelect) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(view);
                        mAdapter.setSingleCheck(viewHolder, position, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }));

        // The three footer buttons all go to this fragment's onClick, which dispatches on the view
        // id.
        linear_play.setOnClickListener(this);
        linear_share.setOnClickListener(this);
        linear_delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_delete:
                try {
                    deleteSelectedSongs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.linear_play:
                try {
                    playSelectedSongs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.linear_share:
                try {
                    shareSelectedSongs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The adapter's selection is read, and an empty selection only shows a toast. The first
     * visible position is saved before the dialog so the rebuilt list can scroll back there.
     */
    private void deleteSelectedSongs() throws Exception {
        long[] deleteIds = getSelectedSongs();
        if (deleteIds != null) {
            if (deleteIds.length > 0) {
                scrollPosition = linearLayoutManager.findFirstVisibleItemPosition();
                showDeleteDialog(getContext(),
                        String.valueOf(deleteIds.length), deleteIds, getActivity());
            } else {
                Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * name is shown as the count, so 3 selected songs give "delete 3 songs?". Tracks are deleted
     * only on the positive button.
     */
    public void showDeleteDialog(final Context context, String name, final long[] list, Activity activity) {
        new MaterialDialog.Builder(context)
                .title("Delete song?")
                .content("Are you sure you want to delete " + name + " songs?")
                .positiveText("Delete")
                .negativeText("Cancel")
                .backgroundColor(Color.parseColor("#FFFFFF"))
                .titleColor(Color.parseColor("#380B0E"))
                .contentColor(Color.parseColor("#380B0E"))
                .positiveColor(Color.parseColor("#380B0E"))
                .negativeColor(Color.parseColor("#380B0E"))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        try {
                            MyUtil.deleteTracks(context, list);
                            // setUpSongs installs a new adapter while isSelect is still true, so
                            // the following setCheckbox takes its leaving branch. That hides the
                            // checkboxes, hides the footer and restores the quick controls.
                            setUpSongs();
                            setCheckbox();
                            recyclerView.scrollToPosition(scrollPosition);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void shareSelectedSongs() throws Exception {
        long[] id = getSelectedSongs();
        if (id != null) {
            if (id.length > 0) {
                // More than 20 selected songs are refused with a toast, and selection mode stays
                // on so the user can uncheck some.
                if (id.length > 20) {
                    Toast.makeText(getContext(), "You can select upto 20 songs", Toast.LENGTH_LONG).show();
                } else {
                    // Selection mode is left before sharing, so the footer is gone when the share
                    // screen returns.
                    setCheckbox();
                    MyUtil.shareTracks(getContext(), id);
                }
            } else {
                Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void playSelectedSongs() throws Exception {
        long[] id = getSelectedSongs();
        if (id != null) {
            if (id.length > 0) {
                // The selected songs replace the current queue instead of being added to it.
                MusicPlayer.clearQueue();
                MusicPlayer.addToQueue(getContext(), id, -1, MyUtil.IdType.NA);
                MusicPlayer.playSongs();
            } else {
                Toast.makeText(getContext(), "0 songs added to the queue", Toast.LENGTH_SHORT).show();
            }
            // Runs whether or not anything was selected, so pressing Play always leaves selection
            // mode.
            setCheckbox();
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.detail_page_menu, menu);

        // Icons in the overflow menu are turned on through MenuBuilder. That is a restricted
        // support-library API, hence the SuppressLint.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                try {
                    // Home leaves selection mode first, if it is on, and only otherwise leaves the
                    // fragment, just as the Back key does.
                    if (isSelect) {
                        disSelectData();
                    } else {
                        Log.i("Tag", "Tagsss exitFromFragment()");
                        MyUtil.exitFromFragment((AppCompatActivity) getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ret = true;
                break;
            case R.id.action_settings:
                try {
                    NavigationUtils.navigateToSettings(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ret = true;
                break;
            case R.id.action_equalizer:
                NavigationUtils.navigateToEqualizer(getActivity(), 10);
                ret = true;
                break;
            case R.id.action_pro:
                // When MyUtil.isFreeAdd is set, the billing screen is not opened and a toast is
                // shown instead.
                if (MyUtil.isFreeAdd) {
                    Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.already_pro_member), Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(getActivity(), InAppBillingActivity.class));
                }
                ret = true;
                break;
            case R.id.action_like_us:
                try {
                    likeUs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ret = true;
                break;
            case R.id.action_rate_us:
                try {
                    rateUs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ret = true;
                break;
            case R.id.action_about:
                try {
                    NavigationUtils.navigateToAbout(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ret = true;
                break;
            case R.id.action_select:
                try {
                    setCheckbox();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ret = true;
                break;
            case R.id.action_refresh:
                try {
                    refreashData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Rebuilds the list from MediaStore, ad rows included, as the first load does.
     */
    private void refreashData() throws Exception {
        // The old adapter is detached before setUpSongs attaches the rebuilt one.
        recyclerView.setAdapter(null);
        setUpSongs();
        Toast.makeText(getContext(), "Folder data updated", Toast.LENGTH_LONG).show();
    }

    private void likeUs() throws Exception {
        // If no app can open the link, the ActivityNotFoundException is only printed; rateUs shows
        // a toast in that case instead.
        Uri uri = Uri.parse(Utility.getFacebookPageURL(getContext()));
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void rateUs() throws Exception {
        // Uses the market scheme with this app's package name, so it needs a store app that
        // handles that scheme.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Toggles selection mode. Entering it clears earlier checks, shows checkboxes and the footer,
     * hides the quick controls and hides the overflow item. Leaving it reverses these steps and
     * resets the toolbar title.
     */
    private void setCheckbox() throws Exception {
        if (!isSelect) {
            mAdapter.selectedFalse();
            mAdapter.setChkBoxVisible(true);
            mAdapter.notifyDataSetChanged();
            isSelect = true;
            linear_footer.setVisibility(View.VISIBLE);
            // bringToFront draws the footer above sibling views that overlap it.
            linear_footer.bringToFront();
            MainActivity.quickcontrols_container.setVisibility(View.GONE);
            QuickControlsFragment.topContainer.setVisibility(View.GONE);
            setMenuItemVisibility(true);
        } else {
            mAdapter.setChkBoxVisible(false);
            mAdapter.notifyDataSetChanged();
            isSelect = false;
            linear_footer.setVisibility(View.GONE);
            MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
            QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
            setMenuItemVisibility(false);
            toolbar.setTitle(folder_path);
        }
    }

    private long[] getSelectedSongs() throws Exception {
        // Unboxes the adapter's selected ids into a primitive array. An empty selection gives a
        // zero-length array, which each caller reports with a toast.
        List<Long> new_list_ = mAdapter.selected();
        long[] id = new long[new_list_.size()];
        for (int i = 0; i < new_list_.size(); i++) {
            id[i] = new_list_.get(i);
        }
        return id;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            // The overflow item is looked up again each time the menu is prepared. menu_overflow
            // is therefore null until the menu has first been prepared, and setMenuItemVisibility
            // throws if called before that.
            initMenuItems(menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMenuItems(Menu menu) throws Exception {
        menu_overflow = menu.findItem(R.id.menu_overflow);
    }

    /**
     * The logic is inverted: true hides the overflow item while rows are selectable, and false
     * shows it again.
     */
    public void setMenuItemVisibility(Boolean isVisible) throws Exception {
        if (isVisible) {
            menu_overflow.setVisible(false);
        } else {
            menu_overflow.setVisible(true);
        }
    }

}
