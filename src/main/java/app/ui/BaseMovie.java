package app.ui;

/** Fields shared by the portal VOD items; VodMovie.parse fills them. */
public class BaseMovie {
	/**
	 * streamId is numeric, while movieId and categoryId are strings.
	 */
	public int streamId;
	public String url;
	public String categoryId;
	public String name;
	public String description;
	public String screenshotUrl;
	public String movieId;
	public String categoryName;
	public boolean censored;
}
