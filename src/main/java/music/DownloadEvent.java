package music;

/**
 * One download report on the shared downloadStatus: status 1 progress (0 to 100), -1 failure.
 */
public class DownloadEvent {
    public final String name;
    public final long progress;
    public final int status;
    public final int position;

    public DownloadEvent(String name, long progress, int status, int position) {
        this.name = name;
        this.progress = progress;
        this.status = status;
        this.position = position;
    }
}
