package com.norribex.pixelcoloring.colorbynumber;

import android.content.SharedPreferences;

/**
 * Reads the highest stored update number on the disk executor. That number then serves as the
 * local version for the network check.
 */
class UpdateCheckTask implements Runnable {
    final DataRepository repository;
    final SharedPreferences preferences;

    UpdateCheckTask(DataRepository repository, SharedPreferences preferences) {
        this.repository = repository;
        this.preferences = preferences;
    }

    @Override
    public void run() {
        int maxUpdateNumber = repository.database.drawDao().getMaxUpdateNumber();

        repository.executors.getNetworkIo().execute(new FetchIndexTask(this, maxUpdateNumber));
    }
}
