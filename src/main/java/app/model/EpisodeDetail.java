package app.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Detailed episode info parsed from an episode JSON object.
 */
public final class EpisodeDetail implements Serializable
{
	/** Episode numeric id string. */
	public String id;

	/** Episode number within the season (string). */
	public String episodeNum;

	/** Episode title/name. */
	public String title;

	/** Container/extension for the episode stream. */
	public String containerExtension;

	/** Image URL for episode thumbnail. */
	public String image;

	/** Release date string (provider format). */
	public String releaseDate;

	/** Rating string (may be empty). */
	public String rating;

	/** Duration string for the episode. */
	public String duration;

	/** Plot/description for the episode. */
	public String plot;

	/**
	 * Parse an episode JSON object (including optional info) and build
	 * an EpisodeDetail instance. If reading the info block fails, its
	 * fields are reset to empty strings.
	 */
	public static EpisodeDetail get(JSONObject js){
		// Missing top-level fields throw to the outer catch, leaving remaining fields null.
		EpisodeDetail epi=new EpisodeDetail();
		try{
			epi.id=js.getString("id");
			epi.episodeNum=js.getString("episode_num");
			epi.title=js.getString("title");
			epi.containerExtension=js.getString("container_extension");
			try{
				// Without an info block the five info fields stay null rather than empty, unlike
				// the reset in the catch below.
				if(js.has("info")){
					JSONObject infoJs=js.getJSONObject("info");
					// Each info key is optional; absent keys become "" so the UI gets strings.
					if(infoJs.has("movie_image")){epi.image=infoJs.getString("movie_image");}else{epi.image="";}
					if(infoJs.has("releasedate")){epi.releaseDate=infoJs.getString("releasedate");}else{epi.releaseDate="";}	
					if(infoJs.has("rating")){epi.rating=infoJs.getString("rating");}else{epi.rating="";}	
					if(infoJs.has("duration")){epi.duration=infoJs.getString("duration");}else{epi.duration="";}	
					if(infoJs.has("plot")){epi.plot=infoJs.getString("plot");}else{epi.plot="";}									
				}}
			catch(Exception e){
				// On any failure in info, all five info fields are reset together, discarding
				// values already read before the failure.
				epi.image="";
				epi.releaseDate="";	
				epi.rating="";	
				epi.duration="";	
				epi.plot="";
				e.printStackTrace();}}catch(Exception e){e.printStackTrace();}return epi;}
}
