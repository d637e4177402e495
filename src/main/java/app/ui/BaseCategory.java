package app.ui;

/** Fields shared by the portal categories; Category.parse fills them. */
public class BaseCategory {
	public String id;
	public String title;
	/**
	 * censored is an int here, unlike the boolean in BaseMovie.
	 */
	public int censored;
}
