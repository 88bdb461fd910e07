package music;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.constants.DownloadCodes;
import app.prefs.PrefsStore;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one sound into the app's files, posting its progress on the shared downloadStatus,
 * and stores the file's path for the sound's name so that its row can play it. Runs on the
 * caller's thread; a failure is thrown to the caller, which reports it.
 */
public class MusicDownloader implements DownloadProgressHolder {
    private final Context context;

    public MusicDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void download(String url, int position, String musicName) throws IOException {
        File file = new File(context.getFilesDir(), "music_" + position);
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) throw new IOException("HTTP " + response.code());
            long length = body.contentLength();
            long read = 0;
            long reported = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    read += n;
                    long progress = length > 0 ? read * 100 / length : 0;
                    if (progress > reported && progress < DownloadCodes.DOWNLOAD_FINISHED) {
                        reported = progress;
                        downloadStatus.postValue(new DownloadEvent(musicName, progress, 1, position));
                    }
                }
            }
        } catch (IOException e) {
            file.delete();
            throw e;
        }
        PrefsStore.getInstance(context).setSoundPath(musicName, file.getAbsolutePath());
        downloadStatus.postValue(new DownloadEvent(musicName, DownloadCodes.DOWNLOAD_FINISHED, 1, position));
    }
}
