/*
 * Holds one coloring picture's stored state: its number and text, pixel bytes, progress counts,
 * lock and hide flags, price, reward and timer fields. All fields are public and are also exposed
 * through getters and setters. A few getters derive values instead of returning a field: getReward
 * and getUnlockPrice fall back to defaults when the stored value is not positive, getFileName
 * builds a zero-padded image name from number, and formatElapsedTime renders the elapsed seconds
 * as a clock string. equals reads through these getters, so derived values take part in
 * comparisons.
 */
package com.norribex.pixelcoloring.colorbynumber.dao;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

public class Picture {

    /**
     * Boxed, so it may be null; the short constructor passes on whatever id it is given.
     */
    public Long id;
    /**
     * Source of the name built by getFileName, which DrawViewModel uses to find the cached image
     * file.
     */
    public long number;
    public String title;
    public String description;
    /**
     * Held by reference: the constructor, setPixels and getPixels neither copy nor check the
     * array, so a change made through any of them shows in this object and in equals.
     */
    public byte[] pixels;

    public long updatedAt;
    public boolean completed;

    public String shareFileName;

    public int rating;

    /**
     * getReward consults this only when rewardValue is zero or negative.
     */
    public int difficulty;

    public int pixelCount;

    /**
     * No relation to pixelCount is enforced here; both setters store any value.
     */
    public int coloredPixelCount;

    public int category;

    public boolean locked;
    public boolean hidden;

    public int updateNumber;

    public int unlockPrice;

    /**
     * Its getter is protected, so code outside this package and its subclasses sees the reward
     * only through getReward.
     */
    public int rewardValue;

    public int timeLimitSeconds;

    /**
     * Rendered by formatElapsedTime; setElapsedSeconds replaces the total rather than adding to
     * it.
     */
    public long elapsedSeconds;

    public int extraSeconds;

    public boolean timeForCoinAvailable;

    public boolean timeForAdAvailable;

    public int color;

