package app.seasondetail;

/** Season and episode selection of the series season screen, shared with its listeners and adapter. */
public final class ActivityState {
    /** Row of the selected season in the season list. */
    public static int selectedSeasonIndex;
    /** Number of the selected season. */
    public static int selectedSeasonNumber;
    /** Last watched season and episode of the series, from SeriesDatabase. */
    public static String selectedSeason = "";
    public static String selectedEpisode = "";
    /** Season and episode last launched from this screen. */
    public static String playingSeason = "";
    /**
     * All fields are static, so their values carry over from one opening of the screen to the next
     * while the process lives.
     */
    public static String playingEpisode = "";
}
