/*
 * Shows the songs of one album in a list and lets the user play from a tapped row, or switch into
 * a multi-select mode to play, share or delete the chosen songs, with a banner ad above. onCreate
 * reads the album id from the arguments, and onCreateView then finds the views, sets up the lists,
 * registers for music-state callbacks, loads the album and its songs, and wires the click
 * handlers. Selection mode is held in isSelect and flipped by setCheckbox, which swaps the footer
 * bar for the static quick-control views of MainActivity and QuickControlsFragment and hides the
 * overflow menu item. songList and mRecyclerViewItems hold the same songs, both are handed to the
 * adapter, and the short-clip filter trims both. The back key and the toolbar home button leave
 * selection mode before they leave the screen.
 */
package com.ixvoto.musicplayer.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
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
import com.ixvoto.musicplayer.adapters.AlbumSongsAdapter;
import com.ixvoto.musicplayer.adapters.SearchAdapter;
import com.ixvoto.musicplayer.listeners.MusicStateListener;
import com.ixvoto.musicplayer.loders.AlbumLoader;
import com.ixvoto.musicplayer.loders.AlbumSongLoader;
import com.ixvoto.musicplayer.models.Album;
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

/**
 * Also acts as the click listener for the three footer buttons and as the MusicStateListener
 * registered with the host BaseActivity.
 */
public class AlbumDetailFragment extends Fragment implements MusicStateListener, View.OnClickListener {

    private LinearLayout linear_footer, linear_empty_list;
    Album album;
    AppBarLayout appBarLayout;
    public static Toolbar toolbar;
    RecyclerView recyclerView;
    AlbumSongsAdapter mAdapter;
    /**
     * Stays -1 when the fragment was created without arguments, and that value is then passed to
     * the loaders unchanged.
     */
    long albumID = -1;
    /**
     * First visible row, saved just before the delete dialog opens so the list can scroll back
     * there after it reloads.
     */
    int scrollPosition;
    private LinearLayout linear_play, linear_share, linear_delete;
    /**
     * True while checkboxes and the footer are showing; a tap then toggles a row instead of
     * starting playback.
     */
    private boolean isSelect = false;
    /**
     * Set only in onPrepareOptionsMenu, so it must have run before setMenuItemVisibility is
     * called, or that call throws.
     */
    private MenuItem menu_overflow;
    private LinearLayoutManager linearLayoutManager;
    private AdView adView;
    private PreferencesUtility mPreferences;
    private Context context;
    /**
     * The loaded songs; onRemoveShortSongs removes items from this list in place.
     */
    private List<Song> songList;
    /**
     * The rows the adapter shows and that getSongIds reads; tap positions index into this list.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    /**
     * Read only by the toolbar home handler.
     */
    private boolean goToNowPlaying;

    public AlbumDetailFragment() {

    }

    /**
     * Packs the options into the argument bundle; transition_name is stored only when
     * useTransition is true, and onCreate reads back album_id.
     */
    public static AlbumDetailFragment newInstance(long id, boolean useTransition, String transitionName, boolean goToNowPlaying) {
        AlbumDetailFragment albumDetailFragment = new AlbumDetailFragment();
        Bundle args = new Bundle();
        args.putLong("album_id", id);
        args.putBoolean("goToNowPlaying", goToNowPlaying);
        args.putBoolean("transition", useTransition);
        if (useTransition) {
            args.putString("transition_name", transitionName);
        }
        albumDetailFragment.setArguments(args);
        return albumDetailFragment;
    }

    private RecyclerView recyclerview_search;
    private SearchAdapter adapter;

