/*
 * Shows artists in a RecyclerView whose backing list mixes AdView objects and Artist objects, with
 * every tenth row (positions 0, 10, 20 and so on) treated as an ad. onBindViewHolder sends ad rows
 * to setAdd, which moves the stored AdView into the row, and sends other rows to setContent, which
 * fills in the name, the album and song counts, the artwork and the theme striping. Selection mode
 * is switched by setChkBoxVisible and shows a checkbox on each row. In that mode setSingleCheck
 * adds or removes artist ids in new_list and writes the count into the static toolbar of
 * MainFragment. Binding re-checks any row whose id is in new_list, so picks survive view
 * recycling.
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
import com.ixvoto.musicplayer.R;
import com.ixvoto.musicplayer.fragments.MainFragment;
import com.ixvoto.musicplayer.loders.ArtistSongLoader;
import com.ixvoto.musicplayer.models.Artist;
import com.ixvoto.musicplayer.models.Song;
import com.ixvoto.musicplayer.utils.MyUtil;
import com.ixvoto.musicplayer.widgets.BubbleTextGetter;

import java.util.ArrayList;
import java.util.List;

public class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BubbleTextGetter {
    /**
     * Only getTextToShowInBubble reads this list; when it is null or empty, every bubble text is
     * empty.
     */
    private List<Artist> arraylist;
    private Activity mContext;
    /**
     * True while selection mode is on; setChkBoxVisible sets it and setVisibilityOfItems reads it
     * through getChkBoxVisible.
     */
    boolean isVisible;
    /**
     * Holds the most recently inflated ad row view; each new ad holder overwrites it.
     */
    View nativeExpressLayoutView;
    /**
     * Ids of the artists picked in selection mode, each held at most once; setChkBoxVisible and
     * selectedFalse replace it with a new empty list.
     */
    List<Long> new_list = new ArrayList<Long>();

    /**
     * Mixed row list: positions that getItemViewType marks as ads must hold AdView objects and the
     * rest must hold Artist objects, or the casts in setAdd and setContent fail.
     */
    private List<Object> mRecyclerViewItems;
    private static final int AD_TYPE = 0;
    private static final int CONTENT_TYPE = 1;
    /**
     * With 10, positions 0, 10, 20 and so on are ad rows and every other position is an artist.
     */
    private static final int ITEMS_PER_AD = 10;

    public ArtistAdapter(Activity context, List<Artist> arrayList, List<Object> recyclerViewItems) {
        arraylist = arrayList;
        mContext = context;
        mRecyclerViewItems = recyclerViewItems;
        // MyUtil is initialised with the activity here, before any bind calls MyUtil.makeLabel or
        // MyUtil.getSelectedTheme.
        MyUtil.init(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        RecyclerView.ViewHolder recyclerViewHolder;
        // RecyclerView passes the view type in this parameter, not a position; because it is 0 or
        // 1, getItemViewType maps 0 back to AD_TYPE and 1 back to CONTENT_TYPE, so the switch
        // still receives the matching type.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case AD_TYPE:
                nativeExpressLayoutView = LayoutInflater.from(
                        viewGroup.getContext()).inflate(R.layout.row_add, viewGroup, false);
                recyclerViewHolder = new AdViewHolder(nativeExpressLayoutView);
                break;

            case CONTENT_TYPE:
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_artist, viewGroup, false);
                recyclerViewHolder = new ViewHolder(v);
                break;

            default:
                View row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_artist, viewGroup, false);
                recyclerViewHolder = new ViewHolder(row);
                break;
        }
        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case AD_TYPE:
                // Each bind is wrapped so that a failed cast or a missing view only prints a stack
                // trace and leaves the row as it was, instead of ending the whole list.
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

    public class AdViewHolder extends RecyclerView.ViewHolder {
        AdView adView;
        LinearLayout linear_main;

        public AdViewHolder(View itemView) {
            super(itemView);
            adView = (AdView) itemView.findViewById(R.id.adView);
            // With ads off, the ad view is hidden in the inflated layout, and setAdd then leaves
            // this row untouched.
            if (MyUtil.isFreeAdd) {
                adView.setVisibility(View.GONE);
            }
            linear_main = (LinearLayout) itemView.findViewById(R.id.linear_main);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView name;
        protected TextView albums;
        protected ImageView artistImage;
        CheckBox chk_box;
        LinearLayout linear_main;

        public ViewHolder(View view) {
            super(view);
            this.name = (TextView) view.findViewById(R.id.artist_name);
            this.albums = (TextView) view.findViewById(R.id.album_song_count);
            this.artistImage = (ImageView) view.findViewById(R.id.artistImage);
            this.chk_box = (CheckBox) view.findViewById(R.id.chk_box);
            this.linear_main = (LinearLayout) view.findViewById(R.id.linear_main);
        }
    }

    private void setAdd(RecyclerView.ViewHolder holder, int position) throws Exception {
        if (!MyUtil.isFreeAdd) {
            AdViewHolder nativeExpressHolder = (AdViewHolder) holder;
            AdView adUnifiedNativeAd = (AdView) mRecyclerViewItems.get(position);
            ViewGroup adCardView = (ViewGroup) nativeExpressHolder.itemView;

            // A recycled ad row may still hold a previously bound ad, so the card is emptied
            // before this position's AdView is added.
            adCardView.removeAllViews();
            if (adCardView.getChildCount() > 0){
                adCardView.removeAllViews();
            }

            // A View can have only one parent, and this AdView may still sit in another recycled
            // row, so it is detached first; without this, addView throws IllegalStateException.
            if (adUnifiedNativeAd.getParent() != null) {
                ((ViewGroup) adUnifiedNativeAd.getParent()).removeView(adUnifiedNativeAd);
            }
            adCardView.addView(adUnifiedNativeAd);
        }
    }

    private void setContent(RecyclerView.ViewHolder holder, int position) {

        try {
            final Artist localItem = (Artist) mRecyclerViewItems.get(position);
            ((ArtistAdapter.ViewHolder) holder).name.setText(localItem.name);
            // makeLabel picks the plural form from the count, and makeCombinedString joins the
            // album and song labels into the single subtitle line.
            String albumNmber = MyUtil.makeLabel(mContext, R.plurals.Nalbums, localItem.albumCount);
            String songCount = MyUtil.makeLabel(mContext, R.plurals.Nsongs, localItem.songCount);
            ((ArtistAdapter.ViewHolder) holder).albums.setText(MyUtil.makeCombinedString(mContext, albumNmber, songCount));

            // The artwork comes from the album of the artist's first song. An artist with no songs
            // gets the placeholder.
            List<Song> artistSongs = ArtistSongLoader.getSongsForArtist(mContext, localItem.id);

            // Loading null makes Glide show the placeholder; skipMemoryCache makes each bind load
            // the art without using Glide's memory cache.
            Glide.with(mContext)
                    .load(artistSongs.isEmpty() ? null : MyUtil.getAlbumArtUri(artistSongs.get(0).albumId).toString())
                    .placeholder(R.drawable.default_ic_1)
                    .skipMemoryCache(true)
                    .into(((ArtistAdapter.ViewHolder) holder).artistImage);

            // In selection mode this resets the checkbox to unchecked, so the check below must run
            // after it to restore a pick on a recycled row.
            setVisibilityOfItems(((ArtistAdapter.ViewHolder) holder), localItem);
            if (new_list.contains(localItem.id)) {
                ((ViewHolder) holder).chk_box.setChecked(true);
            }

            // Themes whose name contains "blur" stripe rows by position parity: even positions get
            // the first grey and odd positions the second.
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
        // For example, position 20 gives 20 % 10 == 0, an ad row, while position 21 gives 1, an
        // artist row.
        if (position % ITEMS_PER_AD == 0) {
            return AD_TYPE;
        } else {
            return CONTENT_TYPE;
        }
    }

    private void setVisibilityOfItems(ArtistAdapter.ViewHolder itemHolder, Artist localItem) throws Exception {

        if (getChkBoxVisible()) {
            itemHolder.chk_box.setVisibility(View.VISIBLE);
            itemHolder.chk_box.setChecked(false);
        } else {
            itemHolder.chk_box.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception.
        return (mRecyclerViewItems != null ? mRecyclerViewItems.size() : 0);
    }

    /**
     * Swaps in a new row list and rebinds every row; new_list is kept, so rows whose ids were
     * picked stay checked.
     */
    public void updateDataSet(List<Object> arrayList) throws Exception {
        this.mRecyclerViewItems = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // pos is a row of the mixed list, so an ad row shows nothing.
        if (arraylist == null || arraylist.size() == 0 || !(mRecyclerViewItems.get(pos) instanceof Artist))
            return "";
        // Returns the first character of the artist name, so a name such as Zed shows Z.
        return Character.toString(((Artist) mRecyclerViewItems.get(pos)).name.charAt(0));
    }

    /**
     * Entering or leaving selection mode always drops earlier picks, and the static toolbar of
     * MainFragment shows "0 Selected" or the app name.
     */
    public void setChkBoxVisible(boolean isChkBoxVisible) throws Exception {
        new_list = new ArrayList<>();
        isVisible = isChkBoxVisible;
        if (isChkBoxVisible) {
            MainFragment.toolbar.setTitle("0 Selected");
        } else {
            MainFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
        }
    }

    public boolean getChkBoxVisible() throws Exception {
        return isVisible;
    }

    /**
     * Returns the live list rather than a copy, so later picks change what the caller holds until
     * the list is replaced.
     */
    public List<Long> selected() throws Exception {
        return new_list;
    }

    /**
     * Replaces the selection with a new empty list and returns it; a list obtained earlier from
     * selected() keeps its old ids.
     */
    public List<Long> selectedFalse() throws Exception {
        return new_list = new ArrayList<>();
    }

    private void setMenuCheckbox() throws Exception {
        // For example, three picked ids show "3 Selected", and zero restores the app name.
        if (new_list.size() > 0) {
            MainFragment.toolbar.setTitle(String.valueOf(new_list.size()) + " Selected");
        } else {
            MainFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
        }
    }

    /**
     * When isLongPress is true, the row is always checked. When false, its state toggles. The
     * contains checks keep each id in new_list at most once.
     */
    public void setSingleCheck(RecyclerView.ViewHolder viewHolder, int position, boolean isLongPress) throws Exception {
        // The checkbox is found through itemView, so this works on any holder whose row has
        // R.id.chk_box; the item at position must be an Artist, or the cast exception reaches the
        // caller.
        CheckBox chk_box = (CheckBox) viewHolder.itemView.findViewById(R.id.chk_box);
        Artist localItem = (Artist) mRecyclerViewItems.get(position);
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
