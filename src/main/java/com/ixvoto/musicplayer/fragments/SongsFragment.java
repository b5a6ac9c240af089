/*
 * Shows the device's songs in a RecyclerView, inserting a banner AdView row at every tenth
 * position unless MyUtil.isFreeAdd is set. It also lets the user play, share or delete a
 * multi-selection. Songs load on a background AsyncTask into arraylist_songs and are copied into
 * mRecyclerViewItems with the ads inserted. That mixed list is what the adapter shows and what tap
 * positions index into. A selection mode, toggled by setCheckbox and also cleared by
 * disSelectData, refresh and setUserVisibleHint, swaps the quick controls for a footer of action
 * buttons and locks paging through static fields of MainFragment and MainActivity. Typing into the
 * options-menu SearchView runs SearchTask on a single-thread executor and swaps the song list for
 * a list of matching tracks, albums and artists.
 */
package com.ixvoto.musicplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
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
import com.ixvoto.musicplayer.R;
import com.ixvoto.musicplayer.activities.BaseActivity;
import com.ixvoto.musicplayer.activities.InAppBillingActivity;
import com.ixvoto.musicplayer.activities.MainActivity;
import com.ixvoto.musicplayer.adapters.SearchAdapter;
import com.ixvoto.musicplayer.adapters.SongsListAdapter;
import com.ixvoto.musicplayer.listeners.MusicStateListener;
import com.ixvoto.musicplayer.loders.AlbumLoader;
import com.ixvoto.musicplayer.loders.ArtistLoader;
import com.ixvoto.musicplayer.loders.SongLoader;
import com.ixvoto.musicplayer.models.Album;
import com.ixvoto.musicplayer.models.Artist;
import com.ixvoto.musicplayer.models.Song;
import com.ixvoto.musicplayer.subfragments.QuickControlsFragment;
import com.ixvoto.musicplayer.utils.ClickListener;
import com.ixvoto.musicplayer.utils.MyUtil;
import com.ixvoto.musicplayer.utils.NavigationUtils;
import com.ixvoto.musicplayer.utils.RecyclerTouchListener;
import com.ixvoto.musicplayer.utils.Utility;
import com.ixvoto.musicplayer.widgets.DividerItemDecoration;
import com.ixvoto.musicplayer.widgets.FastScroller;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Receives player callbacks through MusicStateListener, which onCreateView registers with the
 * hosting BaseActivity, and handles clicks on the three footer buttons through
 * View.OnClickListener.
 */
public class SongsFragment extends Fragment implements MusicStateListener, View.OnClickListener {

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerview_search;
    private AdView adView;
    private FastScroller fastScroller;
    private LinearLayout linear_footer, linear_play, linear_share, linear_delete;
    private MenuItem action_search, menu_overflow;
    /**
     * True while selection mode is on. Every path that turns the mode on or off updates this
     * together with the footer, quick controls, menu items and MainFragment paging, so changing
     * one without the others leaves the screen out of step.
     */
    private boolean isSelect = false;
    /**
     * Taken from the container in onCreateView; setUserVisibleHint uses it for the toolbar title
     * and skips that step while it is still null.
     */
    private Context context;
    /**
     * First visible row, saved before the delete dialog opens and scrolled back to after a
     * confirmed delete.
     */
    private int scrollPosition;
    private RecyclerView recyclerView;
    private SongsListAdapter mAdapter;
    private SearchView searchView;
    /**
     * Last text handled by onQueryTextChange; a change equal to it starts no new search.
     */
    private String queryString;
    /**
     * Starts as the shared empty list and is cleared whenever the query becomes blank.
     */
    private List<Object> searchResults = Collections.emptyList();
    private SearchAdapter adapter;
    /**
     * Search currently running, or null; cancelled before a newer query starts and cleared in
     * SearchTask.onPostExecute.
     */
    private AsyncTask mSearchTask = null;
    /**
     * One worker thread, so searches run one at a time in the order queued instead of on the
     * shared AsyncTask pool.
     */
    private final Executor mSearchExecutor = Executors.newSingleThreadExecutor();
    /**
     * Songs only, without ad rows. Each rebuild of mRecyclerViewItems copies from this list, and
     * setUpSongs reuses it when it already holds songs.
     */
    private List<Song> arraylist_songs = new ArrayList<>();

