/*
 * Shows mixed search results (songs, albums, artists and text section headers) in one list and
 * acts on taps. Each element's runtime class decides its row type, which in turn picks the layout,
 * the binding and the click action. Tapping a song plays just that song after a short delay and
 * opens the now-playing screen. Tapping an album or artist reopens MainActivity with an action and
 * id, then closes the current activity.
 */
package com.ixvoto.musicplayer.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvoto.musicplayer.MusicPlayer;
import com.ixvoto.musicplayer.R;
import com.ixvoto.musicplayer.activities.MainActivity;
import com.ixvoto.musicplayer.loders.ArtistSongLoader;
import com.ixvoto.musicplayer.models.Album;
import com.ixvoto.musicplayer.models.Artist;
import com.ixvoto.musicplayer.models.Song;
import com.ixvoto.musicplayer.utils.MyUtil;
import com.ixvoto.musicplayer.utils.NavigationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ItemHolder> {
    /**
     * An untyped list whose elements may be Song, Album, Artist or String headers, in any order.
     * It starts as an empty immutable list, so getItemCount returns 0 before the first search.
     */
    private List searchResults = Collections.emptyList();
    private Activity mContext;

    public SearchAdapter(Activity context) {
        this.mContext = context;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder itemHolder;

        // View types: 0 song, 1 album, 2 artist, 10 section header
        switch (viewType) {
            case 0:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, null);
                itemHolder = new ItemHolder(itemView);
                break;
            case 1:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, null);
                itemHolder = new ItemHolder(itemView);
                break;
            case 2:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, null);
                itemHolder = new ItemHolder(itemView);
                break;
            case 10:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_section_header, null);
                itemHolder = new ItemHolder(itemView);
                break;
            // Type 3, an unrecognised element, also gets the search row layout.
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, null);
                itemHolder = new ItemHolder(itemView);

        }
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int position) {

        // Uses the same class test as getItemViewType; type 3 has no case here, so such a row is
        // left unbound.
        switch (getItemViewType(position)) {
            case 0:
                try {
                    Song song = (Song) searchResults.get(position);
                    itemHolder.title.setText(song.title);
                    Glide
                            .with(mContext)
                            .load(MyUtil.getAlbumArtUri(song.albumId).toString())
                            .placeholder(R.drawable.default_ic_1)
                            .skipMemoryCache(true)
                            .into(itemHolder.albumArt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    Album album = (Album) searchResults.get(position);
                    itemHolder.title.setText(album.title);
                    Glide
                            .with(mContext)
                            .load(MyUtil.getAlbumArtUri(album.id).toString())
                            .placeholder(R.drawable.default_ic_1)
                            .skipMemoryCache(true)
                            .into(itemHolder.albumArt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    Artist artist = (Artist) searchResults.get(position);
                    itemHolder.title.setText(artist.name);
                    // The artist's songs are loaded on the binding thread just to get one album
                    // id. An artist with no songs gets the placeholder.
                    ArrayList<Song> songList = ArtistSongLoader.getSongsForArtist(mContext, artist.id);
                    Glide
                            .with(mContext)
                            .load(songList.isEmpty() ? null : MyUtil.getAlbumArtUri(songList.get(0).albumId).toString())
                            .placeholder(R.drawable.default_ic_1)
                            .skipMemoryCache(true)
                            .into(itemHolder.albumArt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10:
                try {
                    // The header text is the String element itself.
                    itemHolder.sectionHeader.setText((String) searchResults.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onViewRecycled(ItemHolder holder) {
    }

    @Override
    public int getItemCount() {
        return searchResults.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in the order Song, Album, Artist, String; anything else, including null,
        // gives 3.
        if (searchResults.get(position) instanceof Song) return 0;
        else if (searchResults.get(position) instanceof Album) return 1;
        else if (searchResults.get(position) instanceof Artist) return 2;
        else if (searchResults.get(position) instanceof String) return 10;
        return 3;
    }

    /**
     * Only replaces the reference, with no copy; it does not notify the RecyclerView, so rows
     * change only when they are next refreshed.
     */
    public void updateSearchResults(List searchResults) throws Exception {
        this.searchResults = searchResults;
    }

    /**
     * Every row, headers included, registers this holder as its click listener.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView title;
        protected TextView sectionHeader;
        protected ImageView albumArt;
        protected ImageView menu;

        public ItemHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.txt_title);
            // findViewById returns null for an id missing from the inflated layout; each binding
            // case touches only the field its row type uses.
            sectionHeader = (TextView) view.findViewById(R.id.section_header);
            albumArt = (ImageView) view.findViewById(R.id.albumArt);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // Switches on the holder's view type; headers and type 3 have no case, so tapping them
            // does nothing.
            switch (getItemViewType()) {
                case 0:
                    try {
                        Handler delay = new Handler();
                        // Playback starts 100 ms after the tap. The song is read at tap time, so
                        // results that change in between do not change it.
                        final long id = ((Song) searchResults.get(getAdapterPosition())).id;
                        delay.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                long[] ret = new long[1];
                                ret[0] = id;
                                // A one-element id array with start index 0 plays only the tapped
                                // song.
                                MusicPlayer.playAll(mContext, ret, 0, -1, MyUtil.IdType.NA, false);

                                try {
                                    // A navigation failure is printed after playback has already
                                    // been started.
                                    NavigationUtils.navigateToNowplaying(mContext, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    // Album and artist ids are read at the tap-time adapter position and passed as
                    // intent extras; finish() then closes the activity hosting this list.
                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.setAction("navigate_album");
                    intent.putExtra("album_id", ((Album) searchResults.get(getAdapterPosition())).id);
                    mContext.startActivity(intent);
                    mContext.finish();
                    break;
                case 2:
                    intent = new Intent(mContext, MainActivity.class);
                    intent.setAction("navigate_artist");
                    intent.putExtra("artist_id", ((Artist) searchResults.get(getAdapterPosition())).id);
                    mContext.startActivity(intent);
                    mContext.finish();
                    break;
            }
        }
    }
}
