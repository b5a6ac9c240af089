package com.ixvoto.musicplayer.custom_utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixvoto.musicplayer.MyApp;
import com.ixvoto.musicplayer.R;

/**
 * The start check: whether a network is there, and the address of the server that says whether
 * the app may start (a setting, the string start_check_url).
 */
public class CallRequest {

    public CallRequest() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The URL AsyncHttpRequest asks.
     */
    public String chkFlg() {
        return MyApp.getAppContext().getString(R.string.start_check_url);
    }
}
