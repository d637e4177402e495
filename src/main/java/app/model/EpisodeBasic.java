package app.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Basic episode metadata parsed from an episode JSON object.
 */
public final class EpisodeBasic implements Serializable
{
	/** Episode numeric id string. */
	public String id;

	/** Episode number within the season (string). */
	public String episodeNum;

	/** Container/extension for the episode stream. */
	public String containerExtension;

	/**
	 * Parse a JSONObject of a basic episode (may contain nested `info`).
	 */
	public static EpisodeBasic get(JSONObject js){
		// Required fields use getString without checks, so a missing id, episode_num, title or
		// container_extension stops parsing and leaves later fields null.
		EpisodeBasic epi=new EpisodeBasic();
		try{
			epi.id=js.getString("id");		
			epi.episodeNum=js.getString("episode_num");
			js.getString("title");
			epi.containerExtension=js.getString("container_extension");
			// A missing info object is logged and ignored; the duration is read but not stored.
			try{JSONObject infoJs=js.getJSONObject("info");
			if(infoJs.has("duration")){
				infoJs.getString("duration");
			}}catch(Exception e){e.printStackTrace();}}catch(Exception e){e.printStackTrace();}return epi;}
}
