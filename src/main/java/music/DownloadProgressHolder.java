/*
 * Declares one static LiveData that all implementers share for download events.
 */
package music;

import androidx.lifecycle.MutableLiveData;

public interface DownloadProgressHolder {
    MutableLiveData<DownloadEvent> downloadStatus = new MutableLiveData<>();
}
