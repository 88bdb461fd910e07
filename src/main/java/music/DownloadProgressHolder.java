package music;

import androidx.lifecycle.w_2;

/**
 * Fields in an interface are static, so every implementer shares this one downloadStatus.
 */
public interface DownloadProgressHolder {
    w_2<DownloadEvent> downloadStatus = new w_2<>();
}
