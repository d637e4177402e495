package app.model;

import java.io.Serializable;
import java.util.Vector;

/**
 * Simple serializable representation of a series season.
 * Holds a list of basic episode descriptors that belong to the season.
 */
public final class Season implements Serializable
{
	/** Season number. */
	public int seasonNumber;

	/** Vector of episode basics contained within this season. */
	public Vector<EpisodeBasic> episodes=new Vector<EpisodeBasic>();
}
