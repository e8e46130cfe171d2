package com.zennofen.abriiz.game.data;

/**
 * Tracks whether an object has changes that still need to be synced.
 */
public interface DirtyMarker {

    public boolean isDirty();

    /**
     * Only raises the flag; clearing it goes through resetDirty instead.
     */
    public void setDirty();

    public void resetDirty();
}
