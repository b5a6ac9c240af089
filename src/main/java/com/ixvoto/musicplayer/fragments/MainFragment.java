package com.ixvoto.musicplayer.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixvoto.musicplayer.MusicPlayer;
import com.ixvoto.musicplayer.R;
import com.ixvoto.musicplayer.activities.MainActivity;
import com.ixvoto.musicplayer.models.Song;
import com.ixvoto.musicplayer.subfragments.QuickControlsFragment;
import com.ixvoto.musicplayer.utils.ClickListener;
import com.ixvoto.musicplayer.utils.MyUtil;
import com.ixvoto.musicplayer.utils.PreferencesUtility;
import com.ixvoto.musicplayer.utils.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The library: its own toolbar, a tab strip and a pager of tabs. Songs is always there; Playlists,
 * Folders, Artists, Albums and Queue follow in that order, each when its Settings switch is on, so
 * with every tab shown Artists is page 3 and Albums page 4. It opens on the stored start page.
 * The tabs reach the toolbar, the strip and the pager through the static fields.
 */
public class MainFragment extends Fragment {

    public static Toolbar toolbar;
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * The tab titles in page order; the Songs tab's title is getString(R.string.songs).
     */
    public static List<String> arrayListFragmentName;
    /**
     * False while a tab is in selection mode; the pager then ignores swipes.
     */
    public static boolean isScrolllingAllowed = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_tabs, container, false);
        toolbar = (Toolbar) rootView.findViewById(R.id.main_toolbar);
        tabLayout = (TabLayout) rootView.findViewById(R.id.main_tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.main_viewpager);
        toolbar.setTitle(getString(R.string.app_name));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        isScrolllingAllowed = true;

        final List<Fragment> fragments = new ArrayList<>();
        arrayListFragmentName = new ArrayList<>();
        fragments.add(new SongsFragment());
        arrayListFragmentName.add(getString(R.string.songs));
        PreferencesUtility preferences = PreferencesUtility.getInstance(getActivity());
        addTab(preferences, "fragment_playlists", new PlaylistFragment(), R.string.scr_tab_playlists, fragments);
        addTab(preferences, "fragment_folders", new FolderFragment(), R.string.scr_tab_folders, fragments);
        addTab(preferences, "fragment_artists", new ArtistFragment(), R.string.scr_tab_artists, fragments);
        addTab(preferences, "fragment_albums", new AlbumFragment(), R.string.scr_tab_albums, fragments);
        addTab(preferences, "fragment_queue", new QueueFragment(), R.string.scr_tab_queue, fragments);

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return arrayListFragmentName.get(position);
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        // The start page numbers the tabs in their full order (Songs 0 to Queue 5); it opens the
        // tab it names, or Songs when that tab is switched off.
        List<Class<?>> order = Arrays.<Class<?>>asList(SongsFragment.class, PlaylistFragment.class,
                FolderFragment.class, ArtistFragment.class, AlbumFragment.class, QueueFragment.class);
        int startPage = preferences.getStartPageIndex();
        for (int i = 0; i < fragments.size(); i++) {
            if (order.indexOf(fragments.get(i).getClass()) == startPage) {
                viewPager.setCurrentItem(i);
            }
        }
        return rootView;
    }

    private void addTab(PreferencesUtility preferences, String key, Fragment fragment, int titleRes, List<Fragment> fragments) {
        if (preferences.addTab(key)) {
            fragments.add(fragment);
            arrayListFragmentName.add(getString(titleRes));
        }
    }

    /**
     * The detail screens set their own toolbar as the action bar, so it is taken back whenever
     * this screen is in front again. A hidden library (a detail over it) leaves it alone.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }
    }

    /**
     * Shown again when a detail screen is left: the toolbar becomes the action bar again and the
     * list tabs reload, since the detail may have deleted songs or renamed a playlist.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof TabListFragment && fragment.getView() != null) {
                    ((TabListFragment) fragment).reload();
                }
            }
        }
    }

    /**
     * The pager of the tabs; it ignores swipes while isScrolllingAllowed is false.
     */
    public static class LockableViewPager extends ViewPager {

        public LockableViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return isScrolllingAllowed && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return isScrolllingAllowed && super.onTouchEvent(ev);
        }
    }

    /**
     * What the list tabs (albums, artists, playlists, folders, queue) share, driven the way
     * SongsFragment drives its songs: a tap opens the row, or ticks it in selection mode; a long
     * press turns selection mode on (ticking the row) or off; the footer plays, shares or deletes
     * the songs of the ticked rows. Selection mode hides the quick controls, dims the tabs and
     * blocks swiping. A tab shown on its own (an intent action) shows its own toolbar. The list
     * is (re)loaded in onResume.
     */
    public abstract static class TabListFragment extends Fragment implements View.OnClickListener {

        protected static final int ITEMS_PER_AD = 10;
        protected RecyclerView recyclerView;
        protected LinearLayout linear_footer;
        private Toolbar ownToolbar;
        /**
         * What held the focus (the Songs tab's root, which takes Back) before selection mode.
         */
        private View focusBefore;
        /**
         * True while row checkboxes and the footer are shown.
         */
        protected boolean isSelect = false;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_tab_list, container, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            linear_footer = (LinearLayout) rootView.findViewById(R.id.linear_footer);
            rootView.findViewById(R.id.linear_play).setOnClickListener(this);
            rootView.findViewById(R.id.linear_share).setOnClickListener(this);
            rootView.findViewById(R.id.linear_delete).setOnClickListener(this);
            isSelect = false;
            // Back in selection mode leaves it, as on the Songs tab.
            rootView.setFocusableInTouchMode(true);
            rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode != KeyEvent.KEYCODE_BACK || !isSelect) {
                        return false;
                    }
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        try {
                            setSelect(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            });
            if (getParentFragment() == null) {
                ownToolbar = (Toolbar) rootView.findViewById(R.id.tab_toolbar);
                ownToolbar.setVisibility(View.VISIBLE);
                ownToolbar.setTitle(getString(R.string.app_name));
                takeToolbar();
            }
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
                @Override
                public boolean onClick(View view, int position) {
                    try {
                        if (isSelect) {
                            check(recyclerView.findContainingViewHolder(view), position, false);
                        } else {
                            open(position);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                @Override
                public boolean onLongClick(View view, int position, MotionEvent motionEvent) {
                    try {
                        if (canSelect()) {
                            setSelect(!isSelect);
                            if (isSelect) {
                                check(recyclerView.findContainingViewHolder(view), position, true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }));
            return rootView;
        }

        /**
         * A tab on its own has no MainFragment, so its toolbar takes the place of MainFragment.toolbar,
         * whose title the adapters set.
         */
        private void takeToolbar() {
            toolbar = ownToolbar;
            ((AppCompatActivity) getActivity()).setSupportActionBar(ownToolbar);
        }

        @Override
        public void onResume() {
            super.onResume();
            reload();
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            if (!hidden && ownToolbar != null) {
                takeToolbar();
                reload();
            }
        }

        /**
         * Leaves selection mode, then loads the list again.
         */
        public void reload() {
            try {
                if (isSelect) {
                    setSelect(false);
                }
                load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Coming to the tab lists it afresh (play counts and the queue change meanwhile); leaving
         * it leaves selection mode.
         */
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser && getView() != null) {
                reload();
            } else if (!isVisibleToUser && isSelect) {
                try {
                    setSelect(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        protected void setSelect(boolean select) throws Exception {
            if (select && !isSelect) {
                focusBefore = getActivity().getCurrentFocus();
                getView().requestFocus();
            } else if (!select && isSelect && focusBefore != null) {
                focusBefore.requestFocus();
            }
            isSelect = select;
            setChkBoxVisible(select);
            linear_footer.setVisibility(select ? View.VISIBLE : View.GONE);
            isScrolllingAllowed = !select;
            if (tabLayout != null && getParentFragment() != null) {
                tabLayout.setAlpha(select ? 0.5f : 1f);
            }
            MainActivity.quickcontrols_container.setVisibility(select ? View.GONE : View.VISIBLE);
            // The quick controls are put in place in the background, so they may not be there yet.
            if (QuickControlsFragment.topContainer != null) {
                QuickControlsFragment.topContainer.setVisibility(select ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            try {
                final List<?> selected = new ArrayList<>(selected());
                if (selected.isEmpty()) {
                    Toast.makeText(getActivity(), "Please select atleast one item", Toast.LENGTH_LONG).show();
                    return;
                }
                final long[] ids = songIds(selected);
                switch (view.getId()) {
                    case R.id.linear_play:
                        MusicPlayer.clearQueue();
                        MusicPlayer.addToQueue(getActivity(), ids, -1, MyUtil.IdType.NA);
                        MusicPlayer.playSongs();
                        setSelect(false);
                        break;
                    case R.id.linear_share:
                        if (ids.length > 20) {
                            Toast.makeText(getActivity(), "You can select upto 20 songs", Toast.LENGTH_LONG).show();
                        } else {
                            setSelect(false);
                            MyUtil.shareTracks(getActivity(), ids);
                        }
                        break;
                    case R.id.linear_delete:
                        new MaterialDialog.Builder(getActivity())
                                .title("Delete?")
                                .content(deleteQuestion(selected.size(), ids.length))
                                .positiveText(getString(R.string.scr_delete))
                                .negativeText(getString(R.string.scr_cancel))
                                .backgroundColor(Color.parseColor("#FFFFFF"))
                                .titleColor(Color.parseColor("#380B0E"))
                                .contentColor(Color.parseColor("#380B0E"))
                                .positiveColor(Color.parseColor("#380B0E"))
                                .negativeColor(Color.parseColor("#380B0E"))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        try {
                                            delete(selected, ids);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        reload();
                                    }
                                })
                                .show();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The rows for the album and artist adapters: the items with an AdView at every position
         * the adapters treat as an ad row (0, 10, 20, ...). The slots stay when ads are off (the
         * adapters hide their AdView then), so no item is ever drawn as an ad row.
         */
        protected List<Object> withAdRows(List<?> items) {
            List<Object> rows = new ArrayList<Object>(items);
            for (int i = 0; i < rows.size(); i += ITEMS_PER_AD) {
                AdView adView = new AdView(getActivity());
                if (!MyUtil.isFreeAdd) {
                    float scale = getResources().getDisplayMetrics().density;
                    adView.setAdSize(new AdSize((int) (getResources().getDisplayMetrics().widthPixels / scale), 60));
                    adView.setAdUnitId(getString(R.string.recycler_row_banner_ad));
                    adView.loadAd(new AdRequest.Builder().build());
                }
                rows.add(i, adView);
            }
            return rows;
        }

        /**
         * The ids of the songs, each once, in order.
         */
        protected static long[] toIds(List<Song> songs) {
            Set<Long> set = new LinkedHashSet<>();
            for (Song song : songs) {
                set.add(song.id);
            }
            long[] ids = new long[set.size()];
            int i = 0;
            for (long id : set) {
                ids[i++] = id;
            }
            return ids;
        }

        protected String deleteQuestion(int items, int songs) {
            return "Are you sure you want to delete the " + songs + " songs of " + items + " items?";
        }

        /**
         * Deletes the songs from the device; the playlists tab deletes the playlists instead.
         */
        protected void delete(List<?> selected, long[] songIds) throws Exception {
            MyUtil.deleteTracks(getActivity(), songIds);
        }

        /**
         * Whether the rows can be ticked (the queue's cannot).
         */
        protected boolean canSelect() {
            return true;
        }

        /**
         * Fills the list from the library and sets a new adapter.
         */
        protected abstract void load() throws Exception;

        /**
         * A tap outside selection mode: opens (or plays) the row at that adapter position.
         */
        protected abstract void open(int position) throws Exception;

        /**
         * Ticks the row (force) or toggles it.
         */
        protected void check(RecyclerView.ViewHolder holder, int position, boolean force) throws Exception {
        }

        protected void setChkBoxVisible(boolean visible) throws Exception {
        }

        /**
         * What the adapter has ticked: ids, or positions for the folders.
         */
        protected List<?> selected() throws Exception {
            return new ArrayList<>();
        }

        /**
         * The songs of the ticked rows.
         */
        protected long[] songIds(List<?> selected) throws Exception {
            return new long[0];
        }
    }
}
