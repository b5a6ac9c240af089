/*
 * Shows the songs of one playlist: a user playlist looked up by id, or one of the built-in
 * recently added, recently played or most played lists. The action argument picks the list through
 * a map of loader runnables. Each loader runs as a background task that fills the song list and
 * the row list, inserts an ad row every ten positions unless the app is ad-free, builds a new
 * adapter and attaches it on the main thread. Tapping a row plays the whole list from that row. A
 * long press enters a selection mode in which a footer offers play, share and delete for the
 * checked songs, and the quick controls and some menu items are hidden. The selection flag,
 * adapter and row list are fields shared by the touch, menu, back-key and loader code, so
 * onCreateView must set up the views, toolbar, map and layout manager before the first load
 * starts.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.ixvoto.musicplayer.adapters.SongsListAdapter;
import com.ixvoto.musicplayer.listeners.MusicStateListener;
import com.ixvoto.musicplayer.loders.LastAddedLoader;
import com.ixvoto.musicplayer.loders.PlaylistSongLoader;
import com.ixvoto.musicplayer.loders.SongLoader;
import com.ixvoto.musicplayer.loders.TopTracksLoader;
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
import java.util.HashMap;
import java.util.List;

public class PlaylistDetailFragment extends Fragment implements MusicStateListener, View.OnClickListener
{
    private RecyclerView recyclerView;

    private LinearLayout linear_footer;

    /**
     * Footer buttons that act on checked songs, plus the view shown instead of the list when a
     * load finds no songs.
     */
    private LinearLayout linear_play, linear_share, linear_delete, linear_empty_list;

    /**
     * Static, so every instance of this fragment shares one toolbar reference; each init call
     * overwrites it with its own view's toolbar.
     */
    public static Toolbar toolbar;

    private Context mContext;

    /**
     * Id of the user playlist, passed to the user-playlist loader, to removals, to renaming and to
     * the add-songs screen; built-in lists load without it.
     */
    private long playlistID;

    /**
     * Key into playlistsMap that selects which loader runs; a value not in the map loads nothing.
     */
    private String action;

    /**
     * Static, so all instances share one name. It is written by onCreate, onCreateView and the
     * rename dialog, and the built-in-list checks throughout this class compare it to fixed
     * titles.
     */
    public static String playlist_name;

    /**
     * Replaced by each load that finds at least one song; a load that finds none keeps the
     * previous adapter.
     */
    private SongsListAdapter mAdapter;

    /**
     * Songs only, without ad rows; passed to the adapter next to the mixed row list.
     */
    private List<Song> adapter_song_list;

    /**
     * Filled by setUpPlaylistHashMap with one runnable per action value; setUpSongs runs the one
     * matching action.
     */
    private HashMap<String, Runnable> playlistsMap = new HashMap<>();

    /**
     * Each of these runnables starts a fresh task instance, because an AsyncTask can be executed
     * only once.
     */
    private Runnable playlistLastAdded = new Runnable( )
    {
        @Override
        public void run ( )
        {
            new loadLastAdded().execute("");
        }
    };

    private Runnable playlistRecents = new Runnable( )
    {
        @Override
        public void run ( )
        {
            new loadRecentlyPlayed(mContext).execute("");
        }
    };

    private Runnable playlistToptracks = new Runnable( )
    {
        @Override
        public void run ( )
        {
            new loadTopTracks().execute("");
        }
    };

    private Runnable playlistUsercreated = new Runnable( )
    {
        @Override
        public void run ( )
        {
            new loadUserCreatedPlaylist().execute("");
        }
    };

    /**
     * Container of the list; loaders hide it when empty, and the select menu item checks its
     * visibility before entering selection mode.
     */
    private RelativeLayout relative_main;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment; all data
     * comes from the arguments bundle.
     */
    public PlaylistDetailFragment ( )
    {
    }

    private LinearLayoutManager linearLayoutManager;

    /**
     * True while checkboxes are shown. Taps, the back key, the home button and the footer actions
     * all branch on it, and only setCheckbox and disSelectData flip it.
     */
    private boolean isSelect = false;

    /**
     * Cached by initMenuItems during onPrepareOptionsMenu so that entering or leaving selection
     * mode can toggle them later.
     */
    private MenuItem menu_overflow, item_add_song;

    /**
     * First visible row recorded before a delete, so the list can scroll back there after the
     * reload.
     */
    private int scrollPosition;

    /**
     * Banner at the top of the layout, separate from the ad rows inside the list.
     */
    private AdView adView;

    /**
     * Only action, PlaylistType, the playlist name and the playlist id go into the arguments
     * bundle; onCreate reads back all of these except PlaylistType.
     */
    public static PlaylistDetailFragment newInstance ( Activity context, String action, long PlaylistType, String playlist_name, int foregroundcolor, long playlist_id, ArrayList<Pair> viewPairs)
    {

        PlaylistDetailFragment fragment = new PlaylistDetailFragment();
        Bundle args = new Bundle();
        args.putString("action", action);
        args.putLong("PlaylistType", PlaylistType);
        args.putString("playlist_name", playlist_name);
        args.putLong("playlist_id", playlist_id);

        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        // The arguments can be absent when the fragment is created through the bare constructor,
        // so the fields keep their defaults in that case.
        if (getArguments() != null)
        {
            playlistID = getArguments().getLong("playlist_id");
            action = getArguments().getString("action");
            playlist_name = getArguments().getString("playlist_name");
        }



    }

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.activity_playlist_detail, container, false);

        try
        {
            // Context is taken from the parent container and shared by the loaders, playback calls
            // and dialogs.
            mContext = container.getContext();

            ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
            init(rootView);
            // Read again because the static name may have been overwritten by another instance
            // since onCreate.
            playlist_name = getArguments().getString("playlist_name");
            // The order matters: init finds the toolbar and views, the map must exist before
            // setUpSongs looks up action, and the layout manager must be set before a loader
            // attaches the adapter.
            setupToolbar();
            setUpPlaylistHashMap();
            setUpRecyclerviewPlaylist();
            setUpSongs();
            setListener();

            // The three built-in lists hold no removable entries, so their delete button is
            // hidden; every exception in this setup is caught, which can leave the view partly set
            // up.
            if (playlist_name.equals("Recently Added") || playlist_name.equals("Recently Played") || playlist_name.equals("Most Played"))
            {
                linear_delete.setVisibility(View.GONE);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Requests a banner only when the app is not ad-free, then shows the view once an ad arrives
     * and hides it if loading fails.
     */
    private void setAdd() throws Exception
    {
        if (!MyUtil.isFreeAdd)
        {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener( )
            {
                @Override
                public void onAdLoaded ( )
                {
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad ( int errorCode )
                {
                    adView.setVisibility(View.GONE);
                }
            });

        }


    }

    /**
     * Returns the MD5 of s as 32 lowercase hex characters, or "" if MD5 is unavailable. Bytes are
     * read in the platform default charset.
     */
    public String md5(String s) {

        // Stays empty if MD5 is not available, which the Javadoc states as the return value.
        String digest = "";

        try
        {
            MessageDigest md = null;

            md = MessageDigest.getInstance("MD5");

            md.update(s.getBytes());

            byte[] md5hash = md.digest();
            //converting byte array to Hexadecimal String

            StringBuffer hexString = new StringBuffer();


            // Masking with 0xFF turns each signed byte into 0 to 255 so that %02x always gives two
            // hex digits, for example byte -1 becomes ff rather than a sign-extended value.
            for (int i = 0; i < md5hash.length; i++)

                hexString.append(String.format("%02x", 0xFF & md5hash[i]));



            digest = hexString.toString();


        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        //then return the Hexadecimal String

        return digest;

    }

    private void setUpRecyclerviewPlaylist() throws Exception
    {
        // The layout manager is kept in a field because deleteSelectedSongs reads the first
        // visible position from it.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL, R.drawable.item_divider_white));


    }

    private void setUpPlaylistHashMap() throws Exception
    {

        // Keys are the action strings passed to newInstance; the fourth key covers user-created
        // playlists, which load by playlistID.
        playlistsMap.put("navigate_playlist_lastadded", playlistLastAdded);
        playlistsMap.put("navigate_playlist_recent", playlistRecents);
        playlistsMap.put("navigate_playlist_toptracks", playlistToptracks);
        playlistsMap.put("navigate_playlist", playlistUsercreated);

    }

    private void setupToolbar() throws Exception
    {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The support action bar only exists after setSupportActionBar, so these two calls must
        // come in this order.
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();

        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(playlist_name);

    }


    /**
     * Passed as the source id to MusicPlayer for every play or queue started from this screen.
     */
    private static final long NO_SOURCE_ID = -1L;

    /**
     * Looks up all views and styles the footer; it must run before setupToolbar and setListener,
     * which use the fields it sets.
     */
    private void init(View rootView) throws Exception
    {
        adView = (AdView) rootView.findViewById(R.id.adView);
        // The banner stays visible in the layout only for users who are not ad-free.
        if (MyUtil.isFreeAdd)
        {
            adView.setVisibility(View.GONE);
        }
        relative_main = (RelativeLayout) rootView.findViewById(R.id.relative_main);
        linear_empty_list = (LinearLayout) rootView.findViewById(R.id.linear_empty_list);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        linear_footer = (LinearLayout) rootView.findViewById(R.id.linear_footer);
        // MyUtil is initialised with the activity before the theme is read from it.
        MyUtil.init(getActivity());
        // The footer background follows the selected theme, compared in lower case; any other
        // theme keeps the layout's own background.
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

    }

    /**
     * Footer buttons route to onClick, while row taps and long presses go through one
     * RecyclerTouchListener whose behaviour depends on isSelect.
     */
    private void setListener() throws Exception
    {
        linear_play.setOnClickListener(this);
        linear_share.setOnClickListener(this);
        linear_delete.setOnClickListener(this);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener( )
        {
            @Override
            public boolean onClick ( View view, final int position )
            {
                try
                {
                    // In selection mode a tap marks the row through the adapter instead of playing
                    // it.
                    if (isSelect)
                    {
                        RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(view);

                        mAdapter.setSingleCheck(viewHolder, position, false);
                    } else
                    {
                        PlaySongs(position);

                    }
                } catch (Exception e)
                {
                    e.printStackTrace();

                }
                return true;
            }

            @Override
            public boolean onLongClick ( View view, int position, MotionEvent event )
            {
                try
                {
                    // setCheckbox toggles the mode, so a long press outside selection mode enters
                    // it and checks the pressed row, while a long press inside it leaves it
                    // without checking anything.
                    setCheckbox();
                    if (isSelect)
                    {
                        RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(view);

                        mAdapter.setSingleCheck(viewHolder, position, true);

                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                return true;
            }

        }));

    }

    /**
     * Plays the whole list starting at the tapped row after 100 ms, then refreshes that row 50 ms
     * later.
     */
    private void PlaySongs ( final int position ) throws Exception
    {

        Handler handler = new Handler();

        handler.postDelayed(new Runnable( )
        {
            @Override
            public void run ( )
            {
                try
                {
                    // The position is an adapter position that includes ad rows, and getSongIds
                    // keeps ad rows in its array, so the index points at the tapped song.
                    MusicPlayer.playAll(mContext, getSongIds(), position, NO_SOURCE_ID, MyUtil.IdType.NA, false);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                Handler handler = new Handler();

                handler.postDelayed(new Runnable( )
                {
                    @Override
                    public void run ( )
                    {
                        // Only the tapped row is redrawn, not the whole list.
                        mAdapter.notifyItemChanged(position);
                        mAdapter.notifyItemChanged(position);
                    }
                }, 50);

            }
        }, 100);

    }

    /**
     * Returns one id per row of mRecyclerViewItems, not per song, so positions match the adapter.
     * For example, 12 songs with ads inserted at rows 0 and 10 give an array of 14 ids with 0 at
     * those two indexes.
     */
    public long[] getSongIds ( ) throws Exception
    {

        long[] ret = new long[mRecyclerViewItems.size()];

        for (int i = 0; i < mRecyclerViewItems.size(); i++)
        {

            // ad rows keep an id of 0
            if (mRecyclerViewItems.get(i) instanceof Song)
            {

                Song song = (Song) mRecyclerViewItems.get(i);
                ret[i] = song.id;
            }

        }
        return ret;
    }

    private void setUpSongs() throws Exception {


        // setUpSongs is also called after deletes and on resume, so each call starts a new load
        // task.
        Runnable navigation = playlistsMap.get(action);

        if (navigation != null) {

            navigation.run();
        }


    }

    /**
     * Runs on the main thread from onPostExecute. If the load found no songs, mAdapter was not
     * replaced, so the previous adapter, or null on the first load, is attached.
     */
    private void setRecyclerViewAapter() throws Exception
    {

        recyclerView.setAdapter(mAdapter);
        // A load that finds songs shows the list again after an empty one hid it.
        if (mRecyclerViewItems.size() > 0)
        {
            relative_main.setVisibility(View.VISIBLE);
            linear_empty_list.setVisibility(View.GONE);
        }

    }


    /**
     * Rows of the list: Song objects mixed with AdView rows. Each load assigns a new list to this
     * field instead of clearing the old one.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();

    /**
     * Walks the list in steps of ten and inserts an AdView wherever none sits. Each insertion
     * grows the list, so the walk sees the shifted rows. With 12 songs, i=0 inserts an ad (size
     * 13), i=10 inserts before the tenth song (size 14), and i=20 ends the loop.
     */
    private void addNativeExpressAds ( ) throws Exception
    {
        // an ad view goes in at every tenth position
        for (int i = 0; i < mRecyclerViewItems.size(); i += 10)
        {
            if (mRecyclerViewItems.size() - i == 0)
            {
                continue;
            }

            // Skipping rows that already hold an AdView means no second ad lands on the same slot.
            if (!(mRecyclerViewItems.get(i) instanceof AdView))
            {

                AdView adView = new AdView(getActivity());
                mRecyclerViewItems.add(i, adView);
            }

        }
    }

    private void setUpAndLoadNativeExpressAds ( ) throws Exception
    {
        // The rows this load built; a later load may replace and refill the field meanwhile.
        final List<Object> items = mRecyclerViewItems;

        // Posting to the RecyclerView runs this on the main thread once the view is laid out, so
        // getWidth returns a real width even though loaders call this from a background thread.
        recyclerView.post(new Runnable( )
        {
            @Override
            public void run ( )
            {

                // Density converts pixels to dp for AdSize; a 1080 px wide list at density 3 gives
                // ads 360 dp wide and 60 dp tall.
                final float density = getResources().getDisplayMetrics().density;
                // Set the ad size and ad unit ID for each Native Express ad in the items list.
                for (int i = 0; i < items.size(); i += 10)
                {

                    // Every tenth row of the captured list is an AdView because
                    // addNativeExpressAds ran on that same list just before this call.
                    AdView adView = (AdView) items.get(i);

                    // An ad that already has a size also has its ad unit id, so it is left alone.
                    if (adView.getAdSize() == null)
                    {
                        AdSize adSize = new AdSize((int) (recyclerView.getWidth() / density), 60);
                        adView.setAdSize(adSize);
                        adView.setAdUnitId(getString(R.string.recycler_row_banner_ad));
                    }

                    // Stops once the next tenth row would lie past the end; with 14 rows, i=10 is
                    // handled and then the loop breaks.
                    if (i + 10 > items.size())
                    {
                        break;
                    }
                }

                // Load the first Native Express ad in the items list.
                try
                {
                    // The chain starts at row 0, which reads the mRecyclerViewItems field rather
                    // than the captured list.
                    if (!MyUtil.isFreeAdd)
                    {
                        loadNativeExpressAd(0);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads ads one at a time. Each ad's listener starts the load of the ad ten rows further on,
     * whether the current one loaded or failed, until the index passes the end of the list.
     */
    private void loadNativeExpressAd ( final int index ) throws Exception
    {

        // An index of 20 in a 14-row list ends the chain here.
        if (index >= mRecyclerViewItems.size())
        {
            return;
        }

        Object item = mRecyclerViewItems.get(index);
        if (!(item instanceof AdView))
        {
            // A non-ad row at an expected ad position stops the chain; callers catch this and
            // print it.
            throw new ClassCastException("Expected item at index " + index + " to be a Native" + " Express ad.");
        }

        final AdView adView = (AdView) item;

        // Set an AdListener on the AdView to wait for the previous ad
        // to finish loading before loading the next ad in the items list.
        adView.setAdListener(new AdListener( )
        {
            @Override
            public void onAdLoaded ( )
            {
                super.onAdLoaded();
                // The previous Native Express ad loaded successfully, call this method again to
                // load the next ad in the items list.
                try
                {
                    if (!MyUtil.isFreeAdd)
                    {
                        // The next load begins only after this ad has finished, so two ads never
                        // load at the same time.
                        loadNativeExpressAd(index + 10);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad ( int errorCode )
            {
                // The previous Native Express ad failed to load. Call this method again to load
                // the next ad in the items list.
                Log.e("MainActivity", "The previous Native Express ad failed to load. Attempting to" + " load the next Native Express ad in the items list.");
                try
                {
                    if (!MyUtil.isFreeAdd)
                    {
                        loadNativeExpressAd(index + 10);
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // A failed ad row is hidden so it does not leave an empty gap in the list.
                adView.setVisibility(View.GONE);
            }
        });

        // Load the Native Express ad.
        adView.loadAd(new AdRequest.Builder().build());

    }


    @Override
    public void onClick ( View v )
    {
        // Each footer action catches its own exceptions so that one failure cannot escape the
        // click callback.
        switch (v.getId())
        {
            case R.id.linear_delete:
                try
                {
                    deleteSelectedSongs();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case R.id.linear_play:
                try
                {
                    playSelectedSongs();

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case R.id.linear_share:
                try
                {
                    shareSelectedSongs();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }

    }

    // removes the selected tracks from the playlist
    private void deleteSelectedSongs() throws Exception
    {

        long[] deleteIds = getSelectedSongs();

        if (deleteIds != null)
        {
            if (deleteIds.length > 0)
            {

                // Stored in a field because the delayed runnable below reads it after this method
                // has returned.
                scrollPosition = linearLayoutManager.findFirstVisibleItemPosition();

                for (int i = 0; i < deleteIds.length; i++)
                {
                    MusicPlayer.removeFromPlaylist(getActivity(), deleteIds[i], playlistID);
                }

                // Starts an asynchronous reload, so the adapter notified two lines below is still
                // the old one.
                setUpSongs();
                // The footer is only reachable in selection mode, so this toggle leaves that mode.
                setCheckbox();
                mAdapter.notifyDataSetChanged();

                // The scroll back runs 200 ms later, which gives the reload task time to run
                // before the list is positioned.
                new Handler().postDelayed(new Runnable( )
                {
                    @Override
                    public void run ( )
                    {
                        recyclerView.scrollToPosition(scrollPosition);
                    }
                }, 200);

            } else
            {
                Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
            }
        }

    }

    private void shareSelectedSongs() throws Exception
    {
        // limit it to 20

        long[] id = getSelectedSongs();

        if (id != null)
        {
            if (id.length > 0)
            {
                // At most 20 songs go to MyUtil.shareTracks; 21 or more only show a message, and 0
                // shows a different one.
                if (id.length > 20)
                {
                    Toast.makeText(getContext(), "You can select upto 20 songs", Toast.LENGTH_LONG).show();
                } else
                {
                    MyUtil.shareTracks(getContext(), id);
                }
            } else
            {
                Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
            }
        }


    }


    private void playSelectedSongs() throws Exception
    {
        long[] id = getSelectedSongs();
        if (id != null)
        {
            if (id.length > 0)
            {
                // Replaces the current queue with the checked songs and starts playback.
                MusicPlayer.clearQueue();
                MusicPlayer.addToQueue(mContext, id, NO_SOURCE_ID, MyUtil.IdType.NA);
                MusicPlayer.playSongs();
            } else
            {
                Toast.makeText(getContext(), "0 songs added to the queue", Toast.LENGTH_SHORT).show();
            }
            // Selection mode ends whether or not any song was checked.
            setCheckbox();
        }

    }

    @Override
    public void restartLoader ( )
    {

    }

    @Override
    public void onPlaylistChanged ( )
    {

    }

    /**
     * Called through the listener registered in onCreateView; the adapter is null until a load has
     * found songs, hence the check.
     */
    @Override
    public void onMetaChanged ( )
    {
        try
        {
            if (mAdapter != null)
            {
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityCreated ( Bundle savedInstanceState )
    {
        super.onActivityCreated(savedInstanceState);
        // Menu callbacks reach this fragment only once this flag is set.
        setHasOptionsMenu(true);

        try
        {
            // The root view needs focus to receive key events, so it is made focusable in touch
            // mode and asked for focus.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener( )
            {
                @Override
                public boolean onKey ( View v, int keyCode, KeyEvent event )
                {
                    // Only the key-up of Back is consumed: in selection mode it leaves that mode,
                    // otherwise it leaves the fragment. Other keys return false and pass on.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                    {
                        try
                        {
                            if (isSelect)
                            {
                                disSelectData();
                            } else
                            {
                                MyUtil.exitFromFragment((AppCompatActivity) mContext);
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    return false;
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Leaves selection mode without toggling: it hides the checkboxes and footer, shows the quick
     * controls again, restores the menu items and resets the title.
     */
    private void disSelectData() throws Exception
    {

        try
        {
            mAdapter.setChkBoxVisible(false);
            mAdapter.notifyDataSetChanged();

            isSelect = false;

            linear_footer.setVisibility(View.GONE);

            // The quick controls in MainActivity and QuickControlsFragment are static views that
            // selection mode hides.
            MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
            QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
            setMenuItemVisibility(false);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Placed outside the try so the title is reset even if a step above threw.
        toolbar.setTitle(playlist_name);

    }

    @SuppressLint ("RestrictedApi")
    @Override
    public void onCreateOptionsMenu ( Menu menu, MenuInflater inflater )
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.playlist_menu, menu);

        // Search is never offered on this screen.
        menu.findItem(R.id.action_search).setVisible(false);

        // MenuBuilder is a support-library internal class, which is why RestrictedApi is
        // suppressed; it lets the overflow items show their icons.
        if (menu instanceof MenuBuilder)
        {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected ( MenuItem item )
    {
        // True for each item handled here; anything else goes to the superclass.
        boolean isshowing = false;
        switch (item.getItemId())
        {
            case android.R.id.home:
                try
                {
                    if (isSelect)
                    {
                        disSelectData();
                    } else
                    {
                        MyUtil.exitFromFragment((AppCompatActivity) mContext);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                isshowing = true;
                break;
            case R.id.action_like_us:
                try
                {
                    likeUs();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                isshowing = true;
                break;
            case R.id.action_equalizer:
                NavigationUtils.navigateToEqualizer(getActivity(), 10);
                isshowing = true;
                break;
            case R.id.action_settings:
                try
                {
                    NavigationUtils.navigateToSettings(getActivity());
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                isshowing = true;
                break;
            case R.id.action_about:
                try
                {
                    NavigationUtils.navigateToAbout(getActivity());
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                isshowing = true;
                break;
            case R.id.popup_song_add:
                try
                {
                    navigateToAddSongs();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                isshowing = true;
                break;
            case R.id.action_pro:

                // Ad-free users only get a message, everyone else is sent to the billing screen.
                if (MyUtil.isFreeAdd)
                {
                    Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.already_pro_member), Toast.LENGTH_SHORT).show();
                } else
                {
                    startActivity(new Intent(getActivity(), InAppBillingActivity.class));
                }

                isshowing = true;
                break;
            case R.id.action_rate_us:
                try
                {
                    rateUs();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                isshowing = true;
                break;
            case R.id.action_rename:
                try
                {


                    // The three built-in list names cannot be renamed; any other name opens the
                    // rename dialog.
                    if (playlist_name.equals("Recently Added") || playlist_name.equals("Recently Played") || playlist_name.equals("Most Played"))
                    {
                        Toast.makeText(mContext, "Can't rename default playlist..", Toast.LENGTH_LONG).show();
                    } else
                    {
                        renamePlaylist(playlistID);

                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                isshowing = true;
                break;
            case R.id.action_select:
                try
                {
                    // relative_main is hidden when a load finds no songs, so this blocks selection
                    // on an empty list.
                    if (relative_main.getVisibility() == View.VISIBLE)
                    {
                        setCheckbox();
                    } else
                    {
                        Toast.makeText(getContext(), "No tracks to select", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                isshowing = true;
                break;
            default:
                isshowing = super.onOptionsItemSelected(item);

        }
        return isshowing;
    }

    /**
     * Opens the page URL from Utility; if no app can handle it, the exception is only printed.
     */
    private void likeUs() throws Exception
    {
        Uri uri = Uri.parse(Utility.getFacebookPageURL(getContext()));
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try
        {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    private void rateUs() throws Exception
    {
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try
        {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e)
        {
            Toast.makeText(getActivity(), " unable to find market app", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Built-in lists refuse new songs; other playlists open the song picker with this playlist's
     * id and name.
     */
    private void navigateToAddSongs() throws Exception
    {
        if (playlist_name.equals("Recently Added") || playlist_name.equals("Recently Played") || playlist_name.equals("Most Played"))
        {
            Toast.makeText(getContext(), "Unable to add songs in this playlist", Toast.LENGTH_LONG).show();
        } else
        {
            NavigationUtils.navigateToSelectSongFragment(getActivity(), null, playlistID, null, playlist_name);
        }

    }

    /**
     * Shows an input dialog whose third input argument, false, disallows empty input; on confirm
     * the playlist is renamed through MusicPlayer and the title is updated.
     */
    private void renamePlaylist ( final long playistId_ )
            throws Exception
    {

        new MaterialDialog.Builder(getContext())
                .title("Rename playlist")
                .positiveColor(Color.parseColor("#380B0E"))
                .negativeColor(Color.parseColor("#380B0E"))
                .backgroundColor(Color.parseColor("#FFFFFF"))
                .titleColor(Color.parseColor("#380B0E"))
                .contentColor(Color.parseColor("#380B0E"))
                .positiveText("Rename")
                .negativeText("Cancel")
                .input("Enter playlist name",
                        "",
                        false,
                        new MaterialDialog.InputCallback( )
                        {
                            @Override
                            public void onInput ( @NonNull MaterialDialog dialog, CharSequence input )
                            {
                                try
                                {
                                    // The store is renamed first; the shared name and title change
                                    // only if that call does not throw.
                                    MusicPlayer.renamePlaylist(getActivity(), input.toString(), playistId_);
                                    playlist_name = input.toString();
                                    toolbar.setTitle(playlist_name);
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }).show();

    }

    /**
     * Toggles selection mode. Entering clears earlier checks, shows checkboxes and the footer,
     * hides quick controls and overflow items. Leaving undoes this and restores the title.
     */
    private void setCheckbox() throws Exception
    {

        if (!isSelect)
        {
            // Old checks are cleared on entry, so each selection session starts empty.
            mAdapter.selectedFalse();
            mAdapter.setChkBoxVisible(true);
            mAdapter.notifyDataSetChanged();

            isSelect = true;

            linear_footer.setVisibility(View.VISIBLE);
            // The footer is raised above the list so it is not drawn underneath it.
            linear_footer.bringToFront();

            MainActivity.quickcontrols_container.setVisibility(View.GONE);
            QuickControlsFragment.topContainer.setVisibility(View.GONE);
            setMenuItemVisibility(true);

        } else
        {
            mAdapter.setChkBoxVisible(false);
            mAdapter.notifyDataSetChanged();

            isSelect = false;

            linear_footer.setVisibility(View.GONE);

            MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
            QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
            setMenuItemVisibility(false);
            toolbar.setTitle(playlist_name);
        }

    }

    /**
     * Unboxes the adapter's selected ids into a long array; no selection gives an array of length
     * 0.
     */
    private long[] getSelectedSongs() throws Exception
    {

        List<Long> new_list_ = mAdapter.selected();

        long id[] = new long[new_list_.size()];

        for (int i = 0; i < new_list_.size(); i++)
        {
            id[i] = new_list_.get(i);
        }
        return id;

    }

    @Override
    public void onPrepareOptionsMenu ( Menu menu )
    {
        super.onPrepareOptionsMenu(menu);

        try
        {
            initMenuItems(menu);

            // Favourites also loses rename, but unlike the three built-in lists it keeps the
            // add-songs item.
            if (playlist_name.equals("Recently Added") || playlist_name.equals("Recently Played") || playlist_name.equals("Most Played") || playlist_name.equals("Favourites"))
            {
                menu.findItem(R.id.action_rename).setVisible(false);

                if (!playlist_name.equals("Favourites"))
                {
                    item_add_song.setVisible(false);
                }

            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Stores the items that setMenuItemVisibility toggles; that method expects this to have run
     * first.
     */
    private void initMenuItems ( Menu menu ) throws Exception
    {

        item_add_song = menu.findItem(R.id.popup_song_add);
        menu_overflow = menu.findItem(R.id.menu_overflow);

    }

    /**
     * true hides the overflow and, for playlists other than the three built-in lists, the
     * add-songs item; false shows them again. The built-in lists' add item stays as
     * onPrepareOptionsMenu left it.
     */
    public void setMenuItemVisibility ( Boolean isVisible ) throws Exception
    {

        if (isVisible)
        {
            menu_overflow.setVisible(false);

            if (playlist_name.equals("Recently Added") || playlist_name.equals("Recently Played") || playlist_name.equals("Most Played"))
            {
            } else
            {
                item_add_song.setVisible(false);
            }

        } else
        {

            menu_overflow.setVisible(true);
            if (playlist_name.equals("Recently Added") || playlist_name.equals("Recently Played") || playlist_name.equals("Most Played"))
            {
            } else
            {

                item_add_song.setVisible(true);
            }

        }

    }

    @Override
    public void onResume ( )
    {
        super.onResume();

        try
        {
            // The quick controls are hidden in selection mode, so a resume during selection skips
            // the reload. On first show this starts another load after the one from onCreateView.
            if (MainActivity.quickcontrols_container.getVisibility() == View.VISIBLE)
            {
                setUpSongs();

            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint ( boolean isVisibleToUser )
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Restores this instance's name on the shared toolbar each time the fragment becomes
        // visible.
        if (isVisibleToUser)
        {
            toolbar.setTitle(playlist_name);
        }
    }

    /**
     * Loads recently added songs through LastAddedLoader off the main thread, builds the rows and
     * adapter, and attaches the adapter in onPostExecute on the main thread.
     */
    private class loadLastAdded extends AsyncTask<String, Void, String>
    {

        @Override
        protected void onPreExecute ( )
        {
        }

        @Override
        protected String doInBackground ( String... params )
        {
            try
            {
                Log.i("Tag", "Tagss loadLastAdded");

                // Runs on a worker thread, so view changes here are posted to the main looper
                // instead.
                adapter_song_list = LastAddedLoader.getLastAddedSongs(mContext);

                // A new list object, so ad setup posted by an earlier load keeps working on its
                // own list.
                mRecyclerViewItems = new ArrayList<>();
                mRecyclerViewItems.addAll(adapter_song_list);

                // The adapter is built only when songs exist; an empty result shows the empty view
                // and leaves mAdapter as it was.
                if (adapter_song_list.size() > 0)
                {
                    if (!MyUtil.isFreeAdd)
                    {
                        addNativeExpressAds();
                        //Set Up and load the ads
                        setUpAndLoadNativeExpressAds();
                    }
                    // The adapter gets the song list twice and the mixed row list, which has the
                    // same contents when the app is ad-free.
                    mAdapter = new SongsListAdapter(getActivity(), adapter_song_list, true, false, "PlaylistDetailFragment", adapter_song_list, mRecyclerViewItems);
                    mAdapter.setPlaylistId(playlistID);

                } else
                {
                    // View changes must run on the main thread, so the empty-state switch is
                    // posted to the main looper.
                    Handler refresh = new Handler(Looper.getMainLooper());
                    refresh.post(new Runnable( )
                    {
                        public void run ( )
                        {
                            relative_main.setVisibility(View.GONE);
                            linear_empty_list.setVisibility(View.VISIBLE);
                        }
                    });
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute ( String result )
        {
            try
            {
                // Always runs, even after an empty or failed load, so the list is reattached in
                // every case.
                setRecyclerViewAapter();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as loadLastAdded, but the songs come from the playlist with id playlistID.
     */
    private class loadUserCreatedPlaylist extends AsyncTask<String, Void, String>
    {

        @Override
        protected void onPreExecute ( )
        {
        }

        @Override
        protected String doInBackground ( String... params )
        {
            // loads the songs of the selected playlist
            try
            {
                Log.i("Tag", "Tagss loadUserCreatedPlaylist");
                // An unknown or empty playlist id gives the empty view through the same size
                // check.
                adapter_song_list = PlaylistSongLoader.getSongsInPlaylist(mContext, playlistID);

                mRecyclerViewItems = new ArrayList<>();
                mRecyclerViewItems.addAll(adapter_song_list);

                if (adapter_song_list.size() > 0)
                {
                    if (!MyUtil.isFreeAdd)
                    {
                        addNativeExpressAds();
                        //Set Up and load the ads
                        setUpAndLoadNativeExpressAds();
                    }

                    mAdapter = new SongsListAdapter(getActivity(), adapter_song_list, true, false, "PlaylistDetailFragment", adapter_song_list, mRecyclerViewItems);
                    mAdapter.setPlaylistId(playlistID);
                } else
                {
                    Handler refresh = new Handler(Looper.getMainLooper());
                    refresh.post(new Runnable( )
                    {
                        public void run ( )
                        {
                            relative_main.setVisibility(View.GONE);
                            linear_empty_list.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute ( String result )
        {
            try
            {
                setRecyclerViewAapter();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as loadLastAdded, with songs read from the top-tracks cursor.
     */
    private class loadTopTracks extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute ( )
        {
        }

        @Override
        protected String doInBackground ( String... params )
        {
            try
            {
                Log.i("Tag", "Tagss loadTopTracks");
                adapter_song_list = SongLoader.getSongsForCursor(TopTracksLoader.getTopTrackCursor());
                mRecyclerViewItems = new ArrayList<>();
                mRecyclerViewItems.addAll(adapter_song_list);
                Log.i("Tag", "Tagss array size");
                if (adapter_song_list.size() > 0)
                {
                    if (!MyUtil.isFreeAdd)
                    {
                        addNativeExpressAds();
                        //Set Up and load the ads
                        setUpAndLoadNativeExpressAds();
                    }

                    mAdapter = new SongsListAdapter(getActivity(), adapter_song_list, true, false, "PlaylistDetailFragment", adapter_song_list, mRecyclerViewItems);
                    mAdapter.setPlaylistId(playlistID);
                } else
                {
                    Handler refresh = new Handler(Looper.getMainLooper());
                    refresh.post(new Runnable( )
                    {
                        public void run ( )
                        {
                            relative_main.setVisibility(View.GONE);
                            linear_empty_list.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute ( String result )
        {
            try
            {
                setRecyclerViewAapter();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as the other loaders, with songs read from the recently played cursor.
     */
    private class loadRecentlyPlayed extends AsyncTask<String, Void, String>
    {

        public Context ct = null;

        public loadRecentlyPlayed ( Context cts )
        {

            ct = cts;
        }

        @Override
        protected void onPreExecute ( )
        {
        }

        /**
         * Same steps as loadLastAdded. Only the second getRecentCursor() call feeds the list; the
         * first result is just logged and closed.
         */
        @Override
        protected String doInBackground ( String... params )
        {
            try
            {
                Log.i("Tag", "Tagss loadRecentlyPlayed");
                Cursor c = TopTracksLoader.getRecentCursor(mContext);

                if (c == null)
                {
                    Log.i("Tag", "Tagss loadRecentlyPlayed null object");
                } else
                {
                    Log.i("Tag", "Tagss not null C object");
                    // The cursor from the context version is closed here so it does not stay open.
                    c.close();
                }

                adapter_song_list = SongLoader.getSongsForCursor(TopTracksLoader.getRecentCursor());
                Log.i("Tag", "Tagss adapter song list size is :" + adapter_song_list.size());

                mRecyclerViewItems = new ArrayList<>();
                mRecyclerViewItems.addAll(adapter_song_list);

                if (adapter_song_list.size() > 0)
                {
                    Log.i("Tag", "Tagss adapter song list size greater than zero");
                    if (!MyUtil.isFreeAdd)
                    {
                        addNativeExpressAds();
                        //Set Up and load the ads
                        setUpAndLoadNativeExpressAds();
                    }

                    mAdapter = new SongsListAdapter(getActivity(), adapter_song_list, true, false, "PlaylistDetailFragment", adapter_song_list, mRecyclerViewItems);
                    mAdapter.setPlaylistId(playlistID);
                } else
                {
                    Handler refresh = new Handler(Looper.getMainLooper());
                    refresh.post(new Runnable( )
                    {
                        public void run ( )
                        {
                            relative_main.setVisibility(View.GONE);
                            linear_empty_list.setVisibility(View.VISIBLE);
                        }
                    });
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute ( String result )
        {
            try
            {
                setRecyclerViewAapter();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
