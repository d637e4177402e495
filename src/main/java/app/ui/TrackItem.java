package app.ui;

import com.google.android.exoplayer2.source.TrackGroupArray;

/** One row of a player's audio, video or subtitle track list. */
public final class TrackItem {
    public int groupIndex;
    public TrackGroupArray trackGroups;
    public int rendererIndex;
    public String name;
    /**
     * -1 until a position is chosen.
     */
    public int selectedPosition = -1;

    public TrackItem(int groupIndex, TrackGroupArray trackGroups, int rendererIndex, String name) {
        this.groupIndex = groupIndex;
        this.trackGroups = trackGroups;
        this.rendererIndex = rendererIndex;
        this.name = name;
    }
}
