/*
 * Checks the PIN typed into a parental-lock dialog against AppConfig.parentPassword. On a match it
 * puts the locked category into the movies adapter, loads the category's first page when needed,
 * refreshes the grid and closes the dialog. Empty or blank input, or a wrong PIN, only shows a
 * toast and leaves the dialog open for another try.
 */
package com.media.alriyadtifi;

import app.common.StringUtils;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.ui.AppCache;
import app.ui.Category;
import app.ui.AppConfig;

public final class PinConfirmListener implements View.OnClickListener {
    public final MoviesActivity activity;
    public final EditText pinInput;
    public final Category movie;
    public final Dialog pinDialog;

    public PinConfirmListener(MoviesActivity activity, EditText pinInput, Category movie, Dialog pinDialog) {
        this.activity = activity;
        this.pinInput = pinInput;
        this.movie = movie;
        this.pinDialog = pinDialog;
    }

    @Override
    public final void onClick(View view) {
        MoviesActivity context;
        if (!pinInput.getText().toString().equals("") && !StringUtils.isBlank(pinInput)) {
            if (AppConfig.parentPassword.equals(pinInput.getText().toString())) {
                // The adapter is created on first use so that the category can be assigned below.
                if (activity.moviesAdapter == null) {
                    activity.moviesAdapter = activity.new MoviesAdapter(activity);
                }
                activity.moviesAdapter.category = movie;
                // For the "*" category when it is not selected, movies load only while
                // AppCache.records holds fewer than totalCount. For example, 40 cached of 100
                // leads to loadMovies(movie, 0, 1).
                if (activity.moviesAdapter.category.id.equalsIgnoreCase("*") && !movie.selected) {
                    if (AppCache.records.size() < movie.totalCount) {
                        activity.loadMovies(movie, 0, 1);
                    }
                } else if (movie.loadedPages != 0 && movie.movies.size() >= movie.totalCount) {
                    // everything of this category is already loaded
                } else {
                    // Other categories load unless a page was already loaded and movies holds at
                    // least totalCount items.
                    activity.loadMovies(movie, 0, 1);
                }
                // The adapter is notified and reattached even when no load started, so the grid
                // shows the newly chosen category.
                activity.moviesAdapter.notifyDataSetChanged();
                activity.moviesGrid.setAdapter(activity.moviesAdapter);
                if (pinDialog.isShowing()) {
                    pinDialog.dismiss();
                }
            } else {
                context = activity;
                Toast.makeText(context, "Incorrect Pin", Toast.LENGTH_SHORT).show();
            }
        } else {
            context = activity;
            Toast.makeText(context, "Field cannot be empty", Toast.LENGTH_SHORT).show();
        }

    }
}
