/*
 * Backs the drawing screen. It reads a picture by id or by title as LiveData from the database
 * DAO, passes completion on to the shared repository, and resolves a picture's cached image file
 * from its getFileName name. It also holds two UI flags that persist only for the ViewModel's
 * lifetime, so they survive configuration changes but are never written to the database.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import com.norribex.pixelcoloring.colorbynumber.AppDatabase;
import com.norribex.pixelcoloring.colorbynumber.AppExecutors;
import com.norribex.pixelcoloring.colorbynumber.DataRepository;
import com.norribex.pixelcoloring.colorbynumber.dao.Picture;
import com.norribex.pixelcoloring.colorbynumber.dao.PictureDao;

import java.io.File;

public class DrawViewModel extends AndroidViewModel {


    private PictureDao pictureDao;
    /**
     * Left at the default false by the constructor, the same starting value timeRewardRequested is
     * given explicitly.
     */
    private boolean rewardDialogPending;
    private boolean timeRewardRequested;
    private DataRepository repository;

    public DrawViewModel(Application app) {
        super(app);

        pictureDao = AppDatabase.getInstance(app).drawDao();
        timeRewardRequested = false;
        // Both the DAO and the repository come from the same AppDatabase singleton, so reads made
        // here and writes made by the repository go to one database.
        repository = DataRepository.getInstance(AppDatabase.getInstance(app), AppExecutors.getInstance(), app);
    }

    public LiveData<Picture> getPictureById(long id) {
        return pictureDao.getById(id);
    }

    public boolean isTimeRewardRequested() {
        return timeRewardRequested;
    }

    public boolean isRewardDialogPending() {
        return rewardDialogPending;
    }

    public LiveData<Picture> getPictureByTitle(String title) {
        return pictureDao.getByName(title);
    }

    public void setRewardDialogPending(boolean rewardDialogPending) {
        this.rewardDialogPending = rewardDialogPending;
    }

    public void setTimeRewardRequested(boolean timeRewardRequested) {
        this.timeRewardRequested = timeRewardRequested;
    }

    /**
     * Passed on to the repository, which drops a completed picture's template from the cache.
     */
    public void onPuzzleCompleted(Picture p) {
        repository.onPuzzleCompleted(p);
    }

    public File getPictureFile(Picture picture) {
        // The file name comes from getFileName, e.g. number 42 looks up 0000042.bmp; this method
        // does not check whether the file exists.
        return repository.getCachedFile(picture.getFileName());
    }
}