    // Songs with Native Express ads placed at every 10th position.
    private List<Object> mRecyclerViewItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        try {
            // init must run first because it looks up every view the later steps use. An exception
            // in any step skips the remaining ones, but the inflated view is still returned.
            context=container.getContext();
            init(rootView);
            setUpRecyclerviewSearch();
            setUpRecyclerviewSongs();
            setUpSongs();
            setListeners();
            ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Clears the cache, then either starts a background load when no songs are held yet, or
     * rebuilds the rows and adapter synchronously from the songs this instance already holds.
     */
    private void setUpSongs() throws Exception {
        MyUtil.deleteCache(getActivity());
        if (arraylist_songs.size() == 0) {
            // Adapter creation and attachment happen inside loadSongs, so mAdapter stays null
            // until that task has run.
            new loadSongs().execute("");
        } else {
            if (!MyUtil.isFreeAdd) {
                mRecyclerViewItems = new ArrayList<>();
                mRecyclerViewItems.addAll(arraylist_songs);
                // Ads are inserted before the adapter is built, so the positions it receives
                // already include ad rows.
                addNativeExpressAds();
                setUpAndLoadNativeExpressAds();
            }else{
                mRecyclerViewItems = new ArrayList<>();
                mRecyclerViewItems.addAll(arraylist_songs);
            }
            mAdapter = new SongsListAdapter((AppCompatActivity) getActivity(), arraylist_songs, false, false, "SongsFragment", arraylist_songs,mRecyclerViewItems);
            recyclerView.setAdapter(mAdapter);
            if (getActivity() != null) {
                // This default divider is added on top of the white divider set in
                // setUpRecyclerviewSongs.
                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            }
        }
    }

    /**
     * Mutates mRecyclerViewItems in place; an empty list gets no ads.
     */
    private void addNativeExpressAds() throws Exception {
        // Loop through the items array and place a new Native Express ad in every 10th position in
        // the items List.
        for (int i = 0; i < mRecyclerViewItems.size(); i += 10) {
            // Inserting shifts later items right, so stepping by 10 after each insert leaves nine
            // songs between ads. For 25 songs it inserts at 0 (size 26), at 10 (27) and at 20
            // (28), and i=30 ends the loop, giving ads at 0, 10 and 20. Indices already holding an
            // AdView are skipped, so a repeated pass over a filled list inserts nothing.
            if (mRecyclerViewItems.size() - i == 0 || !(mRecyclerViewItems.get(i) instanceof AdView)) {
                final AdView adView = new AdView(getActivity());
                mRecyclerViewItems.add(i, adView);
            }
        }
    }

    /**
     * Must run after addNativeExpressAds on the same list, since it reads every tenth row as an
     * AdView. The work is posted to recyclerView, so it runs later on the main thread even when
     * called from a background task.
     */
    private void setUpAndLoadNativeExpressAds() throws Exception {
        // Use a Runnable to ensure that the RecyclerView has been laid out before setting the
        // ad size for the Native Express ad. This allows us to set the Native Express ad's
        // width to match the full width of the RecyclerView.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // A library replaced while its songs loaded (a VIEW intent) has no resources left.
                if (!isAdded()) return;
                // Converts the list's pixel width to density-independent units: a 1080 px wide
                // list at density 3.0 gives an ad 360 wide and 60 high.
                float scale = getResources().getDisplayMetrics().density;
                for (int i = 0; i < mRecyclerViewItems.size(); i += 10) {
                    // A row at a tenth position that is not an AdView makes this cast throw inside
                    // the posted Runnable, outside the try below.
                    final AdView adView = (AdView) mRecyclerViewItems.get(i);
                    // Rows whose AdView already has a size keep both size and unit id, so running
                    // this again over the same views leaves them alone.
                    if (adView.getAdSize() == null) {
                        AdSize adSize = new AdSize((int) (recyclerView.getWidth() / scale), 60);
                        adView.setAdSize(adSize);
                        adView.setAdUnitId(getString(R.string.recycler_row_banner_ad));
                    }

                    // Stops when no further tenth position fits; with 28 rows, i=20 gives 30 > 28
                    // and ends the loop.
                    if (i + 10 > mRecyclerViewItems.size()){
                        break;
                    }
                }

                // Load the first Native Express ad in the items list.
                try {
                    if (!MyUtil.isFreeAdd) {
                        // Starts the chain at row 0; each ad's listener then requests the next
                        // one.
                        loadNativeExpressAd(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the Native Express ads in the items list.
     */
    private void loadNativeExpressAd(final int index) throws Exception {

        // Ends the chain: with ads at 0, 10 and 20 in 28 rows, the call for index 30 returns
        // without loading anything.
        if (index >= mRecyclerViewItems.size()) {
            return;
        }

        Object item = mRecyclerViewItems.get(index);
        // The exception goes to the caller's catch, which only prints it, so no later ads in the
        // chain are requested.
        if (!(item instanceof AdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a Native"
                    + " Express ad.");
        }

        final AdView adView = (AdView) item;

        // Set an AdListener on the AdView to wait for the previous Native Express ad to finish
        // loading before loading the next ad in the items list.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The previous Native Express ad loaded successfully, call this method again to
                // load the next ad in the items list.
                try {
                    if (!MyUtil.isFreeAdd) {
                        // Because the next request is made only from this callback, at most one ad
                        // in the list is loading at any time.
                        loadNativeExpressAd(index + 10);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An ad row becomes visible only once its ad has arrived.
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The previous Native Express ad failed to load. Call this method again to load
                // the next ad in the items list.
                Log.e("MainActivity", "The previous Native Express ad failed to load. Attempting to"
                        + " load the next Native Express ad in the items list.");
                try {
                    if (!MyUtil.isFreeAdd) {
                        loadNativeExpressAd(index + 10);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed ad row is hidden but keeps its list position, so the indices of the
                // songs after it do not change.
                adView.setVisibility(View.GONE);
            }
        });

        // Load the adView.
        adView.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Sets the layout manager that deleteSelectedSongs later reads for the first visible position.
     */
    private void setUpRecyclerviewSongs() throws Exception {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, R.drawable.item_divider_white));
    }

    /**
     * The search list gets its single adapter here; SearchTask and the query listener later only
     * swap its data.
     */
    private void setUpRecyclerviewSearch() throws Exception {
        recyclerview_search.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerview_search.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, R.drawable.item_divider_white));
        adapter = new SearchAdapter(getActivity());
        recyclerview_search.setAdapter(adapter);
    }

    private void init(View rootView) throws Exception {
        adView = (AdView) rootView.findViewById(R.id.adView);
        // With ads turned off, the banner is hidden here and this method never shows it.
        if (MyUtil.isFreeAdd) {
            adView.setVisibility(View.GONE);
        }
        recyclerview_search = (RecyclerView) rootView.findViewById(R.id.recyclerview_search);
        linear_footer = (LinearLayout) rootView.findViewById(R.id.linear_footer);
        // MyUtil.init runs before the theme is read below.
        MyUtil.init(getActivity());
        // Theme names are compared in lower case; any other theme keeps the footer background from
        // the layout.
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
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        fastScroller = (FastScroller) rootView.findViewById(R.id.fastscroller);
        fastScroller.setVisibility(View.VISIBLE);
        // The fast scroller is bound to the main song list, not the search list.
        fastScroller.setRecyclerView(recyclerView);
    }

    /**
     * Loads the banner found in init and shows it only when an ad arrives, hiding it on failure.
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
            public void onAdFailedToLoad(int i) {
                adView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, always
     * 32 characters. If MD5 is unavailable, the empty starting value is returned.
     */
    public String md5(String s) {

        MessageDigest digest;
        String hash = "";
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            hash = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * Binds tap and long-press handling on the song rows, then routes the three footer buttons to
     * this fragment's onClick.
     */
    private void setListeners() throws Exception {
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
            @Override
            public boolean onClick(final View view, final int position) {
                try {
                    // In selection mode a tap toggles that row's check; otherwise it starts
                    // playback from the tapped row.
                    if (isSelect) {
                        RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(view);
                        mAdapter.setSingleCheck(holder, position, false);
                    } else {
                        Log.e("Clidked", "SongsFragment");

                        // Playback starts after 100 ms, and the tapped row is refreshed 50 ms
                        // after that. Both steps are posted through Handlers created in this
                        // callback.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // position indexes mRecyclerViewItems, ad rows included, and
                                    // getSongIds builds an array of the same length, so the tapped
                                    // song's id sits at that same index.
                                    MusicPlayer.playAll(getContext(), getSongIds(), position, -1, MyUtil.IdType.NA, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter.notifyItemChanged(position);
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

            // Ad rows leave 0 in the array. With ads at 0 and 10, a tap on row 1 plays ids[1], the
            // first song, and the queue also holds the zero entries.
            public long[] getSongIds() throws Exception {
                long[] ret = new long[mRecyclerViewItems.size()];
                for (int i = 0; i< mRecyclerViewItems.size(); i++) {
                    // Ad positions keep an id of 0
                    if (mRecyclerViewItems.get(i) instanceof Song) {
                        Song song = (Song) mRecyclerViewItems.get(i);
                        ret[i] = song.id;
                    }
                }
                return ret;
            }

            @Override
            public boolean onLongClick(View view, int position, MotionEvent e) {
                // setCheckbox toggles the mode. From normal mode it turns selection on and the
                // pressed row is checked; if selection was already on, the long press turns it off
                // and checks nothing.
                try {
                    setCheckbox();
                    if (isSelect) {
                        RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(view);
                        mAdapter.setSingleCheck(holder, position, true);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return true;
            }
        }));
        linear_play.setOnClickListener(this);
        linear_share.setOnClickListener(this);
        linear_delete.setOnClickListener(this);
    }

    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    /**
     * Redraws every row whenever the player reports a change; it does nothing until loadSongs or
     * setUpSongs has created the adapter.
     */
    @Override
    public void onMetaChanged() {
        try {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads all songs and rebuilds the mixed row list. The existing adapter is updated in place
     * rather than replaced; if no adapter exists yet, the rebuilt rows are kept but not shown.
     */
    @SuppressLint("StaticFieldLeak")
    private void reloadAdapter() throws Exception {


        // Songs are loaded in the background; the rows are rebuilt and handed to the adapter in
        // onPostExecute, which runs on the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // If loading throws, arraylist_songs keeps its previous songs, and
                    // onPostExecute rebuilds the rows from them.
                    arraylist_songs = SongLoader.getAllSongs(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                try {
                    mRecyclerViewItems = new ArrayList<>();
                    mRecyclerViewItems.addAll(arraylist_songs);
                    if (!MyUtil.isFreeAdd) {
                        addNativeExpressAds();
                        setUpAndLoadNativeExpressAds();
                    }
                    if (mAdapter != null) {
                        mAdapter.updateDataSet(mRecyclerViewItems);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * The ids are the footer buttons registered in setListeners. Each action has its own guard, so
     * a failure is printed and the click still returns.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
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
        }
    }

    // Delete selected tracks
    private void deleteSelectedSongs() throws Exception {
        // Reads the checked song ids and, when there is at least one, opens the delete
        // confirmation.
        long id[] = getSelectedTracks();
        if (id != null) {
            if (id.length > 0) {
                // Save the scroll position
                scrollPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // The count is passed as text for the dialog message.
                showDeleteDialog(getContext(), String.valueOf(id.length), id, getActivity());
            } else {
                Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
            }
        }
    }

    // share selected tracks
    private void shareSelectedSongs() throws Exception {
        long id[] = getSelectedTracks();
        if (id != null) {
            if (id.length > 0) {
                // More than 20 is refused: with 21 selected songs, the toast shows and nothing is
                // shared.
                if (id.length > 20) {
                    Toast.makeText(getContext(), "You can select upto 20 songs", Toast.LENGTH_LONG).show();
                } else {
                    // Toggles selection mode before handing the ids to MyUtil.shareTracks.
                    setCheckbox();
                    MyUtil.shareTracks(getContext(), id);
                }
            } else {
                Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
            }
        }
    }

    // Play selected tracks
    private void playSelectedSongs() throws Exception {
        long id[] = getSelectedTracks();
        if (id != null) {
            if (id.length > 0) {
                // Replaces the queue rather than extending it: the queue is cleared, filled with
                // the selected ids and then played.
                MusicPlayer.clearQueue();
                MusicPlayer.addToQueue(getContext(), id, -1, MyUtil.IdType.NA);
                MusicPlayer.playSongs();
                // Toggles selection mode after playback has been started.
                setCheckbox();
            } else {
                Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Unboxes the adapter's selected ids into a primitive array. An empty selection gives a
     * zero-length array, which each caller answers with a toast.
     */
    private long[] getSelectedTracks() throws Exception {
        List<Long> new_list_ = mAdapter.selected();
        long[] id = new long[new_list_.size()];
        //Convert to long[] from List of id's
        for (int i = 0; i < new_list_.size(); i++) {
            id[i] = new_list_.get(i);
        }
        return id;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Required for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this
        // fragment.
        setHasOptionsMenu(true);

        // Handle the back key
        try {
            // The root view must be focusable and hold focus to receive key events through its
            // OnKeyListener.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean flag = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Acting only on ACTION_UP handles each back press once, and returning
                        // true consumes it. Other keys return false and pass on.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            try {
                                if (isSelect) {
                                    disSelectData();
                                } else {
                                    // Resets MyUtil's back-press state before asking it to exit.
                                    MyUtil.doubleBackToExitPressedOnce = false;
                                    MyUtil.count = 0;
                                    MyUtil.exitFromApp((AppCompatActivity) getContext());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            flag = true;
                        }
                    }
                    return flag;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves selection mode, restoring the quick controls, paging, full-opacity tabs and the
     * search and overflow items. The toolbar title is set outside the try, so it is reset even if
     * a step above fails.
     */
    private void disSelectData() throws Exception {
        try {
            mAdapter.setChkBoxVisible(false);
            mAdapter.notifyDataSetChanged();
            isSelect = false;
            linear_footer.setVisibility(View.GONE);
            MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
            QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
            MainFragment.isScrolllingAllowed = true;
            MainFragment.tabLayout.setAlpha(1f);
            setMenuItemVisibility(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MainFragment.toolbar.setTitle(getResources().getString(R.string.app_name));
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        try {
            inflater.inflate(R.menu.menu_home, menu);
            // setOptionalIconsVisible exists only on the support MenuBuilder, so icons are enabled
            // only when the menu is that type.
            if(menu instanceof MenuBuilder){
                MenuBuilder m = (MenuBuilder) menu;
                //noinspection RestrictedApi
                m.setOptionalIconsVisible(true);
            }
            performSearchAction(menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void performSearchAction(Menu menu) throws Exception {
        MenuItem item = menu.findItem(R.id.action_search);

        // The view is built from the action bar's themed context so it matches the toolbar. The
        // cast requires the host to be MainActivity.
        searchView = new SearchView(((MainActivity) getContext()).getSupportActionBar().getThemedContext());
        searchView.setQueryHint(getString(R.string.search_library));
        // Integer.MAX_VALUE lets the expanded field take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // COLLAPSE_ACTION_VIEW shows the item as an icon that expands into the search field.
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(item, searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The typed text was searched as it changed; submitting it keeps those results.
                if (!query.equals(queryString)) onQueryTextChange(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    // Text equal to the last handled query shows the song list again instead of
                    // searching.
                    if (newText.equals(queryString)) {
                        recyclerview_search.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        MainFragment.tabLayout.setVisibility(View.VISIBLE);
                    } else {
                        // A running search is cancelled without interrupting its thread. Its
                        // doInBackground checks isCancelled between loaders, and AsyncTask does
                        // not call onPostExecute for a cancelled task.
                        if (mSearchTask != null) {
                            recyclerview_search.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            MainFragment.tabLayout.setVisibility(View.VISIBLE);
                            mSearchTask.cancel(false);
                            mSearchTask = null;

                        }
                        queryString = newText;
                        // Blank or whitespace-only text clears the results and restores the song
                        // list without starting a task.
                        if (queryString.trim().equals("")) {
                            recyclerview_search.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            MainFragment.tabLayout.setVisibility(View.VISIBLE);
                            searchResults.clear();
                            adapter.updateSearchResults(searchResults);
                            adapter.notifyDataSetChanged();
                        } else {
                            // Queued on the single-thread executor, so it starts only after any
                            // earlier search has returned.
                            mSearchTask = new SearchTask().executeOnExecutor(mSearchExecutor, queryString);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * Every handled id returns true; unknown ids fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        switch (item.getItemId()) {
            case R.id.action_select:
                try {
                    setCheckbox();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                flag = true;
                break;
            case R.id.action_pro:
                // With ads turned off, the user is told they already have the upgrade; otherwise
                // the billing screen opens.
                if (MyUtil.isFreeAdd) {
                    Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.already_pro_member), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), InAppBillingActivity.class);
                    startActivity(intent);
                }
                flag = true;
                break;
            case R.id.action_equalizer:
                NavigationUtils.navigateToEqualizer(getActivity(), 10);
                flag = true;
                break;
            case R.id.action_rate_us:
                try {
                    rateUs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                flag = true;
                break;
            case R.id.action_settings:
                try {
                    NavigationUtils.navigateToSettings(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                flag = true;
                break;
            case R.id.action_like_us:
                try {
                    likeUs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                flag = true;
                break;
            case R.id.action_about:
                try {
                    NavigationUtils.navigateToAbout(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                flag = true;
                break;
            case R.id.action_refresh:
                try {
                    refresh(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                flag = true;
                break;
            // The Up button acts like back: it leaves selection mode first and exits the app
            // otherwise.
            case android.R.id.home:
                try {
                    if (isSelect) {
                        disSelectData();
                    } else {
                        MyUtil.exitFromApp((AppCompatActivity) getContext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    private void likeUs() throws Exception {
        // If no app can open the page, the failure is only printed.
        Uri uri = Uri.parse(Utility.getFacebookPageURL(getContext()));
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void rateUs() throws Exception {
        // Opens the store listing for this package through the market scheme; the toast covers
        // devices without a store app.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Toggles selection mode. Turning it on first moves the pager to the songs tab, found by name
     * in MainFragment.arrayListFragmentName, then shows the checkboxes and footer, hides the quick
     * controls and the search and overflow items, and locks paging. Turning it off reverses each
     * step and resets the toolbar title.
     */
    private void setCheckbox() throws Exception {
        if (!isSelect) {
            MainFragment.viewPager.setCurrentItem(MainFragment.arrayListFragmentName.indexOf(getString(R.string.songs)));
            mAdapter.setChkBoxVisible(true);
            mAdapter.notifyDataSetChanged();
            isSelect = true;
            linear_footer.setVisibility(View.VISIBLE);
            // bringToFront keeps the footer drawn above its sibling views in the same parent.
            linear_footer.bringToFront();
            MainActivity.quickcontrols_container.setVisibility(View.GONE);
            QuickControlsFragment.topContainer.setVisibility(View.GONE);
            setMenuItemVisibility(true);
            MainFragment.isScrolllingAllowed = false;
            MainFragment.tabLayout.setAlpha(0.5f);
        } else {
            mAdapter.setChkBoxVisible(false);
            mAdapter.notifyDataSetChanged();
            isSelect = false;
            linear_footer.setVisibility(View.GONE);
            MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
            QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
            setMenuItemVisibility(false);
            MainFragment.isScrolllingAllowed = true;
            MainFragment.toolbar.setTitle(getResources().getString(R.string.app_name));
            MainFragment.tabLayout.setAlpha(1f);
        }
    }

    /**
     * Leaves selection mode if it is active, then reloads the songs. With isRefresh true, the user
     * is told and paging is re-enabled.
     */
    private void refresh(Boolean isRefresh) throws Exception {
        if (isSelect) {
            mAdapter.setChkBoxVisible(false);
            mAdapter.notifyDataSetChanged();
            isSelect = false;
            linear_footer.setVisibility(View.GONE);
            MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
            QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
            setMenuItemVisibility(false);
            MainFragment.isScrolllingAllowed = true;
            MainFragment.tabLayout.setAlpha(1f);
        }

        if (isRefresh) {
            Toast.makeText(getContext(), "Tracks data updated", Toast.LENGTH_LONG).show();
            MainFragment.isScrolllingAllowed = true;
        }
        // reloadAdapter returns as soon as its task starts, so the toast appears before the new
        // rows do.
        reloadAdapter();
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
     * setMenuItemVisibility needs both items, so it throws a NullPointerException if called before
     * the menu has been prepared here.
     */
    private void initMenuItems(Menu menu) throws Exception {
        action_search = menu.findItem(R.id.action_search);
        menu_overflow = menu.findItem(R.id.menu_overflow);
    }

    /**
     * Called by the pager when this tab is shown or hidden. Showing it resets any selection state,
     * including one left by another tab; hiding it leaves this tab's selection mode. If views or
     * the adapter do not exist yet, the resulting exception is printed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        if (isVisibleToUser) {
            try {
                // Hidden quick controls mean selection mode was on somewhere. They are restored,
                // and this list's selection UI is cleared.
                if (MainActivity.quickcontrols_container.getVisibility() == View.GONE) {
                    MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
                    QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
                    linear_footer.setVisibility(View.GONE);
                    isSelect = false;
                    mAdapter.setChkBoxVisible(false);
                    mAdapter.notifyDataSetChanged();
                    if (menu_overflow != null) {
                        setMenuItemVisibility(false);
                    }
                    MainFragment.toolbar.setTitle(getResources().getString(R.string.app_name));
                }

                if (menu_overflow != null) {
                    setMenuItemVisibility(false);
                }

                if (context != null) {
                    MainFragment.toolbar.setTitle(context.getResources().getString(R.string.app_name));
                }

                // isScrolllingAllowed false means paging was locked for selection; unlock it and
                // fade the tabs back in.
                if (!MainFragment.isScrolllingAllowed) {
                    MainFragment.isScrolllingAllowed = true;
                    MainFragment.tabLayout.setAlpha(1f);
                    mAdapter.setChkBoxVisible(false);
                    mAdapter.notifyDataSetChanged();
                }

                if (mAdapter != null && mAdapter.getChkBoxVisible()) {
                    mAdapter.setChkBoxVisible(false);
                    mAdapter.notifyDataSetChanged();
                    MainFragment.isScrolllingAllowed = true;
                    MainFragment.tabLayout.setAlpha(1f);
                }

                if (isSelect) {
                    mAdapter.setChkBoxVisible(false);
                    mAdapter.notifyDataSetChanged();
                    isSelect = false;
                    linear_footer.setVisibility(View.GONE);
                    MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
                    QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
                    setMenuItemVisibility(false);
                    MainFragment.isScrolllingAllowed = true;
                    MainFragment.tabLayout.setAlpha(1f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (isSelect) {
                    disSelectData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The superclass is told only after the UI reset above.
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Passing true hides the overflow and search items, as in selection mode; passing false shows
     * them.
     */
    public void setMenuItemVisibility(Boolean isVisible) throws Exception {
        if (isVisible) {
            menu_overflow.setVisible(false);
            action_search.setVisible(false);
        } else {
            menu_overflow.setVisible(true);
            action_search.setVisible(true);
        }
    }

    /**
     * Builds one mixed list for SearchAdapter: for each non-empty group, a header string followed
     * by its items, in the order tracks, albums, artists.
     */
    private class SearchTask extends AsyncTask<String, Void, ArrayList<Object>> {

        @Override
        protected ArrayList<Object> doInBackground(String... strings) {
            // Capacity 27 fits the largest result: 10 songs, 7 albums and 7 artists, plus 3
            // headers.
            ArrayList<Object> results = new ArrayList<>(27);
            try {
                List<Song> songList = SongLoader.searchSongs(getActivity(), strings[0], 10);
                // The header depends on the raw list, while the items added are the de-duplicated
                // ones.
                List<Song> uniqueSongs = Utility.removeDuplicates(songList);
                if (!songList.isEmpty()) {
                    results.add("Tracks");
                    results.addAll(uniqueSongs);
                }

                // Checked between loaders so a cancelled search stops before the next query.
                if (isCancelled()) {
                    return null;
                }

                List<Album> albumList = AlbumLoader.getAlbums(getActivity(), strings[0], 7);
                if (!albumList.isEmpty()) {
                    results.add("Album");
                    results.addAll(albumList);
                }

                if (isCancelled()) {
                    return null;
                }

                List<Artist> artistList = ArtistLoader.getArtists(getActivity(), strings[0], 7);
                if (!artistList.isEmpty()) {
                    results.add("Artist");
                    results.addAll(artistList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A search that finds nothing, or whose first loader throws, yields a single row with
            // the nothing-found text.
            if (results.size() == 0) {
                results.add(getString(R.string.nothing_found));
            }

            return results;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> results) {
            super.onPostExecute(results);
            try {
                // Clears the reference so the next query change does not try to cancel a finished
                // task.
                mSearchTask = null;
                if (results != null) {
                    adapter.updateSearchResults(results);
                    adapter.notifyDataSetChanged();
                    // The results replace both the song list and the tab strip on screen.
                    recyclerview_search.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    MainFragment.tabLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for confirmation and shows the count; only Delete removes the tracks, and Cancel just
     * dismisses the dialog.
     */
    public void showDeleteDialog(final Context context, String str, final long[] ids, final Activity activity) {

        new MaterialDialog.Builder(context)
                .title("Delete song?")
                .content("Are you sure you want to delete " + str + " songs?")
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
                            // After deleting, the rows are reloaded in the background and
                            // selection mode is toggled off. The list then scrolls to the position
                            // saved in deleteSelectedSongs, before the reloaded rows have arrived.
                            MyUtil.deleteTracks(context, ids);
                            reloadAdapter();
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
     * Performs the first load. Song loading, ad insertion and adapter creation all happen in
     * doInBackground. The ad sizing and loading in setUpAndLoadNativeExpressAds is posted to
     * recyclerView, so it runs later on the main thread.
     */
    private class loadSongs extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                // Without an activity, no songs are queried and mAdapter stays null.
                if (getActivity() != null) {
                    arraylist_songs = SongLoader.getAllSongs(getActivity());
                    mRecyclerViewItems = new ArrayList<>();
                    mRecyclerViewItems.addAll(arraylist_songs);
                    if (!MyUtil.isFreeAdd) {
                        addNativeExpressAds();
                        setUpAndLoadNativeExpressAds();
                    }
                    mAdapter = new SongsListAdapter((AppCompatActivity) getActivity(), arraylist_songs, false, false, "SongsFragment", arraylist_songs, mRecyclerViewItems);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // If doInBackground did not create an adapter, this attaches none and the list stays
            // empty.
            recyclerView.setAdapter(mAdapter);
            if (getActivity() != null) {
                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            }
        }

        @Override
        protected void onPreExecute() {

        }
    }

}
