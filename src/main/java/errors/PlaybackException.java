package errors;

/**
 * Thrown by a MusicPlayListener when a requested row cannot be played.
 */
public class PlaybackException extends Exception {
}
