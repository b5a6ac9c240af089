/*
 * Feeds a RecyclerView a mixed row list in which every position divisible by ten holds an AdView
 * and every other position holds a Song, and lets the user multi-select songs. The view type comes
 * from the position alone, and binding casts the row object to match it. Song rows show album art
 * and either a play-state indicator or, in selection mode, a checkbox. Selected song ids collect
 * in new_list: setChkBoxVisible enters or leaves selection mode and clears them, setSingleCheck
 * changes one row, and both write a title to the static toolbar of the fragment named by
 * fragment_name.
 */
package com.ixvoto.musicplayer.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.ixvoto.musicplayer.MusicPlayer;
import com.ixvoto.musicplayer.R;
import com.ixvoto.musicplayer.fragments.FolderDetailFragment;
import com.ixvoto.musicplayer.fragments.MainFragment;
import com.ixvoto.musicplayer.fragments.PlaylistDetailFragment;
import com.ixvoto.musicplayer.models.Song;
import com.ixvoto.musicplayer.utils.MyUtil;
import com.ixvoto.musicplayer.widgets.BubbleTextGetter;
import com.ixvoto.musicplayer.widgets.MusicVisualizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for song list
 */
public class SongsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BubbleTextGetter {

    /**
     * This adapter's own songs. While it is empty the bubble shows nothing.
     */
    private List<Song> arraylist;
    private Activity mContext; // hosting activity
    private boolean isPlaylist;
    /**
     * Selection mode flag read by getChkBoxVisible; while true, song rows show a checkbox in place
     * of the visualizer and image.
     */
    private boolean isVisible;
    private long[] songIDs;
    private long playlistId;
    /**
     * Rows shown by the list, with AdView objects at indices 0, 10, 20 and so on and Song objects
     * elsewhere; setAdd, setContent, getSongIds and setSingleCheck all cast on that layout.
     */
    private List<Object> mRecyclerViewItems;
    private static final int CONTENT_TYPE = 1;
    private static final int AD_TYPE = 0;
    private static final int ITEMS_PER_AD = 10;
    /**
     * Holds only the most recently inflated ad container and is overwritten on each ad row
     * creation.
     */
    private View nativeExpressLayoutView;
    /**
     * Chooses which fragment toolbar gets the selection title; a name other than the three matched
     * ones leaves the title alone, and null makes those string switches throw
     * NullPointerException.
     */
    private String fragment_name;
    /**
     * Ids of the selected songs, kept free of duplicates by contains checks before each add;
     * replaced by a fresh empty list whenever selection mode changes.
     */
    private List<Long> new_list = new ArrayList<>();
    private boolean isAllChecked = false;

    /**
     * The bubble check uses arraylist, but the rows that are shown and bound come from
     * recyclerViewItems.
     */
    public SongsListAdapter(Activity contex, List<Song> arraylist, boolean isPlaylistSong, boolean animate, String fragment_name, List<Song> songAdapterList, List<Object> recyclerViewItems) {
        this.arraylist = arraylist;
        mContext = contex;
        isPlaylist = isPlaylistSong;
        this.fragment_name = fragment_name;
        this.mRecyclerViewItems = recyclerViewItems;
    }

    // Create new views
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;

        // viewType is passed through getItemViewType as if it were a position, so 0 maps to
        // AD_TYPE and 1 maps to CONTENT_TYPE, and both real view types come back unchanged.
        int viewID = getItemViewType(viewType);
        switch (viewID) {
            case AD_TYPE:
                nativeExpressLayoutView = LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.row_add, parent, false);
                holder = new AdViewHolder(nativeExpressLayoutView);
                break;

            case CONTENT_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
                holder = new ViewHolder(v);
                break;

