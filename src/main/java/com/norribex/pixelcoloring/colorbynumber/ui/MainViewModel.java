/*
 * Holds main-screen state that outlives configuration changes. One hideCompleted flag drives two
 * picture lists through switchMap, so setting it swaps both queries together. Clicks become either
 * a spend-coin event or an open-draw event, and spending coins unlocks a picture through the
 * repository before opening it. The reloadNeeded flag is only stored here: onCoinsSpent clears it
 * and resetReloadFlag sets it back.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.content.SharedPreferences;

import com.norribex.pixelcoloring.colorbynumber.AppDatabase;
import com.norribex.pixelcoloring.colorbynumber.AppExecutors;
import com.norribex.pixelcoloring.colorbynumber.DataRepository;
import com.norribex.pixelcoloring.colorbynumber.dao.BannerAd;
import com.norribex.pixelcoloring.colorbynumber.dao.Picture;
import com.norribex.pixelcoloring.colorbynumber.dao.PictureDao;

import java.util.List;

public class MainViewModel extends AndroidViewModel {
    /**
     * Has no value until setHideCompleted is called, and switchMap emits nothing for an unset
     * source, so neither list produces a result before then.
     */
    private android.arch.lifecycle.MutableLiveData<Boolean> hideCompleted = new android.arch.lifecycle.MutableLiveData<>();

    private SingleLiveEvent<SpendCoinDialog.SpendCoinArgs> spendCoinEvents = new SingleLiveEvent<>();
    private SingleLiveEvent<Long> openDrawEvents = new SingleLiveEvent<>();

    private LiveData<List<Picture>> primaryDraws;
    private LiveData<List<Picture>> secondaryDraws;
    private PictureDao pictureDao;
    private DataRepository repository;
    /**
     * Starts true, so the first check reports that a reload is needed.
     */
    private boolean reloadNeeded = true;

    public MainViewModel(final Application application) {
        super(application);
        pictureDao = AppDatabase.getInstance(application).drawDao();
        repository = DataRepository.getInstance(AppDatabase.getInstance(application), AppExecutors.getInstance(), application);

        // true shows uncompleted pictures and false shows all of them. The Boolean is unboxed here,
        // so the filter must never be set to null.
        primaryDraws = Transformations.switchMap(hideCompleted, new Function<Boolean, LiveData<List<Picture>>>() {
            @Override
            public LiveData<List<Picture>> apply(Boolean input) {
                if(input) {
                    return pictureDao.getUncompleted();
                } else {
                    return pictureDao.getAllLive();
                }
            }
        });
        // Driven by the same filter: true gives coloured pictures completed last and false gives coloured pictures.
        secondaryDraws = Transformations.switchMap(hideCompleted, new Function<Boolean, LiveData<List<Picture>>>() {
            @Override
            public LiveData<List<Picture>> apply(Boolean input) {
                if(input) {
                    return pictureDao.getColoredCompletedLast();
                } else {
                    return pictureDao.getColored();
                }
            }
        });
    }

    public void resetReloadFlag() {
        reloadNeeded = true;
    }

    public LiveData<List<BannerAd>> getBanners() {
        // Each call asks the repository again rather than returning a LiveData cached here.
        return repository.loadBannerAds();
    }

    public LiveData<List<Picture>> getPrimaryDraws() {
        return primaryDraws;
    }

    public SingleLiveEvent<Long> getOpenDrawEvents() {
        return openDrawEvents;
    }

    public SingleLiveEvent<SpendCoinDialog.SpendCoinArgs> getSpendCoinEvents() {
        return spendCoinEvents;
    }

    public LiveData<List<Picture>> getSecondaryDraws() {
        return secondaryDraws;
    }

    public void refreshDraws() {
        // Delegates entirely to the repository; the lists update through their own LiveData
        // sources, not through a return value.
        repository.downloadTemplateData();
    }

    public boolean isReloadNeeded() {
        return reloadNeeded;
    }

    public void setHideCompleted(boolean hideCompleted) {
        // setValue must run on the main thread. Each call re-runs both switchMap functions with
        // the new filter.
        this.hideCompleted.setValue(hideCompleted);
    }

    public void syncPreferences(SharedPreferences sharedPreferences) {
        // Hands the preferences to the repository, which decides whether anything needs updating.
        repository.checkForUpdates(sharedPreferences);
    }

    /**
     * Hidden and locked pictures both go through the spend-coin event. Only a shown, unlocked
     * picture opens directly.
     */
    public void onDrawClicked(Picture draw) {
        if (draw.isHidden()) {
            spendCoinEvents.setValue(new SpendCoinDialog.SpendCoinArgs(draw.getId(), draw.getUnlockPrice()));
        } else {
            if (draw.isLocked()) {
                spendCoinEvents.setValue(new SpendCoinDialog.SpendCoinArgs(draw.getId(), draw.getUnlockPrice()));
            } else {
                openDrawEvents.setValue(draw.getId());
            }
        }
    }

    /**
     * The flag is cleared first so observers do not reload while the unlock and reopening of the
     * same id are in flight. resetReloadFlag sets it back.
     */
    public void onCoinsSpent(SpendCoinDialog.SpendCoinArgs spendCoinArgs) {
        reloadNeeded = false;
        repository.unlock(spendCoinArgs.drawId);

        // The open event carries the same id that was just unlocked.
        openDrawEvents.setValue(spendCoinArgs.drawId);
    }
}
