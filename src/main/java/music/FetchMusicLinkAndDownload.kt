/*
 * Looks up a server file id for a numbered track, asks Appwrite Storage for that file's download,
 * and passes the request's URL to MusicDownloader. getInstance must be called first, because it
 * builds the client and the shared storage kept in the companion. Downloads run on an IO
 * coroutine, and any exception is reported as a DownloadEvent on DownloadProgressHolder.
 */
package music

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import io.appwrite.Client
import io.appwrite.services.Storage

class FetchMusicLinkAndDownload {
    companion object {
        private var instance: FetchMusicLinkAndDownload? = null

        private var storage: Storage? = null

        fun getInstance(mContext: Context): FetchMusicLinkAndDownload {
            // Only the first call builds the client and storage; later calls return the same
            // object and ignore the context passed in.
            if (instance == null) {
                val client =
                    Client(mContext.applicationContext)
                        // The setting points the app at another backend, such as the stub one.
                        .setEndpoint(System.getProperty("music.backend.endpoint", "http://backend.example/v1"))
                        .setProject("YOUR_PROJECT_ID")

                instance = FetchMusicLinkAndDownload()
                storage = Storage(client)
            }
            return instance!!
        }

    }

    // Maps a music number to the id of its file on the server.
    fun getFileId(music_id: Int): String {
        // Numbers 1 to 9 have their own ids; any other number, including 0 or a negative, gets the
        // last id.
        return when (music_id) {
            1 -> "625c8e03ee1c9"
            2 -> "625c8e1aa6ad8"
            3 -> "625c8e0dd37cc"
            4 -> "625c8ddce4188"
            5 -> "617d77aa2e744"
            6 -> "617d78055e1c0"
            7 -> "61804885e6198"
            8 -> "6180487dcd7b3"
            9 -> "61803ddb94fd7"
            else -> "625c8df536cb3"
        }
    }

    fun getMusicLinkAndDownload(mContext: Context, id: Int, musicName: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // If getInstance was never called, storage!! throws here, and the catch below
                // reports it like any other failure.
                val response = storage!!.getFileDownload(getFileId(id))
                // Closed on failure as well as on success.
                response.use {
                    println("haso : " + response.request().url())
                    // Only the URL of the request is kept; MusicDownloader then fetches the file
                    // from that URL, tagged with the id and name.
                    val url = response.request().url().toString()
                    MusicDownloader(mContext).download(url, id, musicName)
                    println("haso : $url")
                }
            } catch (e: Exception) {
                println("haso : Exception$e")
                Log.e("haso :", "Exception" + e.stackTraceToString())
                withContext(Dispatchers.Main) {
                    // A -1 in the third field signals failure to observers of downloadStatus, and
                    // it is set from the main dispatcher.
                    DownloadProgressHolder.downloadStatus.setValue(DownloadEvent(musicName, 0L, -1, id))
                }
            }
        }
    }
}
