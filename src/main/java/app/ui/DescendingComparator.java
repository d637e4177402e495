/*
 * Orders Movie objects by name, ignoring case and in reverse, so "b" sorts before "a". If either
 * name is null, the pair compares as equal.
 */
package app.ui;

import app.model.Movie;

import java.util.Comparator;

public final class DescendingComparator implements Comparator<Movie>
{ 

	@Override 
	public int compare(Movie v1, Movie v2)
	{ 
		int result=0;
		try{
			String ss1 = v1.name;
			if(ss1 != null){
				String ss2 = v2.name;
				if(ss2 != null){
					result=ss2.compareToIgnoreCase(ss1);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	} 

}
