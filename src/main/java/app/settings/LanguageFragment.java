/*
 * Offers a fixed list of three languages (English, Arabic, German codes) in a ListView and saves
 * the tapped one's code under "stblanguageis" in the "stblanguagepref" preferences file.
 * onCreateView fills the shared languages vector through loadLanguages, picks a TV, tablet or
 * phone layout and matching row layout, and binds a LabelAdapter over that vector. A tap stores
 * the code, shows a restart hint, applies the locale through LocaleHelper and recreates the host
 * activity. D-pad left returns focus to the SettingActivity list.
 */
package app.settings;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;
import com.media.alriyadtifi.SettingActivity;

import java.util.Vector;

import app.ui.LocaleHelper;

import app.adapters.LabelAdapter;

import app.model.NamedPair;

public class LanguageFragment extends Fragment {
    public LabelAdapter adapter;
    public boolean isTablet;
    public DisplayMetrics metrics;

    public LanguageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Stays null if inflation throws, in which case the method returns null.
        View v=null;
        try {
        // Must run before the adapter is built, since the adapter and the click handler both read
        // the vector it fills.
        loadLanguages();

        isTablet = getResources().getBoolean(R.bool.isTablet);

        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        v = inflater.inflate(HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi) ?
                R.layout.fragment_change_language_tv : (isTablet ? R.layout.fragment_change_language : R.layout.fragment_change_language_mobile), container, false);

        ListView langList = (ListView) v.findViewById(R.id.language_list);


        // The row layout follows the same TV, then tablet, then phone order as the fragment layout
        // above.
        adapter = HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi) ? new LabelAdapter(getActivity(), R.layout.multi_language_tv, languages) : (isTablet ? new LabelAdapter(getActivity(), R.layout.multi_language_box, languages) : new LabelAdapter(getActivity(), R.layout.multi_language_mobile, languages));
        langList.setAdapter(adapter);

        langList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                try {
                    SharedPreferences settings = getActivity().getSharedPreferences("stblanguagepref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    // The clicked position indexes the vector directly, which relies on the
                    // adapter showing items in vector order; position 1 stores "ar".
                    editor.putString("stblanguageis", languages.get(arg2).value);
                    editor.commit();

                    Toast.makeText(getActivity(), getResources().getString(R.string.please_restart_your_app_to_apply_changes_recommended), Toast.LENGTH_SHORT).show();


                    String language = languages.get(arg2).value;
                    // Applies the locale right away. The recreate below then rebuilds the activity
                    // so its views reload strings in the new language.
                    LocaleHelper.setAppLanguage(getActivity(), language).getResources();

                    getActivity().recreate();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Returning false keeps normal list navigation working for D-pad left as well.
        langList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN)
                    ((SettingActivity) getActivity()).requestListFocus();
                return false;
            }
        });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Shared by loadLanguages, the adapter and the click handler; each entry pairs a display label
     * with a locale code.
     */
    public Vector<NamedPair> languages = new Vector<NamedPair>();
    public void loadLanguages() {
        // Cleared first so that repeated onCreateView calls do not append duplicate entries.
        languages.clear();
        languages.add(new NamedPair("English", "en"));
        languages.add(new NamedPair("Arabic", "ar"));
        languages.add(new NamedPair("Germany", "de"));
    }

}
