/*
 * Declares the Profile storage operations: observable queries for all profiles and their count,
 * plus insert, delete and update.
 */
package com.melrovo.light.TableLamp.profile.database;

import java.util.List;

import model.Profile;

import androidx.lifecycle.LiveData;

public interface ProfileDao {

    LiveData<List<Profile>> getAll();
    LiveData<Integer> getCount();
    void insertProfile(Profile profile);

    void deleteProfile(Profile profile);

    void updateProfile(Profile profile);
}
