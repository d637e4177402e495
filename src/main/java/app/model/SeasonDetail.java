package app.model;

import java.io.Serializable;
import java.util.Vector;

/**
 * Simple serializable representation of a series season.
 * Holds a list of detailed episode descriptors that belong to the season.
 */
public final class SeasonDetail implements Serializable
{
	/** Season number. */
	public int seasonNumber;

	/** Vector of episode details contained within this season. */
	public Vector<EpisodeDetail> episodes=new Vector<EpisodeDetail>();
}
