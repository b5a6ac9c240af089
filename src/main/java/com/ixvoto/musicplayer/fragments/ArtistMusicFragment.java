/*
 * Shows the songs of one artist, chosen by the id in its arguments, in a list with a toolbar, a
 * search list and an optional banner ad. onCreateView finds the views, installs the toolbar, loads
 * the artist name and songs, and then wires the listeners; if any step throws, the error is logged
 * and the remaining steps are skipped. A tap plays the whole list from that row, while a long
 * press or the select menu item turns on a selection mode. That mode shows a footer for playing,
 * sharing or deleting the checked songs and hides the app's quick controls. isSelect holds that
 * mode; the back key, the home arrow and each footer action leave it through setCheckbox or
 * disSelectData.
 */
package com.ixvoto.musicplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import com.google.android.gms.ads.NativeExpressAdView;
import com.ixvoto.musicplayer.MusicPlayer;
import com.ixvoto.musicplayer.MyApp;
import com.ixvoto.musicplayer.R;
import com.ixvoto.musicplayer.activities.BaseActivity;
import com.ixvoto.musicplayer.activities.InAppBillingActivity;
import com.ixvoto.musicplayer.activities.MainActivity;
import com.ixvoto.musicplayer.adapters.ArtistSongAdapter;
import com.ixvoto.musicplayer.adapters.SearchAdapter;
import com.ixvoto.musicplayer.listeners.MusicStateListener;
import com.ixvoto.musicplayer.loders.ArtistLoader;
import com.ixvoto.musicplayer.loders.ArtistSongLoader;
import com.ixvoto.musicplayer.models.Artist;
import com.ixvoto.musicplayer.models.Song;
import com.ixvoto.musicplayer.subfragments.QuickControlsFragment;
import com.ixvoto.musicplayer.utils.ClickListener;
import com.ixvoto.musicplayer.utils.MyUtil;
import com.ixvoto.musicplayer.utils.NavigationUtils;
import com.ixvoto.musicplayer.utils.RecyclerTouchListener;
import com.ixvoto.musicplayer.utils.Utility;
import com.ixvoto.musicplayer.widgets.DividerItemDecoration;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered with BaseActivity as its MusicStateListener so playback changes redraw the rows, and
 * acts as the click listener for the three footer buttons.
 */
public class ArtistMusicFragment extends Fragment implements MusicStateListener, View.OnClickListener {

