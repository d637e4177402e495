/*
 * Builds categories from JSON and indexes each one in two shared static maps, by title and by id;
 * VodMovie.parse reads the id map to attach movies to their category.
 */
package app.ui;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

public final class Category extends BaseCategory{
	public static HashMap<String, Category> categoriesByTitle = new HashMap<>();
	public static HashMap<String, Category> categoriesById = new HashMap<>();
	
	public Vector<VodMovie> movies = new Vector<VodMovie>();
	
	public boolean selected;
	public int totalCount;
	public int pageSize;
	public int loadedPages;
	public int index;

	public static Category parse(JSONObject json) {
		Category category = null;
		try {
			category = new Category();

			category.id = json.getString("id");
			category.title = json.getString("title");

			if (json.has("alias")) {
				json.getString("alias");
			}
			if (json.has("censored")) {
				category.censored =  json.getInt("censored");
			}
			else
			{
				category.censored = 0; 
			}

			// A later category with the same title or id replaces the earlier map entry. A missing
			// id or title throws first, so the method returns null and registers nothing.
			categoriesByTitle.put(category.title, category);
			categoriesById.put(category.id, category);

		} catch (Exception e) {
			e.printStackTrace();
			category = null;
		}
		return category;
	}
}
