package ads;

/**
 * Thrown when a rewarded ad that a row needs cannot be shown.
 */
public class AdException extends Exception {
}
