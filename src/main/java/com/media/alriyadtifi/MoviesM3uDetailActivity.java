/*
 * Shows one movie's details, passed in as intent extras, and starts playback of it. onCreate
 * copies the extras into fields, fills the text views and poster, paints a background from the
 * same image and sets window flags by device type. The play button's listener records the stream
 * in HistoryStore through addFavorite. It then picks a player activity from the saved preference
 * and starts it with a stream URL built from AppConfig and the stored credentials.
 */
package com.media.alriyadtifi;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.livetv.db.HistoryStore;
import app.ui.AppConfig;
import app.ui.LocaleHelper;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

public class MoviesM3uDetailActivity extends AppCompatActivity {
    public RelativeLayout topLayout;
    public ImageView poster;
    public TextView movieName, director, duration, rating, actors, year, description, genre;
    public Button watchmovie;
    public String username;
    public String password;
    /**
     * Image URL from the extras; a null, empty or n/a value selects the local placeholder poster.
     */
    public String movieImage = "";
    public String movieGenre = "";
    public String moviePlot = "";
    public String movieCast = "";
    public String movieRating = "";
    public String movieDirector = "";
    public String releaseDate = "";
    public String durationc = "";
    /**
     * Together with containerExtension, this forms the last path segment of the stream URL.
     */
    public String streamId;
    public String movieTitle;
    public String containerExtension;
    /**
     * History store that addFavorite writes the played movie's key into.
     */
    public HistoryStore favorites;
    /**
     * Passed on to the player unchanged; getInt returns 0 when the caller left them out.
     */
    public int mIndex, catIndex;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_m3u_detail);

        Log.d("MoviesM3uDetailActivity", "onCreate: movies single activity");
        // The credentials are copied from AppConfig here and reused later when the play URL is
        // built.
        username = AppConfig.username;
        password = AppConfig.password;
        favorites = new HistoryStore(MoviesM3uDetailActivity.this);
        // Every extra is read through getExtras(), so the activity must be launched with an extras
        // bundle; a missing string key leaves its field null.
        movieImage = getIntent().getExtras().getString("movieImage");
        movieGenre = getIntent().getExtras().getString("movieGenre");
        moviePlot = getIntent().getExtras().getString("moviePlot");
        movieCast = getIntent().getExtras().getString("movieCast");
        movieRating = getIntent().getExtras().getString("movieRating");
        movieDirector = getIntent().getExtras().getString("movieDirector");
        releaseDate = getIntent().getExtras().getString("releaseDate");
        durationc = getIntent().getExtras().getString("duration");
        streamId = getIntent().getExtras().getString("streamId");
        movieTitle = getIntent().getExtras().getString("name");
        containerExtension = getIntent().getExtras().getString("streamExt");
        getIntent().getExtras().getBoolean("isFav");
        mIndex = getIntent().getExtras().getInt("mIndex");
        catIndex = getIntent().getExtras().getInt("catIndex");


        movieName = (TextView) findViewById(R.id.movie_name_is);
        poster = (ImageView) findViewById(R.id.poster);
        watchmovie = (Button) findViewById(R.id.play_movie_button);

        rating = (TextView) findViewById(R.id.rating);
        genre = (TextView) findViewById(R.id.genre);
        year = (TextView) findViewById(R.id.year);
        duration = (TextView) findViewById(R.id.length);
        director = (TextView) findViewById(R.id.director);
        actors = (TextView) findViewById(R.id.actors);
        description = (TextView) findViewById(R.id.description);
        Button finish = (Button)findViewById(R.id.finish_movie_button);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        try {
            movieName.setText(movieTitle);
            // Null, empty and n/a (in any case) all fall back to the bundled placeholder;
            // otherwise the placeholder shows until the remote image loads.
            if (movieImage == null || movieImage.isEmpty() || movieImage.equalsIgnoreCase("n/a")) {
                Glide.with(this)

                        .load(R.drawable.placeholderblue1)
                        .into(poster);
            } else {
                Glide.with(this)
                        .load(movieImage)
                        .placeholder(R.drawable.placeholderblue1)
                        .into(poster);
            }
            try {
                rating.setText(movieRating);
            } catch (Exception e) {
                e.printStackTrace();
            }
            genre.setText(movieGenre);
            year.setText(releaseDate);
            duration.setText(durationc);
            director.setText(movieDirector);
            actors.setText(movieCast);
            description.setText(moviePlot);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            topLayout=(RelativeLayout)findViewById(R.id.top_relative_layout);
            getIntent().getExtras().getString("coverback");
            // Only null is checked here, so an empty or n/a value still goes to Glide and ends in
            // onLoadFailed, which sets the plain colour. A real image is decoded at only 3 by 5
            // pixels and then stretched over the layout, which leaves a soft wash of the poster's
            // colours.
            if (movieImage==null)
                topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
            else
            Glide.with(this)
                    .load(movieImage)
                    .override(3,5)

                    .centerCrop()
                    .into(new CustomTarget<Drawable>() {

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            topLayout.setBackground((Drawable) resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                        }


                    });
        }
        catch (Exception ex)
        {
            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
            ex.printStackTrace();
        }
        // Tablets also hide the action bar and the system UI; both branches keep the screen on and
        // go fullscreen.
        if (getResources().getBoolean(R.bool.isTablet)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(8);
            ActionBar actionBar = this.getActionBar();

            if(actionBar != null)
                actionBar.hide();
            HomeActivity.hideSystemUi(MoviesM3uDetailActivity.this);
        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        // The inner class reads this activity's fields at click time, so it uses the values set
        // above.
        watchmovie.setOnClickListener(new CallIntentListener());
    }

    /**
     * Records the movie, picks a player and starts it. History failures are caught, so playback
     * still starts.
     */
    private final class CallIntentListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                addFavorite(MoviesM3uDetailActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedPreferences playerPreferences = getSharedPreferences("playerPreferences", 0);
            // The saved value picks the player: vodijkplayer opens the Ijk activity, vodexoplayer
            // (also the default when nothing is saved) opens the Exo activity, and any other value
            // opens the VLC activity.
            String defaultPlayer = playerPreferences.getString("appplayer", "vodexoplayer");
            Intent vlcintent;
            // For example, with AppConfig.serverUrl S, user u, password p, stream 123 and
            // extension mkv, this gives S/movie/u/p/123.mkv.
            String url = AppConfig.serverUrl + "/movie/" + username + "/" + password + "/" + streamId + "." + containerExtension;

            if (defaultPlayer.equals("vodijkplayer"))
                vlcintent = new Intent(MoviesM3uDetailActivity.this, IjkMoviesMobilePlayerActivity.class);
            else if (defaultPlayer.equals("vodexoplayer"))
                vlcintent = new Intent(MoviesM3uDetailActivity.this, ExoMoviesMobilePlayerActivity.class);
            else
                vlcintent = new Intent(MoviesM3uDetailActivity.this, VlcMoviesMobileActivity.class);
            // Extras for the player activity; vodOrSeries marks this as a movie, and mIndex and
            // catIndex pass through from this activity's own extras.
            vlcintent.putExtra("url", url);
            vlcintent.putExtra("name", movieTitle);
            vlcintent.putExtra("description", moviePlot);

            vlcintent.putExtra("orgName",movieTitle);
            vlcintent.putExtra("logo", movieImage);
            vlcintent.putExtra("vodOrSeries", "vod");
            vlcintent.putExtra("mIndex",mIndex);
            vlcintent.putExtra("catIndex",catIndex);
            vlcintent.putExtra("sFocus","natural");
            vlcintent.putExtra("streamId",streamId);
            vlcintent.putExtra("mGenre",movieGenre);
            vlcintent.putExtra("mYear",releaseDate);
            startActivityForResult(vlcintent, 99);
        }
    }

    /**
     * Adds the key serverUrl + streamId, joined with no separator (for example S123), to the
     * history store unless getMovies already holds it, so replays add no duplicate. A null store
     * skips the update, and any exception is printed and ignored.
     */
    public static void addFavorite(MoviesM3uDetailActivity activity) {
        try {
            if (activity.favorites != null) {
                if (!activity.favorites.getMovies().contains(AppConfig.serverUrl + activity.streamId))
                    activity.favorites.addMovie(AppConfig.serverUrl + activity.streamId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(base));
    }
}
