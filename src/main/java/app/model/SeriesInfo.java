package app.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

import app.ui.AppData;

/**
 * Holds lightweight metadata about a series. Fields are populated from JSON
 * and indexed through the static `seriesById` map for quick lookups.
 */
public final class SeriesInfo implements Serializable
{
	/** Display name/title of the series. */
	public String name;

	/** Unique series identifier. */
	public String seriesId;

	/** URL or filename of the series cover image. */
	public String cover;

	/** Plot/description text for the series. */
	public String plot;

	/** Category/group identifier this series belongs to. */
	public String categoryId;

	/** External TMDb id (as string) when available. */
	public String tmdbId;

	/** Raw rating string ("0" when missing or "n/a"). */
	public String rating;

	/** Release date when available. */
	public String releaseDate;

	/** YouTube trailer URL or id when provided. */
	public String trailerUrl;

	/** Timestamp/string indicating when the item was last modified. */
	public String lastModified;

	/** Optional backdrop image path/URL to display as background. */
	public String backdropPath;

	/** Global map of series indexed by `seriesId` for quick lookup across the app. */
	public static HashMap<String, SeriesInfo> seriesById=new HashMap<>();

	/**
	 * Parse a series JSON object into a SeriesInfo instance and register it
	 * into internal indexes used by the UI.
	 *
	 * Note: most fields are checked using has() and isNull() before calling
	 * getString.
	 */
	public static SeriesInfo get(JSONObject js){
		// Every missing or null field falls back to "", rating to "0" and lastModified to "No
		// Information", so readers see no null strings unless getString fails midway.
		SeriesInfo nm=new SeriesInfo();
		try{
			// Values read without being stored are still fetched, so a non-string value there
			// throws and skips every later field and all index registration.
			if(js.has("num")&&!js.isNull("num"))
			{js.getString("num");}if(js.has("name")&&!js.isNull("name"))
			{nm.name=js.getString("name");}else{nm.name="";}if(js.has("series_id")&&!js.isNull("series_id"))
			{nm.seriesId=js.getString("series_id");}else{nm.seriesId="";}if(js.has("cover")&&!js.isNull("cover"))
			{nm.cover=js.getString("cover");}else{nm.cover="";}if(js.has("genre")&&!js.isNull("genre"))
			{js.getString("genre");}if(js.has("plot")&&!js.isNull("plot"))
			{nm.plot=js.getString("plot");}else{nm.plot="";}if(js.has("tmdb")&&!js.isNull("tmdb"))
			{nm.tmdbId=js.getString("tmdb");}else{nm.tmdbId="";}if(js.has("category_id")&&!js.isNull("category_id"))
			{nm.categoryId=js.getString("category_id");}else{nm.categoryId="";}if(js.has("rating")&&!js.isNull("rating")&&!js.getString("rating").equalsIgnoreCase("n/a"))
			{nm.rating=js.getString("rating");}else{nm.rating="0";}if(js.has("releaseDate")&&!js.isNull("releaseDate"))
			{nm.releaseDate=js.getString("releaseDate");}else{nm.releaseDate="";}if(js.has("youtube_trailer")&&!js.isNull("youtube_trailer"))
			{nm.trailerUrl=js.getString("youtube_trailer");}else{nm.trailerUrl="";}if(js.has("last_modified"))
			{nm.lastModified=js.getString("last_modified");}else{nm.lastModified="No Information";}
			//backdrop_path
			try{if(js.has("backdrop_path")) {
				// Only the first element of the backdrop_path array is kept; an empty array or a
				// non-string element lands in the catch and leaves "".
				nm.backdropPath=(String) js.getJSONArray("backdrop_path").get(0);
			}else{
				nm.backdropPath="";
			}}catch(Exception ne){nm.backdropPath="";}
			// An unknown or empty category id gives null from the map, so the series is then only
			// added to the app-wide indexes.
			String categoryId=nm.categoryId;CategoryModel cat = CategoryModel.byId.get(categoryId);
			if(cat!=null){

				// Keyed by lastModified plus series id, so series with the same timestamp (or both
				// "No Information") are all kept, still listed by lastModified.
				cat.seriesIndex.put(nm.lastModified + " " + nm.seriesId, nm);}
			// Same key as the category index; a failure here is logged and does not
			// stop the seriesById registration below.
			try{AppData.series.put(nm.lastModified + " " + nm.seriesId, nm);}catch(Exception e){
				// A duplicate seriesId replaces the earlier entry, and every series missing an id
				// shares the "" key.
				e.printStackTrace();}seriesById.put(nm.seriesId, nm);}catch(Exception e){
					e.printStackTrace();}
					// The instance is returned even after a parse error, possibly with some fields
					// still null.
					return nm;}
				}
