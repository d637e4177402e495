package app.model;

/**
 * Lightweight text-based record with a title, a URL and further text fields.
 * Provides two constructors; the no-arg constructor initializes all fields
 * to empty strings.
 */
public final class TextRecord {
    public String title;
    public String subtitle;
    public String url;
    public String imageUrl;
    public String description;

    /**
     * Default constructor (no-arg). Calls the two-arg constructor with
     * empty defaults for title and url to maintain consistent initialization.
     */
    public TextRecord() {
        // Both delegated values are empty strings, so no field is ever null after this
        // constructor.
        this("", "");
    }

    /**
     * Construct a TextRecord with only title and url. The other fields
     * are initialized to empty strings.
     *
     * @param title primary display text.
     * @param url associated URL or identifier.
     */
    public TextRecord(String title, String url) {
        // Only title and url take the arguments, stored as given; the rest start as "".
        this.title = title;
        this.subtitle = "";
        this.url = url;
        this.imageUrl = "";
        this.description = "";
    }
}
