/*
 * Lists folder paths in a RecyclerView, with each row showing the path and the number of audio
 * files whose stored path contains it; that number comes from a MediaStore query run on every
 * bind. Positions that are multiples of ten are bound as banner ad rows instead, and those load an
 * ad unless MyUtil.isFreeAdd is set. A multi-select mode shares two pieces of state: isVisible
 * decides whether row checkboxes show, and new_list holds the checked positions. setChkBoxVisible
 * starts or ends the mode and resets the selection, setSingleCheck changes one row, and both write
 * the selected count or the app name into MainFragment's toolbar title.
 */
package com.ixvoto.musicplayer.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixvoto.musicplayer.R;
import com.ixvoto.musicplayer.fragments.MainFragment;
import com.ixvoto.musicplayer.models.Song;
import com.ixvoto.musicplayer.utils.MyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public File file;
    /**
     * myList supplies both the row count and the folder path shown and searched at each position.
     */
    private List<String> myList, mycountList;

    /**
     * Read by setUpCheckbox on every bind, so a change only shows on rows bound after it.
     */
    private boolean isVisible = false;
    private View nativeExpressLayoutView;
    private FragmentActivity activity;
    /**
     * Checked adapter positions, kept free of duplicates by the contains check before each add;
     * replaced by a new list when the mode toggles or selectedFalse runs.
     */
    private List<Integer> new_list = new ArrayList<>();
    private Context context;

    /**
     * A position p with p % 10 == 0 (0, 10, 20, ...) is treated as an ad row.
     */
    private static final int ITEMS_PER_AD = 10;

    private static final int AD_TYPE = 0;
    private static final int CONTENT_TYPE = 1;


    public FolderAdapter(
            FragmentActivity activity,
            List<String> myList,
            List<String> mycountList, Context context) {
        // Used for the MediaStore query, the theme lookup and the app-name string resource.
        this.context = context;
        this.myList = myList;
        this.mycountList = mycountList;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // The view type received here (0 or 1) is passed through getItemViewType again: 0 % 10 is
        // 0, so it stays AD_TYPE, and 1 % 10 is 1, so it stays CONTENT_TYPE.
        int viewType = getItemViewType(i);

        View v;
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {

            case AD_TYPE:

                // The field holds only the most recently created ad row view; each new ad row
                // overwrites it.
                nativeExpressLayoutView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row_add, viewGroup, false);

                holder = new AdViewHolder(nativeExpressLayoutView);

                break;
            case CONTENT_TYPE:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_folders, viewGroup, false);
                holder = new ViewHolder(v);
                break;
            default:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_folders, viewGroup, false);
                holder = new ViewHolder(v);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {


        // Each branch prints and swallows any exception, so a row that fails to bind keeps
        // whatever its holder last displayed.
        final int viewType = getItemViewType(i);

        switch (viewType) {

            case AD_TYPE:
                try {
                    setAdd(holder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CONTENT_TYPE:
                try {
                    setContent(holder, i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                try {
                    setContent(holder, i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


        }


    }

    private void setAdd(final RecyclerView.ViewHolder holder) throws Exception {

        // With isFreeAdd set nothing is requested, and the ad row keeps its layout's default
        // state.
        if (!MyUtil.isFreeAdd) {
            AdRequest adRequest = new AdRequest.Builder().build();

            ((AdViewHolder) holder).adView.loadAd(adRequest);

            ((AdViewHolder) holder).adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    ((AdViewHolder) holder).adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    ((AdViewHolder) holder).adView.setVisibility(View.GONE);

                }
            });
        }


    }

    private void setContent(RecyclerView.ViewHolder holder, int i) throws Exception {

        try {
            // The order matters: setUpCheckbox unchecks the box, and only then is the check
            // restored from new_list, so a recycled holder never carries another row's check.
            setDataInTextView(i, ((ViewHolder) holder));
            ((ViewHolder) holder).chk_box.setTag(i);

            setUpCheckbox((ViewHolder) holder);

            if (new_list.contains(i)) {

                ((ViewHolder) holder).chk_box.setChecked(true);
            }
            // The theme is read again on every bind; under a "blur" theme rows alternate by
            // parity, so position 3 (odd) gets #3e3e3e and position 4 gets #5b5b5b.
            MyUtil.init(context);
            if (MyUtil.getSelectedTheme().toLowerCase().contains("blur")) {

                if (i % 2 == 0) {
                    ((ViewHolder) holder).linear_main.setBackgroundColor(Color.parseColor("#5b5b5b"));
                } else {
                    ((ViewHolder) holder).linear_main.setBackgroundColor(Color.parseColor("#3e3e3e"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every tenth position is an ad row
     */
    @Override
    public int getItemViewType(int position) {

        return (position % ITEMS_PER_AD == 0) ? AD_TYPE : CONTENT_TYPE;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (myList != null) ? myList.size() : 0;
    }

    /**
     * Show and Hide Checkbox into RecyclerView items
     */

    private void setUpCheckbox(ViewHolder itemHolder) throws Exception {

        if (getChkBoxVisible()) {

            itemHolder.chk_box.setVisibility(View.VISIBLE);
            // Cleared here; setContent re-checks the box afterwards when the position is in
            // new_list.
            itemHolder.chk_box.setChecked(false);

        } else {
            itemHolder.chk_box.setVisibility(View.GONE);
        }
    }

    /**
     * Whether the CheckBoxes are currently shown
     */
    public boolean getChkBoxVisible() throws Exception {

        return isVisible;
    }

    private void setDataInTextView(int position, ViewHolder itemHolder) throws Exception {

        itemHolder.txt_name.setText(myList.get(position));

        // Runs a full query per bound row. The plural applies only above one, so 3 gives "3
        // Songs", while 1 gives "1 Song" and 0 gives "0 Song".
        ArrayList<Song> list = listOfSongs(context, myList.get(position));
        if (list.size() > 1) {
            itemHolder.txt_count.setText(String.valueOf(list.size()) + " Songs");
        } else
            itemHolder.txt_count.setText(String.valueOf(list.size()) + " Song");

    }

    /**
     * Get the List of the Song's in particular Folder
     */

    public ArrayList<Song> listOfSongs(Context context, String path) throws Exception {
        // Query external audio files whose data path contains the given folder path

        final String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.COMPOSER};
        // Wildcards on both sides match any path containing the text, so "/Music" also counts
        // files under "/Music/Rock" or "/Old/Music". Any % or _ inside the path itself also acts
        // as a wildcard.
        final String searchpath = "%" + path + "%";

        // The pattern is passed as a selection argument rather than joined into the clause text;
        // the null sort order leaves ordering to the provider.
        Cursor c = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.DATA + " like ? ", new String[]{searchpath},
                null);
        ArrayList<Song> listOfSongs = new ArrayList<>();
        // A null cursor yields an empty list.
        if (c != null) {
            // On an empty cursor isAfterLast is already true after moveToFirst, so the loop body
            // is skipped and an empty list is returned.
            c.moveToFirst();
            while (!c.isAfterLast()) {

                long id = c.getLong(
                        c
                                .getColumnIndex("_id"));
                String title = c.getString(c
                        .getColumnIndex("title"));
                String artist = c.getString(c
                        .getColumnIndex("artist"));
                long artistId = c.getLong(c
                        .getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                String album = c.getString(c
                        .getColumnIndex("album"));
                int duration = c.getInt(c
                        .getColumnIndex("duration"));
                String path1 = c.getString(c
                        .getColumnIndex("_data"));
                long albumId = c.getLong(c
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                String composer = c.getString(c
                        .getColumnIndex(MediaStore.Audio.Media.COMPOSER));
                int track_num = c.getInt(c
                        .getColumnIndex("track"));
                // Song receives eight values, in this order: id, albumId, artistId, title, artist,
                // album, duration, track.
                listOfSongs.add(new Song(id, albumId, artistId, title, artist, album, duration, track_num));
                c.moveToNext();
            }
            // The cursor is closed only after the loop has walked every row.
            c.close();

        }
        return listOfSongs;
    }

    /**
     * Returns the positions of the checked items
     */
    public List<Integer> selected() throws Exception {
        // Returns the live list, so the caller sees later adds and removals until the list is next
        // replaced.
        return new_list;
    }

    /**
     * Clears the selection and returns the new empty list
     */

    public List<Integer> selectedFalse() throws Exception {
        // Assigns a fresh list instead of clearing the old one, so a list obtained earlier from
        // selected() keeps its entries.
        return new_list = new ArrayList<>();
    }

    public void setChkBoxVisible(boolean visible) throws Exception {

        // Entering or leaving the mode always starts with an empty selection, which is why the
        // title can be set to "0 Selected" directly.
        new_list = new ArrayList<>();
        isVisible = visible;

        if (visible) {
            MainFragment.toolbar.setTitle("0 Selected");
        } else {
            MainFragment.toolbar.setTitle(context.getResources().getString(R.string.app_name));

        }

    }

    /**
     * Check or toggle the CheckBox of a single item and update the selection
     */

    public void setSingleCheck(RecyclerView.ViewHolder viewHolder, int position, boolean longClick) throws Exception {

        // Finds the checkbox through the row view rather than holder fields, so any holder whose
        // view contains chk_box works.
        final CheckBox chk_box = (CheckBox) viewHolder.itemView.findViewById(R.id.chk_box);


        int localItem = position;
        // A long click only ever checks; a plain click toggles based on the checkbox's current
        // state.
        if (longClick) {


            chk_box.setChecked(true);
            if (!new_list.contains(localItem))
                new_list.add(position);
        } else {
            if (chk_box.isChecked()) {

                chk_box.setChecked(false);
                if (new_list.contains(localItem)) {
                    // Removes by index. For example, with new_list [4, 7] and position 7, the
                    // match at i = 1 is removed, leaving [4].
                    for (int i = 0; i < new_list.size(); i++) {
                        if (new_list.get(i).equals(localItem)) {
                            new_list.remove(i);
                        }
                    }
                }


            } else {
                chk_box.setChecked(true);
                if (!new_list.contains(localItem))
                    new_list.add(localItem);
            }

        }
        // The toolbar title is refreshed after every check or uncheck.
        setMenuCheckbox();


    }

    /**
     * Show the number of selected items in the Toolbar title
     */

    private void setMenuCheckbox() throws Exception {
        // Three selected positions give "3 Selected"; an empty selection restores the app name,
        // the same title as when the mode ends.
        if (new_list.size() > 0) {
            MainFragment.toolbar.setTitle(String.valueOf(new_list.size()) + " Selected");
        } else {
            MainFragment.toolbar.setTitle(context.getResources().getString(R.string.app_name));
        }
        Log.i("toolbarTitle", "true");
    }

    /**
     * Row views from row_folders, looked up once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox chk_box;
        LinearLayout linear_main;
        protected TextView txt_name, txt_count;

        public ViewHolder(View rowView) {
            super(rowView);

            txt_name = (TextView) rowView.findViewById(R.id.txt_name);
            txt_count = (TextView) rowView.findViewById(R.id.txt_count);
            chk_box = (CheckBox) rowView.findViewById(R.id.chk_box);

            linear_main = (LinearLayout) rowView.findViewById(R.id.linear_main);

        }
    }

    /**
     * Holds the banner from row_add; setAdd uses only adView.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        AdView adView;
        LinearLayout linear_main;

        public AdViewHolder(View itemView) {
            super(itemView);

            adView = (AdView) itemView.findViewById(R.id.adView);

            linear_main = (LinearLayout) itemView.findViewById(R.id.linear_main);


        }
    }

}
