package app.model;

import app.ui.AppConfig;

/**
 * Simple holder for placeholder fallback values: two empty strings and
 * a default poster image URL.
 */
public final class PlaceholderDefaults {

    /** Default placeholder title. */
    public String defaultTitle = "";

    /** Default placeholder subtitle. */
    public String defaultSubtitle = "";

    /** Default poster URL. */
    public String defaultPosterUrl =
        AppConfig.assetsUrl + "avatar_movies_series1.jpg";
}
