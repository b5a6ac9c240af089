/*
 * Callback contract that reports whether a requested permission was granted or refused.
 */
package com.ixvoto.musicplayer.utils;

public interface PermissionCallback {
    void permissionGranted();
    void permissionRefused();
}
