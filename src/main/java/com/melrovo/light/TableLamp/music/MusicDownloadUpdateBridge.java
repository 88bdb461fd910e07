/*
 * Callbacks reporting a music download's progress and completion, carrying no values.
 */
package com.melrovo.light.TableLamp.music;

public interface MusicDownloadUpdateBridge
{
    void onCompletionCallBack();
    void onProgressCallBack();
}
