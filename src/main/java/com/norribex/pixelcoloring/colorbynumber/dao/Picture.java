package com.norribex.pixelcoloring.colorbynumber.dao;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

public class Picture {

    public Long id;
    public long number;
    public String title;
    public String description;
    public byte[] pixels;

    public long updatedAt;
    public boolean favorite;

    public String tag;

    public int rows;

    public int columns;

    public int cellWidth;

    public int cellHeight;

    public int maxColors;

    /**
     * 是否已完成
     */
    public boolean completed;
    public boolean locked;

    public int stars;

    public int hintCount;

    public int progress;

    public int zoom;

    public long elapsedSeconds;

    public int rank;

    public boolean unlocked;

    public boolean saved;

    public int category;

    /**
     * The pixels array is kept as passed, so later changes to that array show up in this picture.
     */
    public Picture(Long id, long number, String title, String description, byte[] pixels, long updatedAt, boolean favorite, String tag, int rows, int columns, int cellWidth, int cellHeight, int maxColors, boolean completed, boolean locked, int stars, int hintCount, int progress, int zoom, long elapsedSeconds, int rank, boolean unlocked, boolean saved, int category) {
        this.id = id;
        this.number = number;
        this.title = title;
        this.description = description;
        this.pixels = pixels;
        this.updatedAt = updatedAt;
        this.favorite = favorite;
        this.tag = tag;
        this.rows = rows;
        this.columns = columns;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.maxColors = maxColors;
        this.completed = completed;
        this.locked = locked;
        this.stars = stars;
        this.hintCount = hintCount;
        this.progress = progress;
        this.zoom = zoom;
        this.elapsedSeconds = elapsedSeconds;
        this.rank = rank;
        this.unlocked = unlocked;
        this.saved = saved;
        this.category = category;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * The array is stored by reference, not copied.
     */
    public void setPixels(byte[] bytes) {
        this.pixels = bytes;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public int getCategory() {
        return category;
    }

    /**
     * Equality covers every field except saved and category. Pixels are compared by content, and
     * two null ids count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Picture.class != o.getClass()) return false;
        Picture picture = (Picture) o;
        return (Objects.equals(picture.getId(), getId()) &&
                picture.getNumber() == getNumber()) &&
                Objects.equals(picture.getTitle(), getTitle()) &&
                Objects.equals(picture.getDescription(), getDescription()) &&
                picture.getUpdatedAt() == getUpdatedAt() &&
                picture.isFavorite() == isFavorite() &&
                Objects.equals(picture.getTag(), getTag()) &&
                picture.getRows() == getRows() &&
                picture.getColumns() == getColumns() &&
                picture.getCellWidth() == getCellWidth() &&
                picture.getCellHeight() == getCellHeight() &&
                picture.getMaxColors() == getMaxColors() &&
                picture.isCompleted() == isCompleted() &&
                picture.isLocked() == isLocked() &&
                picture.getStars() == getStars() &&
                picture.getHintCount() == getHintCount() &&
                picture.getProgress() == getProgress() &&
                picture.getZoom() == getZoom() &&
                picture.getElapsedSeconds() == getElapsedSeconds() &&
                picture.getRank() == getRank() &&
                picture.isUnlocked() == isUnlocked() &&
                Arrays.equals(picture.getPixels(), getPixels());
    }

    /**
     * Fields this constructor does not take default to title null, an empty pixel array, updatedAt
     * 0, not favorite, tag null, cell sizes 0 and elapsed 0. Unlocked and saved both start true.
     */
    public Picture(Long id, long number, String description, int rows, int columns, int maxColors, boolean completed, boolean locked, int stars, int hintCount, int progress, int zoom, int rank, int category) {
        this(id, number, null, description, new byte[0], 0, false, null, rows, columns, 0, 0, maxColors, completed, locked, stars, hintCount, progress, zoom, 0, rank, true, true, category);
    }

    public boolean isFavorite() {
        return favorite;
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

    public int getColumns() {
        return columns;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public byte[] getPixels() {
        return pixels;
    }

    public int getRows() {
        return rows;
    }

    /**
     * A positive progress value is returned as the limit. Otherwise the limit follows columns: 1
     * gives 2, 2 gives 5, and anything else gives 10.
     */
    public int getHintLimit() {
        if (getProgress() > 0) {
            return getProgress();
        }
        // 未设置时按 columns 取默认值
        if (columns == 1) {
            return 2;
        }
        if (columns == 2) {
            return 5;
        }
        return 10;
    }

    protected int getProgress() {
        return progress;
    }

    /**
     * The number is left-padded with zeros to at least 7 characters, so 42 gives "0000042.bmp".
     * Longer numbers are not cut.
     */
    public String getFileName() {
        return String.format("%7s", String.valueOf(getNumber())).replace(' ', '0') + ".bmp";
    }

    public long getNumber() {
        return number;
    }

    public String getTag() {
        return tag;
    }

    /**
     * A zero elapsed time yields an empty string rather than "00:00". The hours field only appears
     * when it is non-zero, so 125 s gives "02:05" and 3725 s gives "01:02:05".
     */
    public String formatElapsedTime() {
        if (elapsedSeconds == 0) {
            return "";
        }
        int seconds = (int) elapsedSeconds % 60;
        int minutes = (int) ((elapsedSeconds / 60) % 60);
        // Hours wrap at 24, so 90000 s shows as "01:00:00".
        int hours = (int) ((elapsedSeconds / 3600) % 24);
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
    }

    public int getRank() {
        return rank;
    }

    public int getZoom() {
        return zoom;
    }

    public long getElapsedSeconds() {
        return elapsedSeconds;
    }

    /**
     * A positive stored hintCount is returned as is. Zero or a negative value yields 10 whatever
     * the completed or locked state.
     */
    public int getHintCount() {
        if (hintCount > 0) {
            return hintCount;
        }
        if (isCompleted()) {
            return 10;
        }
        if (!isLocked()) {
            return 10;
        }
        return 10;
    }

    public int getStars() {
        return stars;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public void setUpdatedAt(long timestamp) {
        this.updatedAt = timestamp;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public int getMaxColors() {
        return maxColors;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setElapsedSeconds(long newElapsedTime) {
        this.elapsedSeconds = newElapsedTime;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }
}
