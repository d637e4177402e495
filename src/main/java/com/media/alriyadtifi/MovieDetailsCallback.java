/*
 * Fills the single-movie screen from a movie-details JSON reply whose fields follow TMDB's layout.
 * The backdrop, the trailers and the cast are each read in their own try block, so a failure in
 * one still lets the others run. The reply is ignored while the activity is not resumed, when it
 * starts with a lower-case HTML doctype, or when it is the literal text "null". Trailers and cast
 * members are appended to lists owned by the activity, which then updates the trailer section's
 * visibility and the cast grid's adapter.
 */
package com.media.alriyadtifi;

import com.android.volley.Response;

import android.view.View;

import app.model.PlaceholderDefaults;
import app.ui.AppConfig;
import app.model.ValueWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MovieDetailsCallback implements Response.Listener {
    public final MoviesOneSingleActivity activity;

    @Override
    public final void onResponse(Object result) {
        String response = (String) result;
        try {
            // The resumed check keeps the callback from touching views of a screen that is no
            // longer in the foreground.
            if (activity.resumed && !response.startsWith("<!doctype")) {
                if (!response.equals("null")) {
                    JSONObject json = new JSONObject(response);

                    try {
                        if (json.has("backdrop_path")) {
                            // Example: backdrop_path "/abc.jpg" gives tmdbImageUrl +
                            // "w1280/abc.jpg", the 1280-pixel-wide image.
                            activity.coverUrl = AppConfig.tmdbImageUrl + "w1280" + json.getString("backdrop_path");
                            MoviesOneSingleActivity.loadCover(activity);
                        } else {
                            activity.applyBackground();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A missing backdrop or any error while building it falls back to
                        // applyBackground, so the screen always gets some background.
                        activity.applyBackground();
                    }

                    try {
                        if (json.has("videos")) {
                            JSONObject videosJson = json.getJSONObject("videos");
                            JSONArray results = videosJson.getJSONArray("results");
                            if (results != null && results.length() > 0) {
                                for (int i = 0; i < results.length(); ++i) {
                                    JSONObject videoObj = results.getJSONObject(i);
                                    ValueWrapper video = new ValueWrapper();
                                    // Only videos whose site is YouTube, in any letter case, are
                                    // kept. Entries from other sites are skipped.
                                    if (videoObj.has("site") && videoObj.getString("site").equalsIgnoreCase("YouTube")) {
                                        // A YouTube entry without a usable key is still added,
                                        // with its value left unset.
                                        if (MoviesOneSingleActivity.hasJsonValue(activity, videoObj, "key")) {
                                            video.value = videoObj.getString("key");
                                            videoObj.getString("key");
                                        }
                                        try {
                                            // Trailers in the activity's language go to the front
                                            // and others to the back. With language "en", an
                                            // English trailer found after French ones is shown
                                            // first, and several matches end up in reverse order
                                            // because each one is inserted at index 0.
                                            if (activity.language != null && !activity.language.isEmpty() && videoObj.has("iso_639_1")) {
                                                if (activity.language.equalsIgnoreCase(videoObj.getString("iso_639_1"))) {
                                                    activity.trailerList.add(0, video);
                                                } else {
                                                    activity.trailerList.add(video);
                                                }
                                            } else {
                                                activity.trailerList.add(video);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                        // Visibility is judged on the whole list, so entries already in
                        // trailerList before this reply also keep the section visible.
                        if (!activity.trailerList.isEmpty()) {
                            activity.trailerLayout.setVisibility(View.VISIBLE);
                        } else {
                            activity.trailerLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (json.has("credits")) {
                            JSONObject creditsJson = json.getJSONObject("credits");
                            JSONArray castArray = creditsJson.getJSONArray("cast");
                            if (castArray != null && castArray.length() > 0) {
                                for (int i = 0; i < castArray.length(); ++i) {
                                    JSONObject castObj = castArray.getJSONObject(i);
                                    // Each cast entry is added even when its name, character or
                                    // picture are missing, and those fields keep their defaults.
                                    PlaceholderDefaults cast = new PlaceholderDefaults();
                                    if (MoviesOneSingleActivity.hasJsonValue(activity, castObj, "id")) {
                                        castObj.getString("id");
                                    }
                                    if (MoviesOneSingleActivity.hasJsonValue(activity, castObj, "name")) {
                                        cast.defaultTitle = castObj.getString("name");
                                    }
                                    if (MoviesOneSingleActivity.hasJsonValue(activity, castObj, "character")) {
                                        cast.defaultSubtitle = castObj.getString("character");
                                    }
                                    if (MoviesOneSingleActivity.hasJsonValue(activity, castObj, "profile_path")) {
                                        // w185 asks for the 185-pixel-wide profile image.
                                        cast.defaultPosterUrl = AppConfig.tmdbImageUrl + "w185" + castObj.getString("profile_path");
                                    }
                                    activity.castList.add(cast);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A new adapter is created and attached only when there is at least one cast
                    // member; otherwise the grid keeps whatever adapter it had.
                    if (!activity.castList.isEmpty()) {
                        activity.castAdapter = activity.new CastAdapter(activity, activity.castList);
                        activity.castGrid.setAdapter(activity.castAdapter);
                        activity.castAdapter.notifyDataSetChanged();
                        activity.castGrid.invalidate();
                    }
                }
            }
        } catch (Exception e) {
            // This outer catch covers a body that is not valid JSON, so nothing on the screen
            // changes in that case.
            e.printStackTrace();
        }

    }

    public MovieDetailsCallback(MoviesOneSingleActivity activity) {
        this.activity = activity;
    }
}
