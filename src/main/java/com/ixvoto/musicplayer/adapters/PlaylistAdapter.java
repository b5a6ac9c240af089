/*
 * Shows the user's playlists as a grid of cards and tracks which ones are checked in a selection
 * mode. While each row is bound, getAlbumArtUri loads that playlist's songs, picks the first
 * song's album art and leaves the song count in a shared field that the next binding step reads.
 * When auto playlists are enabled, rows 0 to 2 are filled from dedicated loaders instead of by
 * playlist id. Checked ids live in new_list, and every change to it is echoed in the static
 * MainFragment toolbar title.
 */
package com.ixvoto.musicplayer.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvoto.musicplayer.MyApp;
import com.ixvoto.musicplayer.R;
import com.ixvoto.musicplayer.fragments.MainFragment;
import com.ixvoto.musicplayer.loders.LastAddedLoader;
import com.ixvoto.musicplayer.loders.PlaylistSongLoader;
import com.ixvoto.musicplayer.loders.SongLoader;
import com.ixvoto.musicplayer.loders.TopTracksLoader;
import com.ixvoto.musicplayer.models.Playlist;
import com.ixvoto.musicplayer.models.Song;
import com.ixvoto.musicplayer.utils.MyUtil;
import com.ixvoto.musicplayer.utils.PreferencesUtility;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ItemHolder> {
    private List<Playlist> arraylist;
    private boolean showAuto;
    private Activity mContext;
    /**
     * Holds the song count of whichever row last went through getAlbumArtUri; onBindViewHolder
     * reads it right after that call, so the two must stay in that order for each row to show its
     * own count.
     */
    private int songCountInt;
    /**
     * Reset to -1 at the start of each lookup and then set to the first song's album id, so it
     * stays -1 for an empty playlist.
     */
    private long firstAlbumID = -1;
    private boolean isVisible = false;
    /**
     * Ids of the checked playlists. Its size drives the toolbar title, and setChkBoxVisible and
     * selectedFalse replace it with a new list rather than clearing it.
     */
    private List<Long> new_list = new ArrayList<>();

    public PlaylistAdapter(Activity context, List<Playlist> arraylist) {
        this.arraylist = arraylist;
        this.mContext = context;
        // Read only once here, so a later change to the preference does not change how positions 0
        // to 2 are filled until a new adapter is built.
        showAuto = PreferencesUtility.getInstance(mContext).showAutoPlaylist();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_album_grid, null);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int position) {
        // An exception during binding is printed, and the row is left as far as it got.
        try {
            Playlist localItem = arraylist.get(position);
            itemHolder.title.setText(localItem.name);
            String albumArtUri = getAlbumArtUri(position, localItem.id);
            Glide.with(mContext)
                    .load(albumArtUri)
                    .placeholder(R.drawable.default_ic_2)
                    .skipMemoryCache(true)
                    .into(itemHolder.albumArt);
            // A count of 12 gives a leading space, then 12, a space and the R.string.songs text.
            itemHolder.artist.setText(" " + String.valueOf(songCountInt) + " " + mContext.getString(R.string.songs));
            setPlaylistThumbnail(itemHolder, localItem);
            // setVisibilityOfItems unchecks the box whenever selection mode is on, so this
            // re-check must come after it to restore rows already in new_list.
            setVisibilityOfItems(itemHolder, localItem);
            if (new_list.contains(localItem.id)) {
                itemHolder.chk_box.setChecked(true);
            }
            MyUtil.init(mContext);
            // Under any theme whose name contains "blur" in any case, rows alternate by parity:
            // positions 0, 2 and 4 get the first color, and 1, 3 and 5 get the second.
            if (MyUtil.getSelectedTheme().toLowerCase().contains("blur")) {
                if (position % 2 == 0) {
                    itemHolder.linear_main.setBackgroundColor(Color.parseColor("#5b5b5b"));
                } else {
                    itemHolder.linear_main.setBackgroundColor(Color.parseColor("#3e3e3e"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView reuses a
        // holder only for the same position.
        return position;
    }

    /**
     * In selection mode the box is shown and reset to unchecked; outside it, the box is set to
     * GONE and takes no space.
     */
    private void setVisibilityOfItems(ItemHolder itemHolder, Playlist localItem) throws Exception {
        if (getChkBoxVisible()) {
            itemHolder.chk_box.setVisibility(View.VISIBLE);
            itemHolder.chk_box.setChecked(false);
        } else {
            itemHolder.chk_box.setVisibility(View.GONE);
        }
    }

    private void setPlaylistThumbnail(ItemHolder itemHolder, Playlist localItem) throws Exception {
        // Built-in icons are chosen by an exact, case-sensitive name match; any other name gets
        // the generic icon.
        if (localItem.name.equals("Recently Added")) {
            itemHolder.img_thumbnail.setImageResource(R.drawable.ic_recently_added);
        } else if (localItem.name.equals("Recently Played")) {
            itemHolder.img_thumbnail.setImageResource(R.drawable.recently_played);
        } else if (localItem.name.equals("Most Played")) {
            itemHolder.img_thumbnail.setImageResource(R.drawable.ic_mst_played);
        } else if (localItem.name.equals("Favourites")) {
            itemHolder.img_thumbnail.setImageResource(R.drawable.ic_fav);
        } else {
            itemHolder.img_thumbnail.setImageResource(R.drawable.like_white);
        }
    }

    /**
     * The title follows the selection count, so three ids give "3 Selected"; at zero it falls back
     * to the app name.
     */
    private void setMenuCheckbox() throws Exception {
        if (new_list.size() > 0)
            MainFragment.toolbar.setTitle(String.valueOf(new_list.size()) + " Selected");
        else MainFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
    }

    /**
     * Also sets songCountInt and firstAlbumID as side effects. When songs exist it returns the art
     * URI of the first song's album, otherwise the literal "nosongs". It returns null only when
     * mContext is null, and then songCountInt keeps the previous row's value.
     */
    private String getAlbumArtUri(int position, long id) throws Exception {
        String albumArtUri = null;
        if (mContext != null) {
            firstAlbumID = -1;
            if (showAuto) {
                // With auto playlists shown, the first three rows are last added, recently played and top tracks
                switch (position) {
                    // For positions 0 to 2 the id argument is not used; the songs come from the
                    // matching loader.
                    case 0:
                        List<Song> lastAddedSongs = new ArrayList<>();
                        // A loader failure is printed and leaves the empty list, so the row shows
                        // zero songs and "nosongs".
                        try {
                            lastAddedSongs = LastAddedLoader.getLastAddedSongs(MyApp.getAppContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        songCountInt = lastAddedSongs.size();
                        if (songCountInt != 0) {
                            firstAlbumID = lastAddedSongs.get(0).albumId;
                            albumArtUri = MyUtil.getAlbumArtUri(firstAlbumID).toString();
                        } else {
                            albumArtUri = "nosongs";
                        }
                        break;
                    case 1:
                        List<Song> recentsongs = new ArrayList<>();
                        try {
                            recentsongs = SongLoader.getSongsForCursor(TopTracksLoader.getRecentCursor(MyApp.getAppContext()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        songCountInt = recentsongs.size();
                        Log.e("fgfgfg", "" + songCountInt);
                        if (songCountInt != 0) {
                            firstAlbumID = recentsongs.get(0).albumId;
                            albumArtUri = MyUtil.getAlbumArtUri(firstAlbumID).toString();
                        } else {
                            albumArtUri = "nosongs";
                        }
                        break;
                    case 2:
                        List<Song> topsongs = new ArrayList<>();
                        try {
                            topsongs = SongLoader.getSongsForCursor(TopTracksLoader.getTopTrackCursor());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        songCountInt = topsongs.size();
                        if (songCountInt != 0) {
                            firstAlbumID = topsongs.get(0).albumId;
                            albumArtUri = MyUtil.getAlbumArtUri(firstAlbumID).toString();
                        } else {
                            albumArtUri = "nosongs";
                        }
                        break;
                    // From position 3 on, and at every position when auto playlists are hidden,
                    // songs are loaded for the playlist with this id.
                    default:
                        List<Song> playlistsongs = new ArrayList<>();
                        try {
                            playlistsongs = PlaylistSongLoader.getSongsInPlaylist(mContext, id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        songCountInt = playlistsongs.size();
                        if (songCountInt != 0) {
                            firstAlbumID = playlistsongs.get(0).albumId;
                            albumArtUri = MyUtil.getAlbumArtUri(firstAlbumID).toString();
                        } else {
                            albumArtUri = "nosongs";
                        }
                        break;
                }
            } else {
                List<Song> playlistsongs = new ArrayList<>();
                try {
                    playlistsongs = PlaylistSongLoader.getSongsInPlaylist(mContext, id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                songCountInt = playlistsongs.size();
                if (songCountInt != 0) {
                    firstAlbumID = playlistsongs.get(0).albumId;
                    albumArtUri = MyUtil.getAlbumArtUri(firstAlbumID).toString();
                } else {
                    albumArtUri = "nosongs";
                }
            }
        }
        return albumArtUri;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return arraylist != null ? arraylist.size() : 0;
    }

    /**
     * The list given to the constructor is emptied and refilled in place, so the caller's list
     * object changes too; notifyDataSetChanged then rebinds every row.
     */
    public void updateDataSet(List<Playlist> arraylist) throws Exception {
        this.arraylist.clear();
        this.arraylist.addAll(arraylist);
        notifyDataSetChanged();
    }

    /**
     * Entering or leaving selection mode always starts a fresh, empty selection. The adapter
     * itself is not notified here, so rows on screen keep their checkbox visibility until they are
     * rebound.
     */
    public void setChkBoxVisible(boolean visible) throws Exception {
        new_list = new ArrayList<>();
        isVisible = visible;
        if (visible) {
            MainFragment.toolbar.setTitle("0 Selected");
        } else MainFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
    }

    public boolean getChkBoxVisible() throws Exception {
        return isVisible;
    }

    /**
     * Returns the live list, not a copy, so later toggles show up in it.
     */
    public List<Long> selected() throws Exception {
        return new_list;
    }

    /**
     * Clears the selection by swapping in a new list, which is also returned; lists handed out
     * earlier keep their old contents, and the toolbar title is not updated.
     */
    public List<Long> selectedFalse() throws Exception {
        return new_list = new ArrayList<>();
    }

    /**
     * Toggles from the checkbox's current view state and keeps new_list in step, adding an id at
     * most once; ticking two rows gives "2 Selected". The position must be a valid index into
     * arraylist.
     */
    public void setSingleCheck(RecyclerView.ViewHolder viewHolder, int position) throws Exception {
        CheckBox chk_box = (CheckBox) viewHolder.itemView.findViewById(R.id.chk_box);
        Playlist localItem = arraylist.get(position);
        if (chk_box.isChecked()) {
            chk_box.setChecked(false);
            // Long.valueOf makes this call remove(Object), so the id is removed by value, not by
            // index.
            if (new_list.contains(localItem.id))
                new_list.remove(Long.valueOf(localItem.id));

        } else {
            chk_box.setChecked(true);
            if (!new_list.contains(localItem.id))
                new_list.add(Long.valueOf(localItem.id));
        }
        setMenuCheckbox();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected TextView artist;
        protected ImageView albumArt;
        protected ImageView img_thumbnail;
        CheckBox chk_box;
        FrameLayout linear_main;

        /**
         * The row views are looked up once here and reused by onBindViewHolder and setSingleCheck.
         */
        public ItemHolder(View view) {
            super(view);
            img_thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
            title = (TextView) view.findViewById(R.id.album_title);
            artist = (TextView) view.findViewById(R.id.album_artist);
            albumArt = (ImageView) view.findViewById(R.id.album_art);
            this.chk_box = (CheckBox) view.findViewById(R.id.chk_box);
            this.linear_main = (FrameLayout) view.findViewById(R.id.linear_main);
        }
    }
}
