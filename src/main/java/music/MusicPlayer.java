/*
 * Wraps a single MediaPlayer, built either from a file path or from a raw resource via
 * MediaPlayer.create. The path form prepares synchronously and can throw IOException. start turns
 * looping on before playing, while play resumes without touching looping. release must come last,
 * since the player is unusable afterwards.
 */
package music;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * One looping track over Android's MediaPlayer, made from a stored file path or a raw resource id.
 */
public class MusicPlayer {
    private final MediaPlayer mediaPlayer;

    public MusicPlayer(Context context, String path) throws IOException {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepare();
    }

    public MusicPlayer(Context context, int resId) {
        mediaPlayer = MediaPlayer.create(context, resId);
    }

    public void start() {
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    public void play() {
        mediaPlayer.start();
    }

    public void pause() {
        // The isPlaying check keeps pause from reaching a player that is not started.
        if (mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    public void restoreVolume() {
        setVolume(1.0f);
    }

    public void release() {
        mediaPlayer.release();
    }
}
