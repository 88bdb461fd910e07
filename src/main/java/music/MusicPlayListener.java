/*
 * Callback MusicAdapter calls when a locked paid row is tapped.
 */
package music;

import errors.PlaybackException;

public interface MusicPlayListener {
    void onPlayRequested(int position) throws PlaybackException;
}
