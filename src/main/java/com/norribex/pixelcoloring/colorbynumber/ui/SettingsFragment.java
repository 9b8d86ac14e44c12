/*
 * Shows the settings screen from an XML resource, with values kept in a named shared-preferences
 * file, and turns some entries into actions: a disclaimer dialog, a share chooser, a feedback
 * email and a policy page. Changes to the hide-complete checkbox reach the activity-scoped
 * MainViewModel through onSharedPreferenceChanged. A custom PreferenceGroupAdapter adjusts each
 * row after binding: it removes start padding inside category rows and hides the icon frame of
 * rows that have no icon.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norribex.pixelcoloring.colorbynumber.R;

/**
 * Listens for shared-preference changes only between onResume() and onPause(), and pushes the hide-complete
 * checkbox value into the view model.
 */
public class SettingsFragment extends android.support.v7.preference.PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    private MainViewModel viewModel;

    private CheckBoxPreference hideCompletePreference;

    @Override
    public void onPause() {
        // Unregistering here pairs with the register in onResume(). Without it the fragment would keep
        // receiving callbacks after onPause().
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected RecyclerView.Adapter onCreateAdapter(final PreferenceScreen preferenceScreen) {
        // Subclasses the stock adapter only to post-process bound rows; all other behavior is
        // inherited.
        return new android.support.v7.preference.PreferenceGroupAdapter(preferenceScreen) {
            @SuppressLint("RestrictedApi")
            @Override
            public void onBindViewHolder(android.support.v7.preference.PreferenceViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // The adjustments below read the row that was just bound, so they must run after
                // super.onBindViewHolder(), which would otherwise overwrite them.
                Preference preference = getItem(position);
                if (preference instanceof PreferenceCategory) {
                    //apply padding to sub elements
                    applyPaddingRecursively(holder.itemView);
                } else {
                    View iconFrame = holder.itemView.findViewById(R.id.icon_frame);
                    if (iconFrame != null) {//apply visibility to extra icon frame
                        // The icon frame is hidden when getIcon() returns null, so a row without one
                        // takes no space. Rows whose layout has no icon_frame are left untouched.
                        iconFrame.setVisibility(preference.getIcon() == null ? View.GONE : View.VISIBLE);
                    }
                }
            }
        };
    }

    /**
     * Public, static and non-final, so this value of 25 can be read or changed from anywhere in
     * the app.
     */
    public static int defaultCoins = 25;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained with the activity as scope, so it is the same instance other fragments of that
        // activity get, and they see the value passed to setHideCompleted.
        viewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference searches this screen's hierarchy and returns null for a key it does not
        // hold.
        Preference pref = findPreference(key);

        // Calling equals on the field keeps this safe when findPreference(key) returns null for an unknown key.
        // It relies on hideCompletePreference having been set in onCreatePreferences(Bundle, String).
        if (hideCompletePreference.equals(pref)) {
            viewModel.setHideCompleted(hideCompletePreference.isChecked());
        }
    }

    /**
     * Walks the tree depth first. Each ViewGroup that has children gets its start padding set to
     * 0, while its top, end and bottom padding stay as they were. Leaf views and empty groups keep
     * their padding.
     */
    private void applyPaddingRecursively(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                applyPaddingRecursively(group.getChildAt(i));
                view.setPaddingRelative(0, view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The file name has to be set before addPreferencesFromResource, so the inflated
        // preferences read and write this file instead of the default one.
        getPreferenceManager().setSharedPreferencesName("blizzpixelart_preference");
        addPreferencesFromResource(R.xml.app_preferences);

        // Each lookup in this method expects its key to exist in app_preferences, because the
        // result is used at once without a null check.
        findPreference(getString(R.string.fan_art_policy_settings_key))
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());

                        builder.setMessage(R.string.disclaimer);
                        builder.show();
                        // Returning true marks the click as handled.
                        return true;
                    }
                });

        findPreference(getString(R.string.share_app_settings_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The share subject is the app label, looked up by its resource id, and the text
                // is a string resource formatted with the package name.
                final int appNameRes = getContext()
                        .getApplicationInfo().labelRes;
                final String appPackageName = getContext().getPackageName();

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(appNameRes));
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        SettingsFragment.this.getString(R.string.install_this_application, appPackageName));

                // createChooser asks the user to pick the target app each time instead of going to
                // a default.
                SettingsFragment.this.startActivity(Intent.createChooser(sendIntent, "Share link:"));

                return true;
            }
        });

        findPreference(getString(R.string.feedback_settings_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Uri.encode turns the subject into App%20feedback, and ACTION_SENDTO with a
                // mailto URI limits the handlers to email apps.
                String uriText =
                        "mailto:" + "feedback@mail.example" + "?subject=" + Uri.encode("App feedback");
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse(uriText));

                try {
                    SettingsFragment.this.startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    // When no email app is installed, startActivity throws
                    // ActivityNotFoundException, and this shows a short toast instead.
                    Toast.makeText(getContext(), SettingsFragment.this.getString(R.string.no_email_clients_installed), Toast.LENGTH_SHORT)
                            .show();
                }
                return true;
            }
        });

        findPreference(getString(R.string.privacy_policy_settings_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the page in whichever app handles ACTION_VIEW for that URI.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://privacy.example/policy"));
                SettingsFragment.this.startActivity(intent);
                return true;
            }
        });

        // Kept in a field because onSharedPreferenceChanged compares against it; the cast assumes
        // the key names a CheckBoxPreference in the XML.
        hideCompletePreference = (CheckBoxPreference) findPreference(getString(R.string.hide_complete_settings_key));

        CheckBoxPreference useDoubleTapPreference = (CheckBoxPreference) findPreference(getString(R.string.use_double_tap_settings_key));
        CheckBoxPreference highlightActiveAreasPreference = (CheckBoxPreference) findPreference(getString(R.string.highlight_active_areas_settings_key));
    }

}
