/*
 * Lists songs, each with a checkbox, so the user can pick several at once; a tap anywhere on a row
 * toggles it. Checked song ids collect in selected, which setChecked can fill with every song or
 * empty. After each change, setMenuCheckbox writes the count into SelectSongFragment's static
 * toolbar title and syncs its select-all checkbox. The adapter also supplies the first-letter
 * bubble text for fast scrolling.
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
import com.ixvoto.musicplayer.R;
import com.ixvoto.musicplayer.fragments.SelectSongFragment;
import com.ixvoto.musicplayer.models.Song;
import com.ixvoto.musicplayer.utils.MyUtil;
import com.ixvoto.musicplayer.widgets.BubbleTextGetter;

import java.util.ArrayList;
import java.util.List;

public class SelectSongAdapter extends RecyclerView.Adapter<SelectSongAdapter.ItemHolder> implements BubbleTextGetter {

    private List<Song> arraylist;
    private Activity mContext;
    private boolean chk;
    /**
     * Ids of the checked songs, shared by row taps and setChecked. Its size, and whether it equals
     * the list size, drive the fragment's title and select-all box.
     */
    private ArrayList<Long> selected = new ArrayList<>();

    public SelectSongAdapter(Activity context, List<Song> arraylist, boolean isPlaylistSong, boolean animate) {
        this.arraylist = arraylist;
        this.mContext = context;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_song, null);
        return new ItemHolder(itemView);
    }


    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int position) {
        try {
            Song localItem = arraylist.get(position);
            itemHolder.title.setText(localItem.title);

            itemHolder.artist.setText(localItem.artistName);
            Glide.with(mContext)
                    .load(MyUtil.getAlbumArtUri(localItem.albumId).toString())
                    .placeholder(R.drawable.default_ic_1)
                    .skipMemoryCache(true)
                    .into(itemHolder.albumArt);


            // These tags hold the bound position, so the click handler reads the row index at tap
            // time.
            itemHolder.chk_box_select_song.setTag(position);
            setVisibilityOfItems(itemHolder, localItem);

            itemHolder.linear_main.setTag(position);
            // A new listener replaces the previous one on each bind. Its toggle works like
            // PlaylistAdapter's: remove by value via Long.valueOf, and add only when the id is
            // absent.
            itemHolder.linear_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int position = (int) v.getTag();
                        Song localitem = arraylist.get(position);
                        CheckBox chk_box = itemHolder.chk_box_select_song;
                        if (chk_box.isChecked()) {
                            chk_box.setChecked(false);
                            if (selected.contains(localitem.id))
                                selected.remove(Long.valueOf(localitem.id));

                        } else {
                            chk_box.setChecked(true);
                            if (!selected.contains(localitem.id))
                                selected.add(Long.valueOf(localitem.id));
                        }
                        setMenuCheckbox();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Same blur-theme striping as the playlist grid: even positions get the first color,
            // odd ones the second.
            MyUtil.init(mContext);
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
        return position;
    }

    private void setVisibilityOfItems(ItemHolder itemHolder, Song localItem) throws Exception {
        // The checkbox is rebuilt from selected on every bind, so a row's check follows the id
        // list and not the view.
        if (selected.contains(localItem.id)) {
            itemHolder.chk_box_select_song.setChecked(true);
        } else {
            itemHolder.chk_box_select_song.setChecked(false);
            if (selected.contains(localItem.id))
                selected.remove(Long.valueOf(localItem.id));
        }
    }

    @Override
    public int getItemCount() {
        return arraylist != null ? arraylist.size() : 0;
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        String temp = "";
        if (arraylist == null || arraylist.size() == 0 || arraylist.get(pos).title.isEmpty()) {
            return temp;
        }
        Character ch = arraylist.get(pos).title.charAt(0);
        if (Character.isDigit(ch)) {
            temp = "#";
        } else {
            temp = Character.toString(ch);
        }
        return temp;
    }


    public ArrayList<Long> getCheckedList() throws Exception {
        return selected;
    }

    /**
     * true swaps in a list of every song id, false an empty list; the argument is returned
     * unchanged.
     */
    public boolean setChecked(boolean chk) throws Exception {
        this.chk = chk;
        if (chk) {
            selected = selected();
        } else {
            selected = new ArrayList<>();
        }
        setMenuCheckbox();
        return chk;
    }

    /**
     * Builds a new list of all ids in list order. The setMenuCheckbox call here still sees the old
     * field, so the later call in setChecked is the one that shows the new total.
     */
    public ArrayList<Long> selected() throws Exception {
        ArrayList<Long> selected = new ArrayList<>();
        for (int i = 0; i < arraylist.size(); i++) {
            selected.add(Long.valueOf(arraylist.get(i).id));
        }
        setMenuCheckbox();
        return selected;
    }

    /**
     * These are static fields of SelectSongFragment, used directly. With 5 of 20 checked the title
     * reads "5 Selected" and select-all is unchecked; 20 of 20 checks it. An empty list with no
     * selection also counts as all selected, since 0 equals 0. iSCalledFromFragment is cleared
     * before unchecking.
     */
    private void setMenuCheckbox() throws Exception {
        SelectSongFragment.txt_toolbar_title.setText(String.valueOf(selected.size()) + " Selected");
        if (selected.size() == arraylist.size())
            SelectSongFragment.chk_box_select_all.setChecked(true);
        else {
            SelectSongFragment.iSCalledFromFragment = false;
            SelectSongFragment.chk_box_select_all.setChecked(false);
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        ImageView albumArt;
        LinearLayout linear_main;
        protected TextView title;
        protected TextView artist;
        public CheckBox chk_box_select_song;

        public ItemHolder(View view) {
            super(view);
            this.albumArt = (ImageView) view.findViewById(R.id.albumArt);
            this.title = (TextView) view.findViewById(R.id.song_title);
            this.artist = (TextView) view.findViewById(R.id.song_artist);
            this.chk_box_select_song = (CheckBox) view.findViewById(R.id.chk_box_select_song);
            this.linear_main = (LinearLayout) view.findViewById(R.id.linear_main);
        }
    }
}