    /**
     * Static, so it holds the toolbar of the last view this class created, not one per instance.
     */
    public static Toolbar toolbar;
    /**
     * Filled just before the delete dialog opens, so the list can scroll back to the first visible
     * row once it is reloaded.
     */
    int scrollPosition, offsetPosition;
    private boolean goToNowPlaying;
    /**
     * Stays -1 when the fragment has no arguments; every loader call below passes it as the artist
     * key.
     */
    private long artistID = -1;
    private RecyclerView recyclerview_search;
    private RecyclerView songsRecyclerview;
    private ArrayList<Song> songList;
    private ArtistSongAdapter mSongAdapter;
    private MenuItem menu_overflow;
    private Context context;
    private AdView adView;
    private LinearLayout linear_empty_list, linear_footer, linear_play, linear_share, linear_delete;
    private SearchAdapter adapter;
    private AppBarLayout appBarLayout;
    /**
     * True while checkboxes are shown; taps then toggle checks instead of starting playback.
     */
    private boolean isSelect = false;
    /**
     * Items the adapter draws. It starts as a copy of songList and is replaced, never edited in
     * place, on each reload.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;

    /**
     * Arguments are read back in onCreate, so an instance built this way survives the system
     * recreating the fragment.
     */
    public static ArtistMusicFragment newInstance(long id, Boolean goToNowPlaying) {
        ArtistMusicFragment fragment = new ArtistMusicFragment();
        Bundle args = new Bundle();
        args.putLong("artist_id", id);
        args.putBoolean("goToNowPlaying", goToNowPlaying);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, artistID keeps its default of -1.
        try {
            if (getArguments() != null) {
                artistID = getArguments().getLong("artist_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_artist_music, container, false);
        try {
            // A null container throws here; the catch below still returns the inflated but unwired
            // view.
            context = container.getContext();
            // init must come first because every later step uses the views it looks up.
            init(rootView);
            // isFreeAdd true means no ads: init has already hidden the banner, and no request is
            // made.
            if (!MyUtil.isFreeAdd) {
                setAdd();
            }
            setUpRecyclerviewSearch();
            setupToolbar();
            setUpArtistDetails();
            setUpSongs();

            ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
            setListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }


    private void setUpRecyclerviewSearch() throws Exception {
        recyclerview_search.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerview_search.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, R.drawable.item_divider_white));
        adapter = new SearchAdapter(getActivity());
        recyclerview_search.setAdapter(adapter);
    }

    private void init(View rootView) throws Exception {
        // The banner is shown or hidden here and again by setAdd's listener once a load finishes.
        adView = (AdView) rootView.findViewById(R.id.adView);
        if (MyUtil.isFreeAdd)
            adView.setVisibility(View.GONE);
        songsRecyclerview = (RecyclerView) rootView.findViewById(R.id.recycler_view_songs);
        linear_empty_list = (LinearLayout) rootView.findViewById(R.id.linear_empty_list);
        recyclerview_search = (RecyclerView) rootView.findViewById(R.id.recyclerview_search);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        linear_footer = (LinearLayout) rootView.findViewById(R.id.linear_footer);
        MyUtil.init(getActivity());
        // Only the three known theme names change the footer background; the name is lowercased
        // first, so case does not matter, and any other name keeps the layout's default.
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

    private void setAdd() throws Exception {
        // The banner stays at its layout visibility until the listener reports a result: it turns
        // visible on success and gone on failure.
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
     * Hashes the string's bytes in the platform default charset and returns the 16-byte digest as
     * 32 lowercase hex digits, or an empty string if MD5 is not available.
     */
    public String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Makes this fragment's toolbar the activity's action bar, so the menu and the up arrow send
     * their events to this fragment's callbacks.
     */
    private void setupToolbar() throws Exception {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected.
        ab.setDisplayHomeAsUpEnabled(true);
    }

    private void setUpArtistDetails() throws Exception {

        // Also called when selection mode ends, to restore the title.
        Artist artist = ArtistLoader.getArtist(getActivity(), artistID);
        toolbar.setTitle(artist.name);
    }

    private void setListeners() throws Exception {
        linear_play.setOnClickListener(this);
        linear_share.setOnClickListener(this);
        linear_delete.setOnClickListener(this);

        // One touch listener serves taps and long presses; what a tap does depends on isSelect.
        songsRecyclerview.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), songsRecyclerview, new ClickListener() {

            @Override
            public boolean onClick(View view, final int position) {
                try {

                    if (isSelect) {
                        RecyclerView.ViewHolder holder = songsRecyclerview.findContainingViewHolder(view);
                        // In selection mode a tap toggles the check on that row only; the false
                        // argument marks it as a tap, not a long press.
                        mSongAdapter.setSingleCheck(holder, position, false);
                    } else {

                        // The Handler is created on the thread that delivers touch events, so both
                        // delayed steps run there.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Queues every song in list order and starts at the tapped
                                    // row; tapping row 3 of 10 plays song ids[3], and the rest
                                    // follow in order.
                                    MusicPlayer.playAll(context, getSongIds(), position, -1, MyUtil.IdType.NA, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Redraws the rows 50 ms after playback starts, so they
                                        // reflect the new playback state.
                                        mSongAdapter.notifyDataSetChanged();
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

            // Builds the id array in the same order as mRecyclerViewItems, so the tap position
            // indexes straight into it. Every entry is cast to Song.
            public long[] getSongIds() throws Exception {

                long ret[] = new long[mRecyclerViewItems.size()];
                for (int i = 0; i < mRecyclerViewItems.size(); i++) {
                    Song song = (Song) mRecyclerViewItems.get(i);
                    ret[i] = song.id;
                }
                return ret;
            }

            @Override
            public boolean onLongClick(View view, int position, MotionEvent e) {
                try {
                    // setCheckbox toggles the mode. A long press while already selecting therefore
                    // ends selection mode, and the row is left unchecked.
                    setCheckbox();

                    if (isSelect) {
                        RecyclerView.ViewHolder holder = songsRecyclerview.findContainingViewHolder(view);
                        // The true argument marks the long press, whose row becomes the first one
                        // checked.
                        mSongAdapter.setSingleCheck(holder, position, true);
                    }

                } catch (Exception x) {
                    x.printStackTrace();
                }

                return true;
            }
        }));
    }

    /**
     * Toggles selection mode. Turning it on shows the checkboxes and footer and hides the quick
     * controls and overflow menu; turning it off reverses each of these and restores the title.
     */
    private void setCheckbox() throws Exception {
        if (!isSelect) {
            mSongAdapter.setChkBoxVisible(true);
            mSongAdapter.notifyDataSetChanged();
            isSelect = true;
            linear_footer.setVisibility(View.VISIBLE);
            // Raised above its siblings so the footer is drawn on top of the list.
            linear_footer.bringToFront();
            // These are static views owned by other classes, so they must exist before selection
            // mode changes.
            MainActivity.quickcontrols_container.setVisibility(View.GONE);
            QuickControlsFragment.topContainer.setVisibility(View.GONE);
            setMenuItemVisibility(true);
        } else {

            mSongAdapter.setChkBoxVisible(false);
            mSongAdapter.notifyDataSetChanged();
            isSelect = false;
            linear_footer.setVisibility(View.GONE);
            MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
            QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
            setMenuItemVisibility(false);
            setUpArtistDetails();
        }
    }

    private void setUpSongs() throws Exception {
        // Clears the app cache before each load of this list.
        MyUtil.deleteCache(getActivity());
        linearLayoutManager = new LinearLayoutManager(getActivity());
        songsRecyclerview.setLayoutManager(linearLayoutManager);
        songList = ArtistSongLoader.getSongsForArtist(getActivity(), artistID);
        mRecyclerViewItems = new ArrayList<>();
        // The adapter gets both the song list and this separate copy; the two lists hold the same
        // Song objects.
        mRecyclerViewItems.addAll(songList);
        mSongAdapter = new ArtistSongAdapter(getActivity(), songList, artistID, mRecyclerViewItems);
        songsRecyclerview.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, R.drawable.item_divider_white));
        songsRecyclerview.setAdapter(mSongAdapter);
        // An empty result shows the placeholder; nothing in this method hides it again.
        if (songList.size() <= 0)
            linear_empty_list.setVisibility(View.VISIBLE);
    }

    /**
     * Inserts an AdView at positions 0, 10, 20 and so on, counted after earlier inserts have
     * shifted the list. With 15 songs, ads go in at 0 and at 10, the size grows to 17, and the
     * loop ends at i = 20.
     */
    private void addNativeExpressAds() throws Exception {

        // Loop through the items array and place a new ad in every 10th position in
        // the items List.
        for (int i = 0; i < mRecyclerViewItems.size(); i += 10) {
            if (mRecyclerViewItems.size() - i == 0 || !(mRecyclerViewItems.get(i) instanceof NativeExpressAdView)) {
                final AdView adView = new AdView(getActivity());
                mRecyclerViewItems.add(i, adView);
            }
        }
    }

    /**
     * Every 10th entry is cast to AdView, so addNativeExpressAds must have run first.
     */
    private void setUpAndLoadNativeExpressAds() throws Exception {

        // Use a Runnable to ensure that the RecyclerView has been laid out before setting the
        // ad size for the ads.
        songsRecyclerview.post(new Runnable() {
            @Override
            public void run() {

                // Ad sizes are in dp, so the width in pixels is divided by the screen density.
                final float density = getResources().getDisplayMetrics().density;

                for (int i = 0; i < mRecyclerViewItems.size(); i += 10) {
                    final AdView adView = (AdView) mRecyclerViewItems.get(i);
                    if (adView.getAdSize() == null) {
                        // A 1080-pixel-wide list on a density-3.0 screen gives an ad 360 dp wide
                        // and 60 dp tall. Views that already have a size keep it.
                        AdSize adSize = new AdSize((int) (songsRecyclerview.getWidth() / density), 60);
                        adView.setAdSize(adSize);
                        adView.setAdUnitId(getString(R.string.recycler_row_banner_ad));
                    }
                    // Stops once fewer than 10 entries remain after this ad, which is where the
                    // next ad slot would be.
                    if (i + 10 > mRecyclerViewItems.size()) {
                        break;
                    }
                }
                try {
                    // Loading starts at the first ad; each result then starts the next, so only
                    // one request is open at a time.
                    loadNativeExpressAd(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the ad at index, then chains to index + 10 from its listener. The chain ends once the
     * index passes the end of the list.
     */
    private void loadNativeExpressAd(final int index) throws Exception {

        if (index < mRecyclerViewItems.size()) {
            Object item = mRecyclerViewItems.get(index);
            // A non-ad entry at an ad slot stops the chain with an exception instead of loading
            // the wrong item.
            if (!(item instanceof AdView)) {
                throw new ClassCastException("Expected item at index " + index + " to be a Native"
                        + " Express ad.");
            }

            final AdView adView = (AdView) item;
            // Hidden until its own load succeeds, so an empty slot takes no space.
            adView.setVisibility(View.GONE);

            // Set an AdListener on the AdView to wait for the previous banner ad
            // to finish loading before loading the next ad in the items list.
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
                    // The previous ad failed to load. Call
                    // loadNativeExpressAd() again for the next banner ad
                    // in the items list.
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

            // Load the banner ad.
            adView.loadAd(new AdRequest.Builder().build());
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // setHasOptionsMenu makes the framework call onCreateOptionsMenu and onPrepareOptionsMenu
        // on this fragment.
        super.onActivityCreated(null);
        setHasOptionsMenu(true);
        Log.i("Tag", "Tagss in ONActivityCreated() FodlerDetail Fragment");
        try {
            // The root view only receives key events when it has focus, so it is made focusable in
            // touch mode and takes focus here.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the release of Back is handled and consumed. The press returns false,
                    // so one back action runs once, not twice.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        // handle back button's click listener
                        try {
                            // Back first leaves selection mode. Otherwise the MyApp.isBack flag is
                            // cleared and the activity finished, or the normal back handling runs.
                            if (isSelect) {
                                disSelectData();
                            } else
                            if (MyApp.isBack) {
                                MyApp.isBack = false;
                                getActivity().finish();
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
     * Always turns selection mode off, whatever isSelect was, and undoes each visible change that
     * setCheckbox makes when entering it.
     */
    private void disSelectData() throws Exception {

        mSongAdapter.setChkBoxVisible(false);
        mSongAdapter.notifyDataSetChanged();
        isSelect = false;
        linear_footer.setVisibility(View.GONE);
        MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
        QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
        // Errors from the menu and title calls are caught here, so they do not reach callers such
        // as the back-key handler.
        try {
            setMenuItemVisibility(false);
            setUpArtistDetails();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No action: the song list is reloaded only by refresh and after a deletion.
     */
    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    /**
     * Redraws rows when the track changes; the null check covers a view whose setup failed before
     * the adapter was built.
     */
    @Override
    public void onMetaChanged() {

        try {
            if (mSongAdapter != null) {
                mSongAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.detail_page_menu, menu);
        // MenuBuilder is the support library's menu class; enabling optional icons shows item
        // icons inside the overflow list too.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            //noinspection RestrictedApi
            m.setOptionalIconsVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_refresh:
                try {
                    refreshData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each handled item returns true so the activity does not handle it again.
                return true;
            case R.id.action_about:
                try {
                    NavigationUtils.navigateToAbout(getActivity());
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
            case R.id.action_equalizer:
                // The second argument is passed through unchanged to NavigationUtils.
                NavigationUtils.navigateToEqualizer(getActivity(), 10);
                return true;
            case R.id.action_pro:
                // isFreeAdd marks a user with ads removed, who gets a message instead of the
                // purchase screen.
                if (MyUtil.isFreeAdd)
                    Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.already_pro_member), Toast.LENGTH_SHORT).show();
                else startActivity(new Intent(getActivity(), InAppBillingActivity.class));
                return true;
            case R.id.action_select:

                try {
                    setCheckbox();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            case android.R.id.home:
                try {

                    // Unlike the back key, this path leaves MyApp.isBack set when it finishes the
                    // activity.
                    if (isSelect) {
                        disSelectData();
                    } else if (MyApp.isBack) {
                        getActivity().finish();
                    } else {
                        Log.i("Tag", "Tagsss exitFromFragment()");
                        // The cast assumes context, taken from the container, is the hosting
                        // AppCompatActivity.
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

    private void likeUs() throws Exception {

        // If no app can open the page URL, the failure is only logged, and the user sees nothing.
        Uri uri = Uri.parse(Utility.getFacebookPageURL(getContext()));
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void rateUs() throws Exception {
        // Opens the app's store page using the market scheme and the package name; without a store
        // app, a toast is shown.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    private void refreshData() throws Exception {
        ArrayList<Song> songList1 = ArtistSongLoader.getSongsForArtist(getActivity(), artistID);
        // Detaches the old adapter before the list and adapter are rebuilt from a fresh query.
        songsRecyclerview.setAdapter(null);
        mRecyclerViewItems = new ArrayList<>();
        mRecyclerViewItems.addAll(songList1);
        mSongAdapter = new ArtistSongAdapter(getActivity(), songList1, artistID, mRecyclerViewItems);
        songsRecyclerview.setAdapter(mSongAdapter);
        Toast.makeText(getContext(), "Artist data updated", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        // The three footer buttons are visible only in selection mode, so each action works on the
        // checked songs.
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
        }
    }


    private void deleteSelectedSongs() throws Exception {

        long[] deleteIds = getSelectedTracks();
        if (deleteIds != null) {
            if (deleteIds.length > 0) {
                // Scroll state is saved now, because the dialog's positive action rebuilds the
                // adapter, which resets the scroll.
                scrollPosition = linearLayoutManager.findFirstVisibleItemPosition();
                offsetPosition = songsRecyclerview.computeVerticalScrollOffset();
                // The count is shown in the dialog text, for example "delete 3 songs?".
                showDeleteDialog(getContext(), String.valueOf(deleteIds.length), deleteIds, getActivity());
            } else {
                Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Confirm deletes the given ids, reloads the artist's songs and rebuilds the adapter.
     * Selection mode is then left and the list scrolls back to the row saved before the dialog.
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
                            // Deletion runs before the reload so the query no longer returns the
                            // removed songs.
                            MyUtil.deleteTracks(context, list);

                            ArrayList<Song> songList = ArtistSongLoader.getSongsForArtist(getActivity(), artistID);
                            songsRecyclerview.setAdapter(null);
                            mRecyclerViewItems = new ArrayList<>();
                            mRecyclerViewItems.addAll(songList);
                            mSongAdapter = new ArtistSongAdapter(getActivity(), songList, artistID, mRecyclerViewItems);
                            // The list's divider is swapped for this one, not stacked on it.
                            songsRecyclerview.removeItemDecorationAt(songsRecyclerview.getItemDecorationCount() - 1);
                            songsRecyclerview.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                            songsRecyclerview.setAdapter(mSongAdapter);
                            // The footer is only usable in selection mode, so this toggle turns
                            // the mode off and brings back the quick controls.
                            setCheckbox();
                            // Only the first visible position is restored; offsetPosition is not
                            // read here.
                            songsRecyclerview.scrollToPosition(scrollPosition);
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

        long[] id = getSelectedTracks();
        if (id != null) {
            if (id.length > 0) {
                // At most 20 songs can be shared. With 21 checked, a toast appears and the
                // selection stays so the user can uncheck some; with 1 to 20, selection mode ends
                // and the ids are shared.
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

    private void playSelectedSongs() throws Exception {

        long[] id = getSelectedTracks();

        if (id != null) {
            if (id.length > 0) {
                // The queue is cleared first, so only the checked songs play, in the order the
                // adapter returns them.
                MusicPlayer.clearQueue();
                MusicPlayer.addToQueue(getContext(), id, -1, MyUtil.IdType.NA);
                MusicPlayer.playSongs();
            } else {
                Toast.makeText(getContext(), "0 songs added to the queue", Toast.LENGTH_SHORT).show();
            }
            // Selection mode ends whether or not anything was checked.
            setCheckbox();
        }
    }


    /**
     * Unboxes the adapter's selected ids into a primitive array; with nothing checked the array is
     * empty, never null.
     */
    private long[] getSelectedTracks() throws Exception {
        List<Long> new_list_ = mSongAdapter.selected();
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
            // Runs every time the menu is prepared and caches the overflow item that
            // setMenuItemVisibility needs.
            initMenuItems(menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMenuItems(Menu menu) throws Exception {
        menu_overflow = menu.findItem(R.id.menu_overflow);
    }

    /**
     * The flag is inverted: true, used on entering selection mode, hides the overflow item, and
     * false shows it. menu_overflow must have been cached by onPrepareOptionsMenu, or the call
     * throws.
     */
    public void setMenuItemVisibility(Boolean isVisible) throws Exception {

        if (isVisible) {
            menu_overflow.setVisible(false);

        } else {
            menu_overflow.setVisible(true);
        }
    }
}
