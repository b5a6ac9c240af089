/*
 * Shows the playback queue as song rows with title, artist and album art. The row whose song id
 * matches MusicPlayer's current audio id shows a visualizer while playback runs. Every row,
 * whatever view type it reports, is created from item_song and bound by setContent. As a
 * BubbleTextGetter it also supplies the fast-scroll bubble text, derived from the first character
 * of each title.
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixvoto.musicplayer.MusicPlayer;
import com.ixvoto.musicplayer.R;
import com.ixvoto.musicplayer.models.Song;
import com.ixvoto.musicplayer.utils.MyUtil;
import com.ixvoto.musicplayer.widgets.BubbleTextGetter;
import com.ixvoto.musicplayer.widgets.MusicVisualizer;

import java.util.List;

public class PlayingQueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BubbleTextGetter {

    /**
     * Captured once from MusicPlayer at construction; nothing in this adapter updates it
     * afterwards.
     */
    public int currentlyPlayingPosition;
    private List<Song> arraylist;
    private Activity mContext;
    private View nativeExpressLayoutView;


    private static final int ITEMS_PER_AD = 10;

    private static final int AD_TYPE = 0;
    private static final int CONTENT_TYPE = 1;

    public PlayingQueueAdapter(Activity context, List<Song> arraylist) {
        this.arraylist = arraylist;
        mContext = context;
        currentlyPlayingPosition = MusicPlayer.getQueuePosition();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {


        // Every row is inflated from item_song with the song ViewHolder, whatever viewType is
        // received.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {

        // Multiples of ten report AD_TYPE, but creation and binding ignore the type, so it only
        // places those rows in a separate recycling pool.
        return (position % ITEMS_PER_AD == 0) ? AD_TYPE : CONTENT_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {

        try {
            // Binding errors are printed and swallowed, leaving the row with its previous content.
            setContent(holder, i);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void setContent(final RecyclerView.ViewHolder holder, int i) {

        try {

            Song localItem = arraylist.get(i);
            ((ViewHolder) holder).title.setText(localItem.title);
            ((ViewHolder) holder).artist.setText(localItem.artistName);
            // Loads art from the album-art URI built from albumId, showing default_ic_1 as a
            // placeholder; skipping the memory cache means each bind loads the image again.
            Glide.with(mContext).load(MyUtil.getAlbumArtUri(localItem.albumId).toString()).placeholder(R.drawable.default_ic_1).skipMemoryCache(true).into(((ViewHolder) holder).albumArt);
            // Matches by song id, not by queue position, so a song queued twice marks both rows.
            if (MusicPlayer.getCurrentAudioId() == localItem.id) {

                // A paused current song shows the static image, the same as every other row.
                if (MusicPlayer.isPlaying()) {
                    ((ViewHolder) holder).visualizer.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).img.setVisibility(View.GONE);
                    ((ViewHolder) holder).linear_img.setVisibility(View.GONE);
                } else {
                    ((ViewHolder) holder).visualizer.setVisibility(View.GONE);
                    ((ViewHolder) holder).img.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).linear_img.setVisibility(View.VISIBLE);
                }
            } else {
                ((ViewHolder) holder).visualizer.setVisibility(View.GONE);
                ((ViewHolder) holder).img.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).linear_img.setVisibility(View.VISIBLE);
            }
            // Under a "blur" theme, even positions get #5b5b5b and odd positions #3e3e3e.
            MyUtil.init(mContext);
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

    @Override
    public int getItemCount() {
        return (arraylist != null) ? arraylist.size() : 0;
    }

    @Override
    public String getTextToShowInBubble(final int pos) {
        // An empty queue or an untitled song shows no bubble text.
        if (arraylist == null || arraylist.size() == 0 || arraylist.get(pos).title.isEmpty())
            return "";

        Character ch = arraylist.get(pos).title.charAt(0);

        // A title starting with a digit, such as "99 Luftballons", shows "#"; "Angel" shows "A".
        if (Character.isDigit(ch))
            return "#";

        return Character.toString(ch);
    }

    /**
     * Requests a banner, shows it once loaded and sets it to GONE if loading fails.
     */
    private void setAdd(final RecyclerView.ViewHolder holder) throws Exception {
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

    public class AdViewHolder extends RecyclerView.ViewHolder {

        AdView adView;

        LinearLayout linear_main;

        public AdViewHolder(View itemView) {
            super(itemView);

            adView = (AdView) itemView.findViewById(R.id.adView);

            // With isFreeAdd set, the banner is hidden as soon as the holder is built.
            if (MyUtil.isFreeAdd)
                adView.setVisibility(View.GONE);

            linear_main = (LinearLayout) itemView.findViewById(R.id.linear_main);

        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected ImageView reorder, menu;
        protected TextView title, artist;
        protected ImageView albumArt, img;
        private MusicVisualizer visualizer;
        CheckBox chk_box;
        LinearLayout linear_main,linear_img;

        /**
         * Looks up the item_song views once per inflated row; the visualizer and img views are
         * swapped by setContent.
         */
        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.song_title);
            artist = (TextView) view.findViewById(R.id.song_artist);
            albumArt = (ImageView) view.findViewById(R.id.albumArt);
            img = (ImageView) view.findViewById(R.id.img);
            visualizer = (MusicVisualizer) view.findViewById(R.id.visualizer);

            chk_box = (CheckBox) view.findViewById(R.id.chk_box);


            linear_main = (LinearLayout) view.findViewById(R.id.linear_main);
            linear_img = (LinearLayout) view.findViewById(R.id.linear_img);
        }
    }
}
