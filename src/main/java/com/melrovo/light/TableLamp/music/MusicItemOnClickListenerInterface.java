/*
 * Callbacks from a music item: download the track at a position from a link, or request a rewarded
 * ad for a position, which may throw AdException.
 */
package com.melrovo.light.TableLamp.music;

import ads.AdException;

public interface MusicItemOnClickListenerInterface
{
    public void onDownLoadMusic(int position, String link);

    public void showRewardedIfNeeded(int position) throws AdException;
}
