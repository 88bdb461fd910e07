package music;

/**
 * What the music service and the screens share about playback, one static field per value.
 */
public class PlaybackState {
    /** The playing row: -1 none; -2 the one-shot "stopped" marker left by the service's stop. */
    public static int playingPosition = -1;
    /** 0 playing, 1 paused, 2 stopped. */
    public static int controlState = 2;
    /** True while the user has paused playback. */
    public static boolean pausedByUser = false;
}
