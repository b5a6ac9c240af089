/*
 * Feeds a RecyclerView of albums mixed with ad rows, all taken from one list that holds both Album
 * and AdView objects. Positions divisible by ITEMS_PER_AD are bound as ads and the rest as album
 * rows. Album rows load their art through Glide, get striped backgrounds under a "blur" theme, and
 * take their checkbox state from the selection list. setChkBoxVisible switches selection mode,
 * setSingleCheck adds or removes album ids, and the selected count is written to MainFragment's
 * static toolbar. getTextToShowInBubble gives the first letter of a title for a scroll bubble.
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
import com.ixvoto.musicplayer.models.Album;
import com.ixvoto.musicplayer.utils.MyUtil;
import com.ixvoto.musicplayer.widgets.BubbleTextGetter;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BubbleTextGetter {

    private static final int AD_TYPE = 0;
    private static final int CONTENT_TYPE = 1;
    private static final int ITEMS_PER_AD = 10;
    private Activity mContext;
    private List<Album> arraylist;
    View nativeExpressLayoutView;
    /**
     * Indexed by adapter position: ad positions must hold AdView objects and the others Album
     * objects, because the binders cast each element by its position.
     */
    private List<Object> mRecyclerViewItems;
    /**
     * Ids of the selected albums. setSingleCheck checks contains before it adds, so there are no
     * duplicates. The list is replaced with a fresh one whenever selection mode toggles or
     * selectedFalse runs.
     */
    private List<Long> new_list = new ArrayList<>();
    /**
     * Selection-mode flag, read on every bind through getChkBoxVisible.
     */
    boolean isVisible;
    boolean isChecked = false;

    public AlbumAdapter(Activity context, List<Album> arraylist, List<Object> recyclerViewItems) {
        this.arraylist = arraylist;
        this.mContext = context;
        this.mRecyclerViewItems = recyclerViewItems;
        MyUtil.init(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;
        // viewType comes from getItemViewType; any type other than AD_TYPE falls back to an album
        // row.
        switch (viewType) {
            case AD_TYPE:
                // The ad container is also kept in nativeExpressLayoutView, which is overwritten
                // each time an ad holder is created.
                nativeExpressLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_add, viewGroup, false);
                holder = new AdViewHolder(nativeExpressLayoutView);
                break;
            case CONTENT_TYPE:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_album_list, viewGroup, false);
                holder = new ViewHolder(v);
                break;
            default:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_album_list, viewGroup, false);
                holder = new ViewHolder(v);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Each binder's exceptions are printed and swallowed, so a row that fails to bind keeps
        // whatever the holder last showed and the list does not crash.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case AD_TYPE:
                try {
                    setAdd(viewHolder, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CONTENT_TYPE:
                try {
                    setContent(viewHolder, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                try {
                    setContent(viewHolder, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void setAdd(RecyclerView.ViewHolder holder, int i) throws Exception {
        // When isFreeAdd is set the container is left empty; AdViewHolder also hides its adView in
        // that case.
        if (!MyUtil.isFreeAdd) {
            AdViewHolder adHolder = (AdViewHolder) holder;
            AdView adView = (AdView) mRecyclerViewItems.get(i);
            ViewGroup adCardView = (ViewGroup) adHolder.itemView;
            // The container is cleared first because a recycled holder may still hold the AdView
            // that was shown at another position.
            adCardView.removeAllViews();
            if (adCardView.getChildCount() > 0) {
                adCardView.removeAllViews();
            }
            // A view can have only one parent, and addView throws IllegalStateException for a
            // child that already has one. The AdView is therefore detached from the holder it last
            // sat in before it is added here.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adCardView.addView(adView);
        }
    }


    private void setContent(RecyclerView.ViewHolder holder, final int i) throws Exception {

        // The cast assumes the position holds an Album; an AdView here throws ClassCastException,
        // which onBindViewHolder catches.
        final Album localItem = (Album) mRecyclerViewItems.get(i);
        ((ViewHolder) holder).title.setText(localItem.title);
        ((ViewHolder) holder).artist.setText(localItem.artistName);
        // skipMemoryCache(true) makes Glide bypass its memory cache for this load, and the
        // placeholder shows until the art arrives.
        Glide.with(mContext).load(MyUtil.getAlbumArtUri(localItem.id).toString())
                .placeholder(R.drawable.default_ic_1)
                .skipMemoryCache(true)
                .into(((ViewHolder) holder).albumArt);
        // setCheckboxVisibility unchecks the box first, then the selected ids tick it again. This
        // order keeps a recycled holder from showing a check left over from a different album.
        setCheckboxVisibility((ViewHolder) holder, localItem);
        if (new_list.contains(localItem.id)) {
            ((ViewHolder) holder).chk_box.setChecked(true);
        }

        // Only themes whose name contains "blur" get striped rows: even positions take #5b5b5b and
        // odd ones #3e3e3e, so position 3 gets #3e3e3e.
        if (MyUtil.getSelectedTheme().toLowerCase().contains("blur")) {
            if (i % 2 == 0) {
                ((ViewHolder) holder).linear_main.setBackgroundColor(Color.parseColor("#5b5b5b"));
            } else {
                ((ViewHolder) holder).linear_main.setBackgroundColor(Color.parseColor("#3e3e3e"));
            }
        }

    }


    @Override
    public int getItemViewType(int position) {
        // Every ITEMS_PER_AD-th position holds an ad
        return position % ITEMS_PER_AD == 0 ? AD_TYPE : CONTENT_TYPE;
    }

    private void setCheckboxVisibility(ViewHolder holder, Album localItem) throws Exception {
        if (getChkBoxVisible()) {
            holder.chk_box.setVisibility(View.VISIBLE);
            holder.chk_box.setChecked(false);
        } else {
            holder.chk_box.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows rather than an exception.
        return mRecyclerViewItems != null ? mRecyclerViewItems.size() : 0;
    }

    /**
     * Swaps the backing list; later counts and binds read the new one.
     */
    public void updateDataSet(List<Object> list) {
        this.mRecyclerViewItems = list;
    }

    @Override
    public String getTextToShowInBubble(final int pos) {
        String text = "";
        // Returns "" when arraylist is null or empty or pos is an ad row. Otherwise it returns the
        // first character of the album title at pos.
        if (arraylist != null && arraylist.size() != 0 && mRecyclerViewItems.get(pos) instanceof Album) {
            final Album item = (Album) mRecyclerViewItems.get(pos);
            text = Character.toString(item.title.charAt(0));
        }
        return text;
    }


    /**
     * Looks up the album row's views once per inflated layout, so binding does not call
     * findViewById again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected TextView artist;
        protected ImageView albumArt;
        CheckBox chk_box;
        LinearLayout linear_main;

        public ViewHolder(View view) {
            super(view);

            this.title = (TextView) view.findViewById(R.id.album_title);
            this.artist = (TextView) view.findViewById(R.id.album_artist);
            this.albumArt = (ImageView) view.findViewById(R.id.album_art);
            this.chk_box = (CheckBox) view.findViewById(R.id.chk_box);
            this.linear_main = (LinearLayout) view.findViewById(R.id.linear_main);

        }
    }


    /**
     * Entering or leaving selection mode always discards earlier selections. Entering shows "0
     * Selected" in the toolbar; leaving restores the app name.
     */
    public void setChkBoxVisible(boolean b) throws Exception {
        new_list = new ArrayList<Long>();
        this.isVisible = b;
        if (b) {
            MainFragment.toolbar.setTitle("0 Selected");
        } else {
            MainFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
        }

    }

    public boolean getChkBoxVisible() throws Exception {
        return this.isVisible;
    }

    /**
     * Returns the live list, so a caller that keeps it sees later changes until a reset replaces
     * the field.
     */
    public List<Long> selected() throws Exception {
        return new_list;
    }

    /**
     * Replaces the selection with a new empty list and returns it; a reference obtained earlier
     * from selected() keeps its old contents.
     */
    public List<Long> selectedFalse() throws Exception {
        return new_list = new ArrayList<Long>();
    }

    /**
     * Writes the count into the toolbar, so three ids give "3 Selected". An empty list restores
     * the app name.
     */
    private void setMenuCheckbox() throws Exception {
        if (new_list.size() > 0) {
            MainFragment.toolbar.setTitle(String.valueOf(new_list.size()) + " Selected");
        } else {
            MainFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
        }
    }

    /**
     * When b is true the row is forced to checked; otherwise the current checkbox state is toggled
     * and the id is added or removed to match. The toolbar count is updated afterward either way.
     */
    public void setSingleCheck(RecyclerView.ViewHolder holder, int position, boolean b) throws Exception {

        // The checkbox is looked up from the holder's itemView rather than the ViewHolder field,
        // so any holder type with a chk_box view works.
        CheckBox v = (CheckBox) holder.itemView.findViewById(R.id.chk_box);

        Album localItem = (Album) mRecyclerViewItems.get(position);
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

    public class AdViewHolder extends RecyclerView.ViewHolder {

        LinearLayout linear_main;
        AdView adView;

        /**
         * When isFreeAdd is set the adView inside the row_add layout is hidden, so ad rows show no
         * ad.
         */
        public AdViewHolder(View itemView) {
            super(itemView);
            adView = (AdView) itemView.findViewById(R.id.adView);

            if (MyUtil.isFreeAdd){
                adView.setVisibility(View.GONE);
            }
            linear_main = (LinearLayout) itemView.findViewById(R.id.linear_main);
        }
    }
}
