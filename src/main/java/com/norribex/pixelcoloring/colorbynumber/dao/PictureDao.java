package com.norribex.pixelcoloring.colorbynumber.dao;

import android.arch.lifecycle.LiveData;

import java.util.List;

public interface PictureDao {

    LiveData<Picture> findById(long id);

    LiveData<Picture> findByTitle(String title);

    LiveData<List<Picture>> getAllPictures();

    /**
     * Returns a plain list read at call time, unlike getAllPictures, whose LiveData keeps
     * delivering later changes.
     */
    List<Picture> getAllPicturesNow();

    LiveData<List<Picture>> getFavoritePictures();

    LiveData<List<Picture>> getSavedPictures();

    List<Picture> getPicturesByStatus(int status);

    LiveData<List<Picture>> getCompletedPictures();

    void insertAll(List<Picture> articles);

    void updatePicture(Picture picture);

    void deleteById(long pictureId);

    int countPictures();
}