    /**
     * Any failure here is printed and swallowed, which leaves albumID at -1 and context possibly
     * unset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                albumID = getArguments().getLong("album_id");
            }
            context = getActivity();
            mPreferences = PreferencesUtility.getInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: init must run first because every later step uses the views it finds, and
     * album must be loaded before setUpEverything, since setAlbumDetails reads album.title. An
     * exception skips the remaining steps, but the inflated view is still returned.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album_detail, container, false);
        try {
            init(rootView);
            setUpRecyclerviewSearch();
            setUpRecyclerviewAlbum();
            ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
            album = AlbumLoader.getAlbum(getActivity(), albumID);
            setUpEverything();
            setListener();
            setAdd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * The list itself is disabled, and rows react through the RecyclerTouchListener that
     * setListener adds. The divider added here is the first of two; setUpAlbumSongs adds the
     * second.
     */
    private void setUpRecyclerviewAlbum() throws Exception {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setEnabled(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                getContext(), LinearLayoutManager.VERTICAL, R.drawable.item_divider_white));
    }

    /**
     * The search list gets its own layout manager, divider and SearchAdapter, separate from the
     * album list.
     */
    private void setUpRecyclerviewSearch() throws Exception {
        recyclerview_search.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerview_search.addItemDecoration(new DividerItemDecoration(
                getContext(), LinearLayoutManager.VERTICAL, R.drawable.item_divider_white));
        adapter = new SearchAdapter(getActivity());
        recyclerview_search.setAdapter(adapter);
    }

    /**
     * Looks up the views every other setup step depends on and styles the footer for the current
     * theme.
     */
    private void init(View rootView) throws Exception {
        adView = (AdView) rootView.findViewById(R.id.adView);
        // When isFreeAdd is set the ad view starts hidden.
        if (MyUtil.isFreeAdd) {
            adView.setVisibility(View.GONE);
        }
        recyclerview_search = (RecyclerView) rootView.findViewById(R.id.recyclerview_search);
        linear_footer = (LinearLayout) rootView.findViewById(R.id.linear_footer);
        linear_empty_list = (LinearLayout) rootView.findViewById(R.id.linear_empty_list);

        // MyUtil.init runs before getSelectedTheme is read. The theme is lowercased, so "Blur"
        // matches like "blur", and any other theme keeps the layout's own footer background.
        MyUtil.init(getActivity());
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
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar);
    }

    /**
     * The ad view keeps its current visibility until the request finishes, then is shown on
     * success and hidden on failure.
     */
    private void setAdd() throws Exception {
        AdRequest adRequest = new AdRequest.Builder().build();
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
     * Each byte is written as two hex digits, so the result is 32 characters. The string is
     * encoded with the platform default charset. Returns "" if MD5 is unavailable.
     */
    public String md5(String s) {
        String digest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            byte[] messageDigest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255 before formatting, so byte
                // -1 becomes "ff", and %02x pads small values, so 10 becomes "0a", not "a".
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            }
            digest = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    //<editor-fold desc="Helpful methods">
    private void setupToolbar() throws Exception {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The fragment's toolbar becomes the activity's action bar, so this fragment's menu items
        // appear in it, and the up arrow sends android.R.id.home to onOptionsItemSelected.
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
    }

    /**
     * Called again each time selection mode ends, so the album name is put back in the toolbar.
     */
    private void setAlbumDetails() throws Exception {
        toolbar.setTitle(album.title);
    }//</editor-fold>

    //<editor-fold desc="Listeners">
    private void setListener() throws Exception {
        // All three footer buttons go through this fragment's onClick, which picks the action by
        // view id.
        linear_play.setOnClickListener(this);
        linear_share.setOnClickListener(this);
        linear_delete.setOnClickListener(this);

        // In selection mode a tap toggles that row's checkbox (false marks it as a tap); otherwise
        // it plays the album from that row. A long press flips selection mode, and only when that
        // leaves it on is the pressed row checked, so a long press during selection ends selection
        // instead.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                recyclerView, new ClickListener() {
            @Override
            public boolean onClick(View view, final int position) {
                try {
                    if (isSelect) {
                        RecyclerView.ViewHolder finalHolder = recyclerView.findContainingViewHolder(view);
                        mAdapter.setSingleCheck(finalHolder, position, false);
                    } else {
                        playAlbum(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public boolean onLongClick(View view, int position, MotionEvent e) {
                try {
                    setCheckbox();
                    if (isSelect) {
                        RecyclerView.ViewHolder finalHolder = recyclerView.findContainingViewHolder(view);
                        mAdapter.setSingleCheck(finalHolder, position, true);
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                return true;
            }
        }));
    }

    /**
     * Starts playback after a 100 ms delay, passing every song id in list order with the tapped
     * index as the start position. A second post 50 ms later redraws the rows so they reflect the
     * new playback state.
     */
    private void playAlbum(final int position) throws Exception {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    MusicPlayer.playAll(context, getSongIds(), position, -1, MyUtil.IdType.NA, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                }, 50);
            }
        }, 100);
    }

    /**
     * Every item in mRecyclerViewItems must be a Song; any AdView placed in the list by
     * addNativeExpressAds would make this cast throw.
     */
    public long[] getSongIds() throws Exception {
        long[] ret = new long[mRecyclerViewItems.size()];
        for (int i = 0; i < mRecyclerViewItems.size(); i++) {
            Song song = (Song) mRecyclerViewItems.get(i);
            ret[i] = song.id;
        }
        return ret;
    }

    /**
     * The cache is cleared before loading. Both lists go to the adapter, which is attached before
     * the short-clip filter runs, so the filter's notifyDataSetChanged reaches it. The default
     * divider added here is the one refreshAlbum later swaps out.
     */
    private void setUpAlbumSongs() throws Exception {
        MyUtil.deleteCache(getActivity());
        songList = AlbumSongLoader.getSongsForAlbum(getActivity(), albumID);
        mRecyclerViewItems = new ArrayList<>();
        mRecyclerViewItems.addAll(songList);
        mAdapter = new AlbumSongsAdapter(getActivity(), songList, albumID, mRecyclerViewItems);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(mAdapter);
        if (PreferencesUtility.getInstance(getActivity()).getShortCLipFilter()) {
            onRemoveShortSongs();
        }
    }

    /**
     * Puts an AdView at every tenth index, and each insertion shifts the songs after it. With 25
     * songs, ads land at 0, 10 and 20, leaving nine songs between ads, and the loop stops at i =
     * 30 once the list has 28 items.
     */
    private void addNativeExpressAds() throws Exception {
        for (int i = 0; i < mRecyclerViewItems.size(); i += 10) {
            if (mRecyclerViewItems.size() - i == 0 || (!(mRecyclerViewItems.get(i) instanceof AdView))) {

                final AdView adView = new AdView(getActivity());
                mRecyclerViewItems.add(i, adView);
            }
        }
    }

    private void setUpAndLoadNativeExpressAds() throws Exception {
        // Use a Runnable to ensure that the RecyclerView has been laid out before setting the
        // ad size for the Native Express ad. This allows us to set the Native Express ad's
        // width to match the full width of the RecyclerView.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // The width is converted from pixels to dp for AdSize: 1080 px at density 3.0
                // gives a 360 by 60 ad. Only views without a size yet get a size and unit id, so
                // running this again leaves them alone.
                final float scale = getResources().getDisplayMetrics().density;
                for (int i = 0; i < mRecyclerViewItems.size(); i += 10) {
                    // This requires an AdView at each tenth index, as addNativeExpressAds leaves
                    // them; a Song there makes the cast throw.
                    final AdView adView = (AdView) mRecyclerViewItems.get(i);
                    if (adView.getAdSize() == null) {
                        AdSize adSize = new AdSize((int) (recyclerView.getWidth() / scale), 60);
                        adView.setAdSize(adSize);
                        adView.setAdUnitId(getString(R.string.recycler_row_banner_ad));
                    }
                    if (i + 10 > mRecyclerViewItems.size()) {
                        break;
                    }
                }
                try {
                    loadNativeExpressAd(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the ads one after another rather than all at once: each listener starts the request
     * for index + 10 when its own ad loads or fails, and the chain ends once the index passes the
     * end of the list.
     */
    private void loadNativeExpressAd(final int index) throws Exception {
        if (index >= mRecyclerViewItems.size()) {
            return;
        }
        Object item = mRecyclerViewItems.get(index);
        if (!(item instanceof AdView)) {
            throw new ClassCastException(
                    "Expected item at index " + index + " to be a Native Express ad.");
        }
        final AdView adView = (AdView) item;
        // Each ad stays hidden until its own request succeeds.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    loadNativeExpressAd(index + 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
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
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    //</editor-fold>

    private void setUpEverything() throws Exception {
        setupToolbar();
        setAlbumDetails();
        setUpAlbumSongs();
    }

    //<editor-fold desc="Callbacks">
    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    /**
     * The null check covers callbacks that arrive before setUpAlbumSongs has built the adapter,
     * since the listener is registered just before the album loads.
     */
    @Override
    public void onMetaChanged() {
        try {
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //</editor-fold>

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called.
        setHasOptionsMenu(true);
        // The root view must be focusable in touch mode and hold focus to receive key events at
        // all.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Back is handled, and it is consumed. It ends selection mode
                // if that is on; otherwise, if MyApp.isBack is set, it clears the flag and
                // finishes the activity, and if not it does a normal back press.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    try {
                        if (isSelect) {
                            disSelectData();
                        } else {
                            if (MyApp.isBack) {
                                MyApp.isBack = false;
                                getActivity().finish();
                            } else
                                getActivity().onBackPressed();
                            Log.i("Tag", "Tagsss exitFromFragment()");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Same teardown as the leaving branch of setCheckbox: hides the checkboxes and footer, brings
     * back the quick controls and overflow item, and restores the title.
     */
    private void disSelectData() throws Exception {
        mAdapter.setChkBoxVisible(false);
        mAdapter.notifyDataSetChanged();
        isSelect = false;
        linear_footer.setVisibility(View.GONE);
        MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
        QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
        setMenuItemVisibility(false);
        setAlbumDetails();
    }

    //<editor-fold desc="OptionMenu">
    @Override
    @SuppressLint("RestrictedApi")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // setOptionalIconsVisible is a restricted support-library call, hence the lint
        // suppression, and it makes icons show for items in the overflow menu.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.detail_page_menu, menu);
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
    }

    /**
     * Every handled item returns true, and each action's exceptions are printed so they cannot
     * escape the menu callback.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_like_us:
                try {
                    likeUs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.action_rate_us:
                try {
                    rateUs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.action_pro:
                // isFreeAdd set means the user already has the paid tier, so a toast is shown
                // instead of the billing screen.
                if (MyUtil.isFreeAdd) {
                    Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.already_pro_member),
                            Toast.LENGTH_SHORT).show();
                } else
                    startActivity(new Intent(getActivity(), InAppBillingActivity.class));
                return true;
            case R.id.action_about:
                try {
                    NavigationUtils.navigateToAbout(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.action_equalizer:
                NavigationUtils.navigateToEqualizer(getActivity(), 10);
                return true;
            case R.id.action_refresh:
                try {
                    refreshAlbum();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.action_select:
                try {
                    setCheckbox();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.action_settings:
                try {
                    NavigationUtils.navigateToSettings(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            // Up first ends selection mode if it is on; otherwise it goes to the now-playing
            // screen when goToNowPlaying is set, or leaves the fragment, with context cast to the
            // AppCompatActivity stored in onCreate.
            case android.R.id.home:
                try {
                    if (isSelect) {
                        disSelectData();
                    } else
                        if (goToNowPlaying) {
                            NavigationUtils.navigateToNowplaying(getActivity(), false);
                        } else {
                            MyUtil.exitFromFragment((AppCompatActivity) context);
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * If no app can open the page URL, the error is only printed, with no message to the user.
     */
    private void likeUs() throws Exception {
        Uri uri = Uri.parse(Utility.getFacebookPageURL(getContext()));
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(likeIng);
        } catch (android.content.ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    private void rateUs() throws Exception {
        // Opens this app's own store listing; if no store app can take the market URI, a toast
        // says so.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The adapter is detached first, then a fresh one is built on newly loaded songs, with
     * mRecyclerViewItems rebuilt from them and the short-clip filter applied as in
     * setUpAlbumSongs. The divider the last load added is swapped for a new one, not stacked.
     */
    private void refreshAlbum() throws Exception {
        recyclerView.setAdapter(null);
        songList = AlbumSongLoader.getSongsForAlbum(getActivity(), albumID);
        mRecyclerViewItems = new ArrayList<>(songList);
        mAdapter = new AlbumSongsAdapter(getActivity(), songList, albumID, mRecyclerViewItems);
        // Removes the last decoration before adding a fresh one. The list then holds the setup
        // divider plus one from the most recent load, so this requires at least one decoration to
        // be present.
        recyclerView.removeItemDecorationAt(recyclerView.getItemDecorationCount() - 1);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(mAdapter);
        if (PreferencesUtility.getInstance(getActivity()).getShortCLipFilter()) {
            onRemoveShortSongs();
        }
        Toast.makeText(getContext(), "Album data updated", Toast.LENGTH_LONG).show();
    }
    //</editor-fold>

    @Override
    public void onClick(final View v) {
        // Footer actions act on the rows currently checked in the adapter.
        switch (v.getId()) {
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
            case R.id.linear_delete:
                try {
                    deleteSelectedSongs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private void deleteSelectedSongs() throws Exception {
        // The count of selected songs goes into the dialog text, so three songs read "delete 3
        // songs?"; with nothing selected a toast is shown and no dialog opens.
        final long[] deleteIds = getSelectedSongs();
        if (deleteIds != null) {
            if (deleteIds.length > 0) {
                scrollPosition = linearLayoutManager.findFirstVisibleItemPosition();
                showDeleteDialog(getContext(), String.valueOf(deleteIds.length), deleteIds, getActivity());
            } else {
                Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * On confirmation the tracks are deleted, the list is reloaded without them, selection mode is
     * left (isSelect is true while the footer is showing) and the old scroll position is restored.
     * Cancel only dismisses the dialog.
     */
    public void showDeleteDialog(final Context context, String name, final long[] list, final Activity activity) {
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
                            // Order matters: the tracks are deleted first, the album is reloaded
                            // without them, setCheckbox then ends selection mode on the new
                            // adapter, and the scroll comes last so it applies to the reloaded
                            // rows.
                            MyUtil.deleteTracks(context, list);
                            refreshAlbum();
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

    /**
     * Sharing is capped at 20 songs. Over the cap a toast is shown and selection stays on so the
     * user can uncheck some; within it, selection ends before the share starts.
     */
    private void shareSelectedSongs() throws Exception {
        long[] id = getSelectedSongs();
        if (id != null) {
            if (id.length > 0) {
                if (id.length > 20) {
                    Toast.makeText(getContext(), "You can select upto 20 songs", Toast.LENGTH_LONG).show();
                } else {
                    setCheckbox();
                    MyUtil.shareTracks(getContext(), id);
                }
            } else {
                Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Replaces the whole queue with the selected songs and starts playback. Selection mode ends
     * here whether or not anything was selected.
     */
    private void playSelectedSongs() throws Exception {
        long[] id = getSelectedSongs();
        if (id != null) {
            if (id.length > 0) {
                MusicPlayer.clearQueue();
                MusicPlayer.addToQueue(getContext(), id, -1, MyUtil.IdType.NA);
                MusicPlayer.playSongs();
            } else {
                Toast.makeText(getContext(), "0 songs added to the queue", Toast.LENGTH_SHORT).show();
            }
            setCheckbox();
        }
    }

    /**
     * Toggles selection mode. Turning it on clears earlier checks, shows checkboxes, brings the
     * footer in front of the list, hides the quick controls and the overflow item. Turning it off
     * reverses those steps and restores the title.
     */
    private void setCheckbox() throws Exception {
        if (!isSelect) {
            mAdapter.selectedFalse();
            mAdapter.setChkBoxVisible(true);
            mAdapter.notifyDataSetChanged();
            isSelect = true;
            linear_footer.setVisibility(View.VISIBLE);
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
            setAlbumDetails();
        }
    }

    /**
     * Unboxes the adapter's selected ids into an array; with nothing selected it returns an empty
     * array, not null.
     */
    private long[] getSelectedSongs() throws Exception {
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
            initMenuItems(menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs each time the menu is prepared, so menu_overflow always points at the current menu's
     * item.
     */
    private void initMenuItems(Menu menu) throws Exception {
        menu_overflow = menu.findItem(R.id.menu_overflow);
    }

    /**
     * The flag is inverted: true, passed when selection starts, hides the overflow item, and false
     * shows it again.
     */
    public void setMenuItemVisibility(Boolean isVisible) throws Exception {
        if (isVisible) {
            menu_overflow.setVisible(false);
        } else {
            menu_overflow.setVisible(true);
        }
    }

    /**
     * Drops every song whose duration is 20000 or less, so exactly 20000 is removed and 20001 is
     * kept. It changes songList in place.
     */
    private void onRemoveShortSongs() {
        // Walk backwards so removing an item doesn't skip or overrun the rest
        for (int i = songList.size() - 1; i >= 0; i--) {
            if (songList.get(i).duration <= 20000) {
                songList.remove(i);
            }
        }
        // mRecyclerViewItems is cleared and refilled rather than replaced with a new list, so
        // anything holding a reference to that list object, such as the adapter, sees the filtered
        // rows.
        mRecyclerViewItems.clear();
        mRecyclerViewItems.addAll(songList);
        // If the filter removes every song, the empty-list view is shown.
        if (songList.size() <= 0)
            linear_empty_list.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }
}
