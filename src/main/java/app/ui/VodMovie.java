/*
 * Parses VOD movie JSON into VodMovie objects and registers each in two shared static maps, keyed
 * by name and by id. A movie is also appended to its Category's movie list when
 * Category.categoriesById knows its category id. Optional fields keep empty-string defaults when
 * absent. The id, cmd, name, description, screenshot_uri, censored and protocol fields are
 * required. needsLink then reports true for a custom protocol or for a url without an http, https,
 * rtmp or rtsp scheme.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VodMovie extends BaseMovie{

	public String added = "";
	public String protocol;
	public int hasFiles;
	public String director = "";
	public String actors = "";
	public String time = "";
	public String year = "";
	public String age = "";
	public String rating = "";
	public ArrayList series= new ArrayList();
	public String extra = "";
	public String genre = "";
	public String seriesParam = "";

	public static HashMap<String, VodMovie> moviesByName = new HashMap<>();
	public static HashMap<String, VodMovie> moviesById = new HashMap<>();

	public static VodMovie parse(JSONObject json, String serverUrl, boolean update) {
		VodMovie movie = null;
		try {
				
			movie = new VodMovie();

			movie.streamId = Integer.parseInt(json.getString("id"));
			String cmd = json.getString("cmd");
			int pos = cmd.indexOf(" ");
			movie.url = pos > 0 ? cmd.substring(pos + 1) : cmd;
			movie.categoryId = json.has("category_id") ? json.getString("category_id") : json
					.getString("genre_id");
			movie.name = json.getString("name");
			
			// Without update, a name already in moviesByName returns null before the rest is
			// parsed, so duplicates by name are skipped. With update, the new object replaces the
			// old map entries.
			if (!update && moviesByName.containsKey(movie.name)) {
				return null;
			}
			
			movie.description = json.getString("description");

			String screenshot = json.getString("screenshot_uri");

			// Relative screenshot paths become absolute. For example, "/img/1.jpg" with serverUrl
			// "host:80" becomes PortalConfig.scheme + "://host:80/img/1.jpg".
			if (!screenshot.startsWith("http://")
					&& !screenshot.startsWith("https://")) {
				screenshot = PortalConfig.scheme + "://"
						+ serverUrl + screenshot;
			}
			movie.screenshotUrl = screenshot;

			movie.movieId = json.getString("id");

			if (json.has("director")) {
				movie.director = json.getString("director");
			}

			if (json.has("actors")) {
				movie.actors = json.getString("actors");
			}

			if (json.has("age")) {
				movie.age = json.getString("age");
			}

			if (json.has("genres_str")) {
				movie.genre = json.getString("genres_str");
			}

			if (json.has("year")) {
				movie.year = json.getString("year");
			}
			
			if (json.has("time")) {
				movie.time = json.getString("time");
			}

			// An IMDb rating wins over a TMDB rating when both exist. With neither, the rating
			// stays empty.
			if (json.has("rating_imdb")) {
				movie.rating = json.getString("rating_imdb");
			} else if (json.has("tmdb_rating")) {
				movie.rating = json.getString("tmdb_rating");
			}
			
			if (json.has("rating_mpaa")) {
				json.getString("rating_mpaa");
			}
			
			
			if (json.has("added")) {
				movie.added = json.getString("added");
			}

			if (json.has("has_files")) {
				movie.hasFiles = json.getInt("has_files");
			}
			
			if (json.has("series")) {
				try {
					ArrayList mSeries = new ArrayList();
					JSONArray  seriesJason=json.getJSONArray("series");
					
					// Entries are stored in reverse JSON order, so ["1","2","3"] becomes [3, 2,
					// 1]. A malformed array is ignored and keeps the empty default list.
					for(int i=seriesJason.length()-1;i>=0;i--){
						mSeries.add(seriesJason.getString(i));
					}
					
					movie.series = mSeries;
				} catch (JSONException jExc) {
					
				}
			}
			
			String censored = json.getString("censored");
			// Only 1 marks the movie censored, and any other number clears it. A missing or
			// non-numeric value throws and ends parsing.
			if(Integer.parseInt(censored)==1) {
				movie.censored = true;
			}
			else {
				movie.censored = false;
			}
			
			movie.protocol = json.getString("protocol").trim();
			
			try {
			if (json.has("kinopoisk_id")) {
				json.getString("kinopoisk_id");	
			}
			
			}
			catch(Exception e) {
				e.printStackTrace();
			}

			Category category = (Category) Category.categoriesById
					.get(movie.categoryId);
			// With an unknown category id, the movie gets no category name and joins no category
			// list, but it is still registered in both maps below.
			if (category != null) {
				movie.categoryName = category.title;
				category.movies.add(movie);
			}
		}

		catch (Exception e) {
			// After the object is created, any parse failure returns the partly filled movie
			// without putting it in either map.
			e.printStackTrace();
			return movie;
		}
		try {
			moviesByName.put(movie.name, movie);
		}
		catch(Exception e)
		{
			return null;
		}
		
		try
		{
			moviesById.put(movie.movieId, movie);
		}
		catch(Exception e)
		{
			
		}
		return movie;
	}
	
	public boolean needsLink() {
		// A custom protocol needs a link whatever the url holds.
		if(protocol!=null && protocol.equalsIgnoreCase("custom"))
		{
			return true;
		}
		
		if(url.startsWith("http://")|| url.startsWith("https://")|| url.startsWith("rtmp://")||url.startsWith("rtsp://")) {
			return false; //not local
		}
		else
		{
			return true;
		}
	}
}
