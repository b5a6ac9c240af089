/*
 * Feeds a RecyclerView of one album's songs, binding every position from its list as a Song row.
 * Each row shows the song's title, formatted duration and album art. Which icons a row shows
 * depends on selection mode and on whether the song is the one MusicPlayer reports as current and
 * playing. Selection works like the album list: setChkBoxVisible resets the id list,
 * setSingleCheck adds or removes song ids, and the count is written to AlbumDetailFragment's
 * static toolbar.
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
import com.ixvoto.musicplayer.fragments.AlbumDetailFragment;
import com.ixvoto.musicplayer.models.Song;
import com.ixvoto.musicplayer.utils.MyUtil;
import com.ixvoto.musicplayer.widgets.MusicVisualizer;

import java.util.ArrayList;
import java.util.List;

public class AlbumSongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int AD_TYPE = 0;
    private static final int CONTENT_TYPE = 1;
    private static final int ITEMS_PER_AD = 10;
    private Activity mContext;
    /**
     * Read by position, and each element is cast to Song when bound.
     */
    private final List<Object> mRecyclerViewItems;
    private List<Song> arraylist;
    private View nativeExpressLayoutView;
    /**
     * Ids of the selected songs, kept free of duplicates by the contains checks in setSingleCheck.
     */
    private List<Long> new_list = new ArrayList<>();
    private boolean isVisible;

    public AlbumSongsAdapter(Activity context, List<Song> arraylist, long id, List<Object> recyclerViewItems) {

        this.arraylist = arraylist;
        this.mContext = context;
        this.mRecyclerViewItems = recyclerViewItems;

        MyUtil.init(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is ignored, so every holder is a song row built from item_album_song.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_album_song, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Binding exceptions are printed and swallowed so that one bad row does not stop the list.
        try {
            setContent(viewHolder, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the container, detaches the AdView from any earlier parent so addView does not throw,
     * then adds the view; skipped when isFreeAdd is set.
     */
    private void setAdd(RecyclerView.ViewHolder holder, int i) throws Exception {
        if (!MyUtil.isFreeAdd) {
            AdViewHolder adHolder = (AdViewHolder) holder;
            AdView adView = (AdView) mRecyclerViewItems.get(i);
            ViewGroup adCardView = (ViewGroup) adHolder.itemView;
            adCardView.removeAllViews();
            if (adCardView.getChildCount() > 0) {
                adCardView.removeAllViews();
            }
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adCardView.addView(adView);
        }
    }

    private void setContent(RecyclerView.ViewHolder holder, final int position) throws Exception {
        // This inner try lets the theme striping below still run when filling in the content
        // fails.
        try {
            // Duration is divided by 1000 before formatting, so 215000 becomes 215.
            final Song localItem = (Song) mRecyclerViewItems.get(position);
            ((ViewHolder) holder).title.setText(localItem.title);
            ((ViewHolder) holder).duration.setText(MyUtil.makeShortTimeString(mContext, localItem.duration / 1000));
            Glide.with(mContext).load(MyUtil.getAlbumArtUri(localItem.albumId).toString())
                    .placeholder(R.drawable.default_ic_1)
                    .skipMemoryCache(true)
                    .into(((ViewHolder) holder).albumArt);
            // Visibility is set before the saved selection re-checks the box, because
            // setVisibilityOfItems unchecks it in selection mode.
            setVisibilityOfItems((ViewHolder) holder, localItem);
            if (new_list.contains(localItem.id)) {
                ((ViewHolder) holder).chk_box.setChecked(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Under a "blur" theme, even positions get #5b5b5b and odd ones #3e3e3e.
        if (MyUtil.getSelectedTheme().toLowerCase().contains("blur")) {
            if (position % 2 == 0) {
                ((ViewHolder) holder).linear_main.setBackgroundColor(Color.parseColor("#5b5b5b"));
            } else {
                ((ViewHolder) holder).linear_main.setBackgroundColor(Color.parseColor("#3e3e3e"));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type. RecyclerView pools holders by type, so a holder is
        // reused only at the position it was created for.
        return position;
    }

    /**
     * In selection mode only the checkbox shows. Otherwise the current song shows the visualizer
     * while playing and the static image while paused, and every other song shows the static
     * image.
     */
    private void setVisibilityOfItems(ViewHolder holder, Song localItem) throws Exception {
        if (getChkBoxVisible()) {
            holder.chk_box.setVisibility(View.VISIBLE);
            holder.chk_box.setChecked(false);
            holder.visualizer.setVisibility(View.GONE);
            holder.img.setVisibility(View.GONE);
            holder.linear_img.setVisibility(View.GONE);
        } else {
            holder.chk_box.setVisibility(View.GONE);
            // If the current audio id is 42 and playback is paused, the row for song 42 shows img
            // and linear_img with the visualizer hidden.
            if (MusicPlayer.getCurrentAudioId() == localItem.id) {
                if (MusicPlayer.isPlaying()) {
                    holder.visualizer.setVisibility(View.VISIBLE);
                    holder.img.setVisibility(View.GONE);
                    holder.linear_img.setVisibility(View.GONE);
                } else {
                    holder.visualizer.setVisibility(View.GONE);
                    holder.img.setVisibility(View.VISIBLE);
                    holder.linear_img.setVisibility(View.VISIBLE);
                }
            } else {
                holder.visualizer.setVisibility(View.GONE);
                holder.img.setVisibility(View.VISIBLE);
                holder.linear_img.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems != null ? mRecyclerViewItems.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView trackNumber;
        protected TextView title;
        protected TextView duration;
        protected ImageView albumArt;
        protected ImageView menu;
        private MusicVisualizer visualizer;
        protected ImageView img;
        CheckBox chk_box;
        LinearLayout linear_main;
        LinearLayout linear_img;

        public ViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.song_title);
            this.duration = (TextView) view.findViewById(R.id.song_duration);
            this.albumArt = (ImageView) view.findViewById(R.id.albumArt);
            img = (ImageView) view.findViewById(R.id.img);
            visualizer = (MusicVisualizer) view.findViewById(R.id.visualizer);
            this.chk_box = (CheckBox) view.findViewById(R.id.chk_box);
            this.linear_main = (LinearLayout) view.findViewById(R.id.linear_main);
            this.linear_img = (LinearLayout) view.findViewById(R.id.linear_img);
        }
    }


    /**
     * Toggling selection mode always discards earlier selections. Entering shows "0 Selected" in
     * AlbumDetailFragment's toolbar; leaving restores the app name.
     */
    public void setChkBoxVisible(boolean b) throws Exception {
        new_list = new ArrayList<Long>();
        this.isVisible = b;
        if (b) {
            AlbumDetailFragment.toolbar.setTitle("0 Selected");
        } else {
            AlbumDetailFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
        }

    }

    public boolean getChkBoxVisible() throws Exception {
        return this.isVisible;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Long> selected() throws Exception {
        return new_list;
    }

    /**
     * Installs a fresh empty list and returns it.
     */
    public List<Long> selectedFalse() throws Exception {
        return new_list = new ArrayList<Long>();
    }

    /**
     * Two selected ids give "2 Selected"; none restores the app name.
     */
    private void setMenuCheckbox() throws Exception {
        if (new_list.size() > 0) {
            AlbumDetailFragment.toolbar.setTitle(String.valueOf(new_list.size()) + " Selected");
        } else {
            AlbumDetailFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
        }
    }

    /**
     * b true forces a check; otherwise the checkbox state flips, the id list follows it, and the
     * toolbar count is refreshed.
     */
    public void setSingleCheck(RecyclerView.ViewHolder holder, int position, boolean b) throws Exception {

        CheckBox v = (CheckBox) holder.itemView.findViewById(R.id.chk_box);

        Song localItem = (Song) mRecyclerViewItems.get(position);
        if (b) {

            v.setChecked(true);
            if (!new_list.contains(localItem.id)) {
                new_list.add(localItem.id);
            }
        } else if (v.isChecked()) {
            v.setChecked(false);
            if (new_list.contains(localItem.id)) {
                new_list.remove(localItem.id);
            }
        } else {
            v.setChecked(true);
            if (!new_list.contains(localItem.id)) {
                new_list.add(localItem.id);
            }
        }
        setMenuCheckbox();
    }

    /**
     * Only wraps the given view; it looks up no child views.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }
}
