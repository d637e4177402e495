/*
 * Offers one button that wipes local app state. On click it deletes the category database and the
 * channel database file, and clears a list of named preference files. It then removes the app
 * cache directory and any .apk files in the external download folder. Finally it shows a progress
 * dialog for three seconds, followed by a toast. The database helpers are built in onCreateView
 * and kept in fields for the click handler. The cache and download steps each have their own try,
 * so a failure there does not stop later steps; a failure in the preference steps ends the handler
 * through the outer catch.
 */
package app.ui;

import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.livetv.db.CategoryDatabase;
import app.livetv.db.ChannelDatabase;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;
import com.media.alriyadtifi.SettingActivity;

import java.io.File;

public class ClearCacheFragment extends Fragment {
    /**
     * Category database helper; its deleteDb is the first cleanup step on click.
     */
    public CategoryDatabase cacheCleaner;
    public Button clearCacheButton;
    /**
     * Used only for its context, which deletes the channel database by file name.
     */
    public ChannelDatabase channelDb;
    public boolean isTablet;
    public DisplayMetrics metrics;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        this.metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
        // Same layout rule as the other settings screens: TV layout first, then tablet, then
        // phone.
        View inflate = layoutInflater.inflate(HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService("uimode"), this.metrics.densityDpi) ? R.layout.fragment_clear_cache_tv : this.isTablet ? R.layout.fragment_clear_cache : R.layout.fragment_clear_cache_mobile, viewGroup, false);
        this.cacheCleaner = new CategoryDatabase(getActivity());
        this.channelDb = new ChannelDatabase(getActivity());
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService("input_method");
        this.clearCacheButton = (Button) inflate.findViewById(R.id.clear_cache_btn);
        try {
            // Key handling is delegated to SettingKeyListener with this fragment; if attaching it
            // throws, the exception is printed and the click listener below is still set.
            this.clearCacheButton.setOnKeyListener(new SettingKeyListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.clearCacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    if (ClearCacheFragment.this.cacheCleaner != null) {
                        ClearCacheFragment.this.cacheCleaner.deleteDb();
                    }
                    if (ClearCacheFragment.this.channelDb != null) {
                        try {
                            // The database is removed through the helper's Context by name;
                            // deleteDatabase deletes the file with its journal files and returns
                            // false if nothing was there, which is not checked.
                            Context dbContext = ClearCacheFragment.this.channelDb.context;
                            if (dbContext != null) {
                                dbContext.deleteDatabase("LiveTvChannelsDB111");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Mode 0 is Context.MODE_PRIVATE. All handles are fetched first and cleared
                    // afterwards.
                    SharedPreferences sharedPreferences = ClearCacheFragment.this.getActivity().getSharedPreferences("sortContentPreferences", 0);
                    SharedPreferences sharedPreferences2 = ClearCacheFragment.this.getActivity().getSharedPreferences("LiveScreenPreferences", 0);
                    SharedPreferences sharedPreferences3 = ClearCacheFragment.this.getActivity().getSharedPreferences("Preferences", 0);
                    SharedPreferences sharedPreferences4 = ClearCacheFragment.this.getActivity().getSharedPreferences("StbHwPreferences", 0);
                    SharedPreferences sharedPreferences5 = ClearCacheFragment.this.getActivity().getSharedPreferences("livetvPreferences", 0);
                    SharedPreferences sharedPreferences6 = ClearCacheFragment.this.getActivity().getSharedPreferences("vodPreferences", 0);
                    SharedPreferences sharedPreferences7 = ClearCacheFragment.this.getActivity().getSharedPreferences("liveplayerPreferences1", 0);
                    SharedPreferences sharedPreferences8 = ClearCacheFragment.this.getActivity().getSharedPreferences("playerPreferences", 0);
                    SharedPreferences sharedPreferences9 = ClearCacheFragment.this.getActivity().getSharedPreferences("Preferences", 0);
                    SharedPreferences sharedPreferences10 = ClearCacheFragment.this.getActivity().getSharedPreferences("MainScreenPreferences", 0);
                    SharedPreferences sharedPreferences11 = ClearCacheFragment.this.getActivity().getSharedPreferences("SortManagementPref", 0);
                    SharedPreferences sharedPreferences12 = ClearCacheFragment.this.getActivity().getSharedPreferences("stblanguagepref", 0);
                    int i = SettingActivity.DEFAULT_INDEX;
                    SharedPreferences sharedPreferences13 = ClearCacheFragment.this.getActivity().getSharedPreferences("backgroundPref", 0);
                    // clear() then apply() empties each file's contents in memory at once and
                    // writes to disk asynchronously; the preference files themselves stay in
                    // place.
                    sharedPreferences.edit().clear().apply();
                    sharedPreferences2.edit().clear().apply();
                    sharedPreferences3.edit().clear().apply();
                    sharedPreferences4.edit().clear().apply();
                    sharedPreferences5.edit().clear().apply();
                    sharedPreferences6.edit().clear().apply();
                    sharedPreferences7.edit().clear().apply();
                    sharedPreferences8.edit().clear().apply();
                    sharedPreferences9.edit().clear().apply();
                    sharedPreferences10.edit().clear().apply();
                    sharedPreferences11.edit().clear().apply();
                    sharedPreferences12.edit().clear().apply();
                    sharedPreferences13.edit().clear().apply();
                    try {
                        // The boolean result of deleteRecursive is ignored, and a thrown exception
                        // is swallowed so the download cleanup still runs.
                        ClearCacheFragment.deleteRecursive(ClearCacheFragment.this.getActivity().getCacheDir());
                    } catch (Exception e) {
                    }
                    try {
                        // Path is the external storage root plus /download/. A missing folder is
                        // created rather than scanned, so the first click on a device without it
                        // leaves an empty folder.
                        String str = Environment.getExternalStorageDirectory() + "/download/";
                        File file = new File(str);
                        if (!file.exists()) {
                            new File(str).mkdirs();
                        } else {
                            File[] listFiles = file.listFiles();
                            if (listFiles != null) {
                                for (int i2 = 0; i2 < listFiles.length; i2++) {
                                    // Only top-level names ending in lowercase .apk are deleted;
                                    // endsWith is case-sensitive, so .APK files, subfolders and
                                    // other files stay, and each delete result is unchecked.
                                    if (listFiles[i2].getName().endsWith(".apk")) {
                                        listFiles[i2].delete();
                                    }
                                }
                            }
                        }
                    } catch (Exception e2) {
                    }
                    // The dialog appears after all deletions above have already run on the main
                    // thread; it only fills a fixed wait.
                    final ProgressDialog progressDialog = new ProgressDialog(ClearCacheFragment.this.getActivity());
                    progressDialog.setMessage(ClearCacheFragment.this.getResources().getString(R.string.refreshing_please_wait));
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                    // new Handler() binds to the current thread's looper, the main thread here
                    // since this runs inside onClick. After 3000 ms it dismisses the dialog and
                    // shows a long toast only while the fragment is still added, since
                    // getResources on a detached fragment throws.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            if (progressDialog.isShowing() && progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (ClearCacheFragment.this.isAdded()) {
                                Toast.makeText(ClearCacheFragment.this.getActivity(), ClearCacheFragment.this.getResources().getString(R.string.all_data_refreshed), Toast.LENGTH_LONG).show();
                            }
                        }
                    }, 3000);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        });
        return inflate;
    }

    /**
     * Depth-first delete: each child of a directory is deleted before the directory itself,
     * because File.delete fails on a non-empty directory. It returns false at the first child that
     * cannot be deleted and leaves the rest. A null or a path that is neither a directory nor a
     * plain file gives false. Example: for cache/a/b.txt it deletes b.txt, then a, then cache.
     */
    public static boolean deleteRecursive(File file) {
        if (file != null && file.isDirectory()) {
            String[] list = file.list();
            for (int i = 0; i < list.length; i++) {
                if (!deleteRecursive(new File(file, list[i]))) {
                    return false;
                }
            }
            return file.delete();
        } else if (file == null || !file.isFile()) {
            return false;
        } else {
            return file.delete();
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }
}
