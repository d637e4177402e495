/*
 * Holds the content loaded from the server in static fields that every screen shares, and builds
 * from them the name lists that category adapters show. Each names method builds a new Vector on
 * every call, with fixed rows such as ALL, FAVORITE, Favourite or History first and then one entry
 * per category in list order. So a category's adapter row is its list index plus the number of
 * fixed rows. The find methods go the other way, from a shown name back to the category object.
 */
package app.ui;

import app.model.CategoryGroup;
import app.model.CategoryModel;
import app.model.ChannelGroup;
import app.model.LiveCategory;
import app.model.LiveGroup;
import app.model.LiveStream;
import app.model.Movie;
import app.model.MovieGroup;
import app.model.SeasonDetail;
import app.model.SeriesInfo;
import app.model.StreamCategory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Lists loaded from the server, one holder per content type. The ...Names() lists go straight to
 * the category adapters, so they start with the screen's fixed rows.
 */
public final class AppData {

    // Xtream live
    public static Vector<LiveStream> liveStreams = new Vector<>();
    public static Vector<LiveStream> archivedStreams = new Vector<>();
    // row 0 of the catch-up list is "all", so index 0 holds a placeholder
    public static Vector<String> archiveCategoryIds = new Vector<>(Collections.singletonList("*"));
    public static Vector<StreamCategory> liveCategories = new Vector<>();
    // categories of the channel database (TvBox screen)
    public static Vector<LiveCategory> savedLiveCategories = new Vector<>();

    // Xtream VOD
    public static Vector<CategoryGroup> vodCategories = new Vector<>();
    /**
     * The reverse comparator keeps keys in descending String order, so iteration runs from the
     * highest key to the lowest; because this is String order, "9" comes before "10".
     */
    public static TreeMap<String, Movie> movies = new TreeMap<>(Collections.reverseOrder());
    public static Movie latestMovie;
    public static Movie selectedMovie;

    // Xtream series
    public static Vector<CategoryModel> seriesCategories = new Vector<>();
    /**
     * Uses the same descending String key order as movies.
     */
    public static TreeMap<String, SeriesInfo> series = new TreeMap<>(Collections.reverseOrder());
    public static SeriesInfo selectedSeries;
    // seasons of the open series
    public static HashMap<Integer, SeasonDetail> seasons = new HashMap<>();

    // M3U groups, registered in their groupsById under the group title
    public static Vector<LiveGroup> m3uLiveGroups = new Vector<>();
    public static Vector<MovieGroup> m3uMovieGroups = new Vector<>();
    public static Vector<ChannelGroup> m3uSeriesGroups = new Vector<>();

    // favourites of the screen on show
    public static Vector<String> favouriteIds = new Vector<>();
    public static Vector<String> favouriteNames = new Vector<>();

    public static Object lock = new Object();

    /**
     * Row i of the result names archiveCategoryIds[i]. Row 0 is ALL for the placeholder, and each
     * later id shows its StreamCategory name, or the raw id when StreamCategory.byId has no entry
     * for it.
     */
    public static Vector<String> archiveCategoryNames() {
        Vector<String> names = new Vector<>();
        names.add("ALL");
        for (int i = 1; i < archiveCategoryIds.size(); i++) {
            StreamCategory category = StreamCategory.byId.get(archiveCategoryIds.get(i));
            names.add(category != null ? category.name : archiveCategoryIds.get(i));
        }
        return names;
    }

    /** Favourite and History rows first (ONExoTvPlayerActivity). */
    public static Vector<String> liveCategoryNames() {
        // Rows 0 and 1 are fixed, so the category at index i in liveCategories lands on row i + 2.
        Vector<String> names = new Vector<>();
        names.add("Favourite");
        names.add("History");
        for (StreamCategory category : liveCategories) {
            names.add(category.name);
        }
        return names;
    }

    /** Only the Favourite row first (ExoMobileChannelsActivity). */
    public static Vector<String> mobileLiveCategoryNames() {
        Vector<String> names = liveCategoryNames();
        // Drops History at index 1, so Favourite stays at row 0 and each category moves to row i +
        // 1.
        names.remove(1);
        return names;
    }

    public static StreamCategory findLiveCategory(String name) {
        for (StreamCategory category : liveCategories) {
            // Matches the exact, case-sensitive name; the first match wins, and null means no
            // category has that name.
            if (category.name.equals(name)) {
                return category;
            }
        }
        return null;
    }

    public static LiveCategory findSavedLiveCategory(String name) {
        for (LiveCategory category : savedLiveCategories) {
            // Null entries of savedLiveCategories are skipped rather than dereferenced.
            if (category != null && category.name.equals(name)) {
                return category;
            }
        }
        return null;
    }

    public static Vector<String> vodCategoryNames() {
        // ALL and FAVORITE take rows 0 and 1, so vodCategories[i] is row i + 2;
        // seriesCategoryNames keeps the same layout.
        Vector<String> names = new Vector<>();
        names.add("ALL");
        names.add("FAVORITE");
        for (CategoryGroup category : vodCategories) {
            names.add(category.name);
        }
        return names;
    }

    public static Vector<String> seriesCategoryNames() {
        Vector<String> names = new Vector<>();
        names.add("ALL");
        names.add("FAVORITE");
        for (CategoryModel category : seriesCategories) {
            names.add(category.name);
        }
        return names;
    }

    public static Vector<String> m3uLiveGroupNames() {
        return groupNames(m3uLiveGroups, LiveGroup.groupsById);
    }

    public static Vector<String> m3uMovieGroupNames() {
        return groupNames(m3uMovieGroups, MovieGroup.groupsById);
    }

    public static Vector<String> m3uSeriesGroupNames() {
        return groupNames(m3uSeriesGroups, ChannelGroup.groupsById);
    }

    // Favourite and History rows, then the title each group is registered under
    private static <T> Vector<String> groupNames(Vector<T> groups, HashMap<String, T> byTitle) {
        // Inverts the title-to-group map so each group can be named in the order of the groups
        // vector. Groups are matched by equals and hashCode, and a group registered under two
        // titles keeps whichever title the HashMap iterates last.
        HashMap<T, String> titles = new HashMap<>();
        for (Map.Entry<String, T> entry : byTitle.entrySet()) {
            titles.put(entry.getValue(), entry.getKey());
        }
        Vector<String> names = new Vector<>();
        names.add("Favourite");
        names.add("History");
        for (T group : groups) {
            // A group missing from byTitle gets a null name at its row.
            names.add(titles.get(group));
        }
        return names;
    }
}
