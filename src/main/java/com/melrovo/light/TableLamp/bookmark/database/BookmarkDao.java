/*
 * Declares bookmark storage: the list and count come back as LiveData to observe, while insert,
 * delete and update each take a Bookmark.
 */
package com.melrovo.light.TableLamp.bookmark.database;

import model.Bookmark;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface BookmarkDao {
    LiveData<List<Bookmark>> getAll();

    LiveData<Integer> getCount();

    void insertBook(Bookmark bookmark);

    void deleteBookMark(Bookmark bookmark);

    void updateBookmark(Bookmark bookmark);
}