    /**
     * Stores every argument as given, with no checks; the shorter constructor delegates here.
     */
    public Picture(Long id, long number, String title, String description, byte[] pixels, long updatedAt, boolean completed, String shareFileName, int rating, int difficulty, int pixelCount, int coloredPixelCount, int category, boolean locked, boolean hidden, int updateNumber, int unlockPrice, int rewardValue, int timeLimitSeconds, long elapsedSeconds, int extraSeconds, boolean timeForCoinAvailable, boolean timeForAdAvailable, int color) {
        this.id = id;
        this.number = number;
        this.title = title;
        this.description = description;
        this.pixels = pixels;
        this.updatedAt = updatedAt;
        this.completed = completed;
        this.shareFileName = shareFileName;
        this.rating = rating;
        this.difficulty = difficulty;
        this.pixelCount = pixelCount;
        this.coloredPixelCount = coloredPixelCount;
        this.category = category;
        this.locked = locked;
        this.hidden = hidden;
        this.updateNumber = updateNumber;
        this.unlockPrice = unlockPrice;
        this.rewardValue = rewardValue;
        this.timeLimitSeconds = timeLimitSeconds;
        this.elapsedSeconds = elapsedSeconds;
        this.extraSeconds = extraSeconds;
        this.timeForCoinAvailable = timeForCoinAvailable;
        this.timeForAdAvailable = timeForAdAvailable;
        this.color = color;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setPixels(byte[] bytes) {
        this.pixels = bytes;
    }

    public boolean isTimeForCoinAvailable() {
        return timeForCoinAvailable;
    }

    public void setTimeForCoinAvailable(boolean timeForCoinAvailable) {
        this.timeForCoinAvailable = timeForCoinAvailable;
    }

    public int getColor() {
        return color;
    }

    /**
     * Equality covers every field except timeForAdAvailable and color. Pixels are compared by
     * content, and two null ids count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class must match exactly, so an instance of a subclass never equals a plain Picture,
        // even with identical fields.
        if (o == null || Picture.class != o.getClass()) return false;
        Picture picture = (Picture) o;
        // Fields are read through getters, so derived values apply: getUnlockPrice turns any
        // stored price of zero or less into 10, which makes stored prices 0 and -3 compare equal.
        return (Objects.equals(picture.getId(), getId()) &&
                picture.getNumber() == getNumber()) &&
                Objects.equals(picture.getTitle(), getTitle()) &&
                Objects.equals(picture.getDescription(), getDescription()) &&
                picture.getUpdatedAt() == getUpdatedAt() &&
                picture.isCompleted() == isCompleted() &&
                Objects.equals(picture.getShareFileName(), getShareFileName()) &&
                picture.getRating() == getRating() &&
                picture.getDifficulty() == getDifficulty() &&
                picture.getPixelCount() == getPixelCount() &&
                picture.getColoredPixelCount() == getColoredPixelCount() &&
                picture.getCategory() == getCategory() &&
                picture.isLocked() == isLocked() &&
                picture.isHidden() == isHidden() &&
                picture.getUpdateNumber() == getUpdateNumber() &&
                picture.getUnlockPrice() == getUnlockPrice() &&
                picture.getRewardValue() == getRewardValue() &&
                picture.getTimeLimitSeconds() == getTimeLimitSeconds() &&
                picture.getElapsedSeconds() == getElapsedSeconds() &&
                picture.getExtraSeconds() == getExtraSeconds() &&
                picture.isTimeForCoinAvailable() == isTimeForCoinAvailable() &&
                Arrays.equals(picture.getPixels(), getPixels());
    }

    /**
     * Fields this constructor does not take default to title null, an empty pixel array, updatedAt
     * 0, not completed, shareFileName null, pixel counts 0 and elapsed 0. timeForCoinAvailable and
     * timeForAdAvailable both start true.
     */
    public Picture(Long id, long number, String description, int rating, int difficulty, int category, boolean locked, boolean hidden, int updateNumber, int unlockPrice, int rewardValue, int timeLimitSeconds, int extraSeconds, int color) {
        this(id, number, null, description, new byte[0], 0, false, null, rating, difficulty, 0, 0, category, locked, hidden, updateNumber, unlockPrice, rewardValue, timeLimitSeconds, 0, extraSeconds, true, true, color);
    }

    public boolean isCompleted() {
        return completed;
    }

    public String getTitle() {
        return title;
    }

    public Long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public int getPixelCount() {
        return pixelCount;
    }

    public byte[] getPixels() {
        return pixels;
    }

    public int getRating() {
        return rating;
    }

    /**
     * A positive rewardValue is returned as the reward. Otherwise the reward follows difficulty: 1
     * gives 2, 2 gives 5, and anything else gives 10.
     */
    public int getReward() {
        // Worked case: rewardValue 7 returns 7 whatever the difficulty; rewardValue 0 with
        // difficulty 2 returns 5.
        if (getRewardValue() > 0) {
            return getRewardValue();
        }
        // 未设置时按 difficulty 取默认值
        if (difficulty == 1) {
            return 2;
        }
        if (difficulty == 2) {
            return 5;
        }
        return 10;
    }

    protected int getRewardValue() {
        return rewardValue;
    }

    public String getFileName() {
        // %7s left-pads the decimal number with spaces to seven characters, and the spaces then
        // become zeros: 42 gives 0000042.bmp. A number longer than seven digits is kept whole, so
        // 12345678 gives 12345678.bmp.
        return String.format("%7s", String.valueOf(getNumber())).replace(' ', '0') + ".bmp";
    }

    public long getNumber() {
        return number;
    }

    public String getShareFileName() {
        return shareFileName;
    }

    public String formatElapsedTime() {
        // Zero yields an empty string rather than 00:00.
        if (elapsedSeconds == 0) {
            return "";
        }
        // The total is split into clock parts: 3725 seconds gives 1 hour, 2 minutes and 5 seconds.
        int seconds = (int) elapsedSeconds % 60;
        int minutes = (int) ((elapsedSeconds / 60) % 60);
        // Hours wrap at 24, so whole days are dropped: 90061 seconds (25 h 1 min 1 s) prints
        // 01:01:01.
        int hours = (int) ((elapsedSeconds / 3600) % 24);
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device locale. The hour field appears
            // only when hours is above zero, so 125 seconds prints 02:05.
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
    }

    public int getExtraSeconds() {
        return extraSeconds;
    }

    public int getTimeLimitSeconds() {
        return timeLimitSeconds;
    }

    public long getElapsedSeconds() {
        return elapsedSeconds;
    }

    /**
     * A positive stored unlockPrice is returned as is. Zero or a negative value yields 10 whatever
     * the locked or hidden state.
     */
    public int getUnlockPrice() {
        if (unlockPrice > 0) {
            return unlockPrice;
        }
        if (isLocked()) {
            return 10;
        }
        if (!isHidden()) {
            return 10;
        }
        return 10;
    }

    public int getUpdateNumber() {
        return updateNumber;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getColoredPixelCount() {
        return coloredPixelCount;
    }

    public void setUpdatedAt(long timestamp) {
        this.updatedAt = timestamp;
    }

    public void setTimeForAdAvailable(boolean timeForAdAvailable) {
        this.timeForAdAvailable = timeForAdAvailable;
    }

    public int getCategory() {
        return category;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isTimeForAdAvailable() {
        return timeForAdAvailable;
    }

    public void setPixelCount(int pixelCount) {
        this.pixelCount = pixelCount;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setElapsedSeconds(long newElapsedTime) {
        this.elapsedSeconds = newElapsedTime;
    }

    public void setShareFileName(String shareFileName) {
        this.shareFileName = shareFileName;
    }

    public void setColoredPixelCount(int coloredPixelCount) {
        this.coloredPixelCount = coloredPixelCount;
    }
}
