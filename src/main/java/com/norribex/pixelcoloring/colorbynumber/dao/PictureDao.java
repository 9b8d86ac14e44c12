package com.norribex.pixelcoloring.colorbynumber.dao;

import android.arch.lifecycle.LiveData;

import java.util.List;

public interface PictureDao {

    LiveData<Picture> getById(long id);

    LiveData<Picture> getByName(String name);

    LiveData<List<Picture>> getAllLive();

    /**
     * Returns a plain list read at call time, unlike getAllLive, whose LiveData keeps
     * delivering later changes.
     */
    List<Picture> getAll();

    LiveData<List<Picture>> getUncompleted();

    LiveData<List<Picture>> getColored();

    List<Picture> getUnstarted(int limit);

    LiveData<List<Picture>> getColoredCompletedLast();

    void insertAll(List<Picture> pictures);

    void update(Picture picture);

    void unlock(long id);

    int getMaxUpdateNumber();
}
