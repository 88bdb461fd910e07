/*
 * Exposes one app-wide LiveData, static as all interface fields are, holding download progress as
 * a Double.
 */
package com.melrovo.light.TableLamp.music;

import androidx.lifecycle.MutableLiveData;

public interface MusicDownloadedProgressUpdater
{
    MutableLiveData<Double> updateProgress=new MutableLiveData<>();
}