            default:
                // other view holder
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
                holder = new ViewHolder(v);
                break;
        }

        return holder;
    }

    // Static Class for view
    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected TextView artist;
        protected ImageView albumArt;
        protected ImageView img;
        private MusicVisualizer visualizer;
        private CheckBox chk_box;
        private LinearLayout linear_img, linear_main;

        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.song_title);
            artist = (TextView) view.findViewById(R.id.song_artist);
            albumArt = (ImageView) view.findViewById(R.id.albumArt);
            img = (ImageView) view.findViewById(R.id.img);
            visualizer = (MusicVisualizer) view.findViewById(R.id.visualizer);
            chk_box = (CheckBox) view.findViewById(R.id.chk_box);
            linear_img = (LinearLayout) view.findViewById(R.id.linear_img);
            linear_main = (LinearLayout) view.findViewById(R.id.linear_main);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {

        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    // Replace the contents of a view
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A row whose object does not match its position's type fails its cast; the exception is
        // printed and the holder keeps whatever it showed before.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case AD_TYPE:
                try {
                    setAdd(holder, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CONTENT_TYPE:
                try {
                    setContent(holder, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                try {
                    setContent(holder, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

    }

    /**
     * Moves the prebuilt AdView stored at this position into the holder's container, replacing any
     * earlier content.
     */
    private void setAdd(RecyclerView.ViewHolder holder, int position) throws Exception {

        SongsListAdapter.AdViewHolder
                nativeExpressHolder = (SongsListAdapter.AdViewHolder) holder;
        AdView adView = (AdView) mRecyclerViewItems.get(position);
        ViewGroup adCardView = (ViewGroup) nativeExpressHolder.itemView;

        adCardView.removeAllViews();

        if (adCardView.getChildCount() > 0) {
            adCardView.removeAllViews();
        }
        // A view can have only one parent, and addView throws IllegalStateException if it already
        // has one, so the ad is detached from the row that last showed it.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        adCardView.addView(adView);

    }

    private void setContent(RecyclerView.ViewHolder holder, int position) throws Exception {

        Song localItem = (Song) mRecyclerViewItems.get(position);
        SongsListAdapter.ViewHolder
                mHolder = (SongsListAdapter.ViewHolder) holder;

        (mHolder).title.setText(localItem.title);
        (mHolder).artist.setText(localItem.artistName);

        // Art is looked up by album id with a placeholder shown meanwhile; skipping the memory
        // cache makes each bind load the image again.
        Glide.with(mContext)
                .load(MyUtil.getAlbumArtUri(localItem.albumId).toString())
                .placeholder(R.drawable.default_ic_1)
                .skipMemoryCache(true)
                .into((mHolder).albumArt);

        // The checkbox is first cleared here and re-checked further down from new_list, because a
        // recycled holder may still show the tick of a different song.
        if (getChkBoxVisible()) {
            (mHolder).chk_box.setVisibility(View.VISIBLE);
            (mHolder).chk_box.setChecked(false);

            (mHolder).visualizer.setVisibility(View.GONE);
            (mHolder).img.setVisibility(View.GONE);
            (mHolder).linear_img.setVisibility(View.GONE);
        } else {
            (mHolder).chk_box.setVisibility(View.GONE);

            // Only the row whose id equals the current audio id can show the visualizer, and only
            // while playback runs; a paused current song and all other rows show the image
            // instead.
            if (MusicPlayer.getCurrentAudioId() == localItem.id) {
                if (MusicPlayer.isPlaying()) {
                    (mHolder).visualizer.setVisibility(View.VISIBLE);
                    (mHolder).img.setVisibility(View.GONE);
                    (mHolder).linear_img.setVisibility(View.GONE);
                } else {
                    (mHolder).visualizer.setVisibility(View.GONE);
                    (mHolder).img.setVisibility(View.VISIBLE);
                    (mHolder).linear_img.setVisibility(View.VISIBLE);
                }
            } else {
                (mHolder).visualizer.setVisibility(View.GONE);
                (mHolder).img.setVisibility(View.VISIBLE);
                (mHolder).linear_img.setVisibility(View.VISIBLE);
            }

        }

        // Runs in both modes, so a selected id stays ticked even on a hidden checkbox.
        if (new_list.contains(localItem.id)) {
            (mHolder).chk_box.setChecked(true);
        }

        MyUtil.init(mContext);
        // For themes whose name contains "blur", rows alternate between two background colours by
        // position parity; positions count ad rows too, so rows 9 and 11 on either side of the ad
        // at 10 are both odd and get the same colour.
        if (MyUtil.getSelectedTheme().toLowerCase().contains("blur")) {
            if (position % 2 == 0) {
                (mHolder).linear_main.setBackgroundColor(Color.parseColor("#5b5b5b"));
            } else {
                (mHolder).linear_main.setBackgroundColor(Color.parseColor("#3e3e3e"));
            }
        }

    }


    @Override
    public int getItemViewType(int position) {
        // Position 0, 10 and 20 give AD_TYPE; positions 1 to 9 and 11 to 19 give CONTENT_TYPE.
        return (position % ITEMS_PER_AD == 0) ? AD_TYPE : CONTENT_TYPE;
    }

    public void setPlaylistId(long id) throws Exception {
        playlistId = id;
    }

    // get item count
    @Override
    public int getItemCount() {
        // A null row list gives zero rows instead of throwing.
        return mRecyclerViewItems != null ? mRecyclerViewItems.size() : 0;
    }

    /**
     * Builds song ids indexed by row position, so index i in the result is the song shown at row
     * i.
     */
    public long[] getSongIds() throws Exception {
        long[] ret = new long[mRecyclerViewItems.size()];
        for (int i = 0; i < mRecyclerViewItems.size(); i++) {
            // Ad slots stay 0 in the result, which matches the item list in length: for 12 items,
            // ret[0] and ret[10] are 0.
            if (i % ITEMS_PER_AD != 0) {
                Song song = (Song) mRecyclerViewItems.get(i);
                ret[i] = song.id;
            }

        }
        return ret;
    }

    /**
     * Replaces the row list and rebuilds songIDs from it, which throws ClassCastException if any
     * non-ad position holds something other than a Song.
     */
    public void updateDataSet(List<Object> arraylist) throws Exception {
        mRecyclerViewItems = arraylist;
        songIDs = getSongIds();
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        String c = "";
        // A null arraylist shows nothing too, but the letter itself always comes from the row at
        // pos in mRecyclerViewItems.
        if (arraylist == null || arraylist.size() == 0 || !(mRecyclerViewItems.get(pos) instanceof Song)
                || ((Song) mRecyclerViewItems.get(pos)).title.isEmpty()) {
            return c;
        } else {
            // pos is a row, so an ad row or an untitled song shows nothing. Any leading digit is
            // shown as "#".
            Character ch = ((Song) mRecyclerViewItems.get(pos)).title.charAt(0);
            if (Character.isDigit(ch)) {
                return "#";
            } else {
                return Character.toString(ch);
            }
        }
    }

    /**
     * Both entering and leaving selection mode drop the previous selection; entering shows a zero
     * count (new_list is already empty when its size is read), and leaving restores the app name,
     * or the playlist name for the playlist screen.
     */
    public void setChkBoxVisible(boolean b) throws Exception {
        new_list = new ArrayList<>();
        isVisible = b;

        if (b) {
            switch (fragment_name) {
                case "SongsFragment":
                    MainFragment.toolbar.setTitle("0 Selected");
                    break;

                case "PlaylistDetailFragment":
                    PlaylistDetailFragment.toolbar.setTitle(String.valueOf(new_list.size()) + " Selected");
                    break;

                case "FolderDetailFragment":
                    FolderDetailFragment.toolbar.setTitle(String.valueOf(new_list.size()) + " Selected");
                    break;
            }
        } else {
            switch (fragment_name) {
                case "SongsFragment":
                    MainFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
                    break;

                case "PlaylistDetailFragment":
                    PlaylistDetailFragment.toolbar.setTitle(PlaylistDetailFragment.playlist_name);
                    break;

                case "FolderDetailFragment":
                    FolderDetailFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
                    break;
            }
        }
    }

    public boolean getChkBoxVisible() throws Exception {
        return isVisible;
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made by the caller alter the
     * selection.
     */
    public List<Long> selected() throws Exception {
        return new_list;
    }

    /**
     * Starts a new empty selection without changing selection mode; a list obtained earlier from
     * selected() keeps its old ids.
     */
    public List<Long> selectedFalse() throws Exception {
        return new_list = new ArrayList<>();
    }

    /**
     * Shows the selection count as the title, for example "3 Selected" for three ids, and restores
     * the screen's default title once the selection is empty.
     */
    private void setMenuCheckbox() throws Exception {

        switch (fragment_name) {
            case "SongsFragment":
                if (new_list.size() > 0) {
                    MainFragment.toolbar.setTitle(String.valueOf(new_list.size()) + " Selected");
                } else {
                    MainFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
                }
                break;

            case "PlaylistDetailFragment":
                if (new_list.size() > 0) {
                    PlaylistDetailFragment.toolbar.setTitle(String.valueOf(new_list.size()) + " Selected");
                } else {
                    PlaylistDetailFragment.toolbar.setTitle(PlaylistDetailFragment.playlist_name);
                }
                break;

            case "FolderDetailFragment":
                if (new_list.size() > 0) {
                    FolderDetailFragment.toolbar.setTitle(String.valueOf(new_list.size()) + " Selected");
                } else {
                    FolderDetailFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
                }
                break;
        }
    }

    /**
     * A long press always selects the row; a tap toggles it based on the checkbox's displayed
     * state rather than on new_list. The position must hold a Song, otherwise the cast throws to
     * the caller.
     */
    public void setSingleCheck(RecyclerView.ViewHolder holder, int position, boolean isLongPress) throws Exception {

        CheckBox chk_box = holder.itemView.findViewById(R.id.chk_box);
        Song localItem = (Song) mRecyclerViewItems.get(position);

        if (isLongPress) {
            chk_box.setChecked(true);

            if (!new_list.contains(localItem.id)) {
                new_list.add(localItem.id);
            }
        } else {
            if (chk_box.isChecked()) {
                // if checked then remove the id and uncheck the checkbox
                chk_box.setChecked(false);
                if (new_list.contains(localItem.id)) {
                    new_list.remove(localItem.id);
                }
            } else {
                chk_box.setChecked(true);

                if (!new_list.contains(localItem.id)) {
                    new_list.add(localItem.id);
                }
            }
        }

        // The title is refreshed after every change so the count matches new_list.
        setMenuCheckbox();
    }
}
