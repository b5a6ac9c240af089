/*
 * Lists an artist's songs in a RecyclerView, inflating the song row layout for every position and
 * casting each item of the row list to Song. Binding fills in the title, album name and album art.
 * setVisibilityOfItems then picks what the row's image area shows: the checkbox in selection mode,
 * otherwise a visualizer for the song that is playing or the plain image. setChkBoxVisible turns
 * selection mode on or off and clears the picks. setSingleCheck adds or removes song ids in
 * new_list and writes the count into the static toolbar of ArtistMusicFragment, and binding
 * re-checks rows whose id is in new_list so picks persist across rebinds.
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
import com.ixvoto.musicplayer.fragments.ArtistMusicFragment;
import com.ixvoto.musicplayer.models.Song;
import com.ixvoto.musicplayer.utils.MyUtil;
import com.ixvoto.musicplayer.widgets.MusicVisualizer;

import java.util.ArrayList;
import java.util.List;

public class ArtistSongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Song> arraylist;
    private Activity mContext;
    /**
     * True while selection mode is on; setVisibilityOfItems reads it through getChkBoxVisible to
     * choose between the checkbox and the playback indicators.
     */
    boolean isVisible;
    private View nativeExpressLayoutView;
    /**
     * Ids of the songs picked in selection mode, each held at most once; replaced by a new empty
     * list on every mode change and in selectedFalse.
     */
    private List<Long> new_list = new ArrayList<Long>();

    /**
     * The reference is final, so this adapter cannot be pointed at a different list; setContent
     * and setSingleCheck cast every item to Song.
     */
    private final List<Object> mRecyclerViewItems;
    private static final int AD_TYPE = 0;
    private static final int CONTENT_TYPE = 1;
    private static final int ITEMS_PER_AD = 10;

    public ArtistSongAdapter(Activity context, List<Song> arrayList, long artistId, List<Object> recyclerViewItems) {
        arraylist = arrayList;
        mContext = context;
        mRecyclerViewItems = recyclerViewItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The viewType argument is ignored, so every row uses the song row layout and this
        // ViewHolder.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_artist_song, viewGroup, false);
        return new ArtistSongAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A failure while binding is only printed, and the row keeps whatever it showed before.
        try {
            setContent(holder, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView title;
        protected TextView album;
        private ImageView albumArt;
        private ImageView menu;
        private CheckBox chk_box;
        protected RecyclerView albumsRecyclerView;
        private MusicVisualizer visualizer;
        private ImageView img;
        private LinearLayout linear_main;
        private LinearLayout linear_img;


        public ViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.song_title);
            this.album = (TextView) view.findViewById(R.id.song_album);
            this.albumArt = (ImageView) view.findViewById(R.id.albumArt);
            this.img = (ImageView) view.findViewById(R.id.img);
            this.visualizer = (MusicVisualizer) view.findViewById(R.id.visualizer);
            this.chk_box = (CheckBox) view.findViewById(R.id.chk_box);
            this.linear_main = (LinearLayout) view.findViewById(R.id.linear_main);
            this.linear_img = (LinearLayout) view.findViewById(R.id.linear_img);
        }
    }

    private void setAdd(RecyclerView.ViewHolder holder, int position) throws Exception {
        if (!MyUtil.isFreeAdd) {
            AdViewHolder nativeExpressHolder = (AdViewHolder) holder;
            AdView adUnifiedNativeAd = (AdView) mRecyclerViewItems.get(position);
            ViewGroup adCardView = (ViewGroup) nativeExpressHolder.itemView;

            adCardView.removeAllViews();
            if (adCardView.getChildCount() > 0) {
                adCardView.removeAllViews();
            }

            if (adUnifiedNativeAd.getParent() != null) {
                ((ViewGroup) adUnifiedNativeAd.getParent()).removeView(adUnifiedNativeAd);
            }
            adCardView.addView(adUnifiedNativeAd);
        }
    }

    private void setContent(RecyclerView.ViewHolder holder, int position) throws Exception {

        try {
            final Song localItem = (Song) mRecyclerViewItems.get(position);

            ((ArtistSongAdapter.ViewHolder) holder).title.setText(localItem.title);
            ((ArtistSongAdapter.ViewHolder) holder).album.setText(localItem.albumName);

            // Each song's art is loaded from its own album id; the placeholder shows until the
            // load ends, and skipMemoryCache keeps Glide from serving the art from its memory
            // cache.
            Glide.with(mContext)
                    .load(MyUtil.getAlbumArtUri(localItem.albumId).toString())
                    .placeholder(R.drawable.default_ic_1)
                    .skipMemoryCache(true)
                    .into(((ArtistSongAdapter.ViewHolder) holder).albumArt);

            // Must run before the re-check below, because in selection mode it unchecks the box.
            setVisibilityOfItems(((ArtistSongAdapter.ViewHolder) holder), localItem);

            if (new_list.contains(localItem.id)) {
                ((ViewHolder) holder).chk_box.setChecked(true);
            }

            // MyUtil is initialised on every bind, before getSelectedTheme is read.
            MyUtil.init(mContext);

            // Themes whose name contains "blur" stripe rows by position parity, with even and odd
            // positions taking the two greys.
            if (MyUtil.getSelectedTheme().toLowerCase().contains("blur")) {
                if (position % 2 == 0) {
                    ((ViewHolder) holder).linear_main.setBackgroundColor(Color.parseColor("#5b5b5b"));
                } else {
                    ((ViewHolder) holder).linear_main.setBackgroundColor(Color.parseColor("#3e3e3e"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports its own view type, so RecyclerView only reuses a holder for a row
        // at the same position.
        return position;
    }

    private void setVisibilityOfItems(ArtistSongAdapter.ViewHolder itemHolder, Song localItem) throws Exception {

        // In selection mode the visualizer and image area are hidden, so only the checkbox shows.
        if (getChkBoxVisible()) {
            itemHolder.chk_box.setVisibility(View.VISIBLE);
            itemHolder.chk_box.setChecked(false);
            itemHolder.visualizer.setVisibility(View.GONE);
            itemHolder.img.setVisibility(View.GONE);
            itemHolder.linear_img.setVisibility(View.GONE);
        } else {
            itemHolder.chk_box.setVisibility(View.GONE);
            // For example, if this song's id equals the current audio id and playback is paused,
            // the image shows instead of the visualizer; every other song always shows the image.
            if (MusicPlayer.getCurrentAudioId() == localItem.id) {
                if (MusicPlayer.isPlaying()) {
                    itemHolder.visualizer.setVisibility(View.VISIBLE);
                    itemHolder.img.setVisibility(View.GONE);
                    itemHolder.linear_img.setVisibility(View.GONE);
                } else {
                    itemHolder.visualizer.setVisibility(View.GONE);
                    itemHolder.img.setVisibility(View.VISIBLE);
                    itemHolder.linear_img.setVisibility(View.VISIBLE);
                }
            } else {
                itemHolder.visualizer.setVisibility(View.GONE);
                itemHolder.img.setVisibility(View.VISIBLE);
                itemHolder.linear_img.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception.
        return (mRecyclerViewItems != null ? mRecyclerViewItems.size() : 0);
    }

    /**
     * Entering or leaving selection mode always drops earlier picks, and the static toolbar of
     * ArtistMusicFragment shows "0 Selected" or the app name.
     */
    public void setChkBoxVisible(boolean isChkBoxVisible) throws Exception {
        new_list = new ArrayList<>();
        isVisible = isChkBoxVisible;
        if (isChkBoxVisible) {
            ArtistMusicFragment.toolbar.setTitle("0 Selected");
        } else {
            ArtistMusicFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
        }
    }

    public boolean getChkBoxVisible() throws Exception {
        return isVisible;
    }

    public List<Long> selected() throws Exception {
        // Returns the live list rather than a copy, so later picks change what the caller holds
        // until the list is replaced.
        return new_list;
    }

    public List<Long> selectedFalse() throws Exception {
        // Replaces the selection with a new empty list and returns it; a list obtained earlier
        // from selected() keeps its old ids.
        return new_list = new ArrayList<>();
    }

    private void setMenuCheckbox() throws Exception {
        // For example, two picked ids show "2 Selected", and zero restores the app name.
        if (new_list.size() > 0) {
            ArtistMusicFragment.toolbar.setTitle(String.valueOf(new_list.size()) + " Selected");
        } else {
            ArtistMusicFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
        }
    }

    /**
     * When isLongPress is true, the row is always checked. When false, its state toggles. Each
     * id is stored at most once.
     */
    public void setSingleCheck(RecyclerView.ViewHolder viewHolder, int position, boolean isLongPress) throws Exception {
        // The checkbox is found through itemView, so any holder whose row has R.id.chk_box works;
        // the item at position must be a Song, or the cast exception reaches the caller.
        CheckBox chk_box = (CheckBox) viewHolder.itemView.findViewById(R.id.chk_box);
        Song localItem = (Song) mRecyclerViewItems.get(position);
        if (isLongPress) {
            chk_box.setChecked(true);
            if (!new_list.contains(localItem.id)) {
                new_list.add(Long.valueOf(localItem.id));
            }
        } else {
            if (chk_box.isChecked()) {
                chk_box.setChecked(false);
                if (new_list.contains(localItem.id)) {
                    // Wrapping the id in Long selects remove(Object), so the id is removed by
                    // value and never read as an index.
                    new_list.remove(Long.valueOf(localItem.id));
                }
            } else {
                chk_box.setChecked(true);
                if (!new_list.contains(localItem.id)) {
                    new_list.add(Long.valueOf(localItem.id));
                }
            }
        }
        // The toolbar count is refreshed after every change to the selection.
        setMenuCheckbox();
    }

}
