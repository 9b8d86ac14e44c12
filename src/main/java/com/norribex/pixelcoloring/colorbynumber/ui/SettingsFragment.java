package com.norribex.pixelcoloring.colorbynumber.ui;

import android.annotation.SuppressLint;
import android.arch.lifecycle.y;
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
 * Listens for shared-preference changes only between S() and R(), and pushes the hide-complete
 * checkbox value into the view model.
 */
public class SettingsFragment extends android.support.v7.preference.g_2 implements SharedPreferences.OnSharedPreferenceChangeListener {

    private MainViewModel viewModel;

    private CheckBoxPreference hideCompletePreference;

    @Override
    public void R() {
        // Unregistering here pairs with the register in S(). Without it the fragment would keep
        // receiving callbacks after R().
        super.R();
        k0().F().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void S() {
        super.S();
        k0().F().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected RecyclerView.g_2 b(final PreferenceScreen preferenceScreen) {
        return new android.support.v7.preference.h_2(preferenceScreen) {
            @SuppressLint("RestrictedApi")
            @Override
            public void b(android.support.v7.preference.l holder, int position) {
                super.b(holder, position);
                // The adjustments below read the row that was just bound, so they must run after
                // super.b(), which would otherwise overwrite them.
                Preference preference = d(position);
                if (preference instanceof PreferenceCategory) {
                    //apply padding to sub elements
                    applyPaddingRecursively(holder.a);
                } else {
                    View iconFrame = holder.a.findViewById(R.id.icon_frame);
                    if (iconFrame != null) {//apply visibility to extra icon frame
                        // The icon frame is hidden when q() returns null, so a row without one
                        // takes no space. Rows whose layout has no icon_frame are left untouched.
                        iconFrame.setVisibility(preference.q() == null ? View.GONE : View.VISIBLE);
                    }
                }
            }
        };
    }

    public static int maxCount = 25;

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        viewModel = y.a(c()).a(MainViewModel.class);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference pref = a(key);

        // Calling equals on the field keeps this safe when a(key) returns null for an unknown key.
        // It relies on hideCompletePreference having been set in a(Bundle, String).
        if (hideCompletePreference.equals(pref)) {
            viewModel.setFilter(hideCompletePreference.X());
        }
    }

    /**
     * Zeroes the start padding of every ViewGroup in the tree and keeps its top, end and bottom
     * padding. Leaf views and childless groups keep their padding.
     */
    private void applyPaddingRecursively(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int children = vg.getChildCount();
            for (int i = 0; i < children; i++) {
                applyPaddingRecursively(vg.getChildAt(i));
                v.setPaddingRelative(0, v.getPaddingTop(), v.getPaddingEnd(), v.getPaddingBottom());
            }
        }
    }

    @Override
    public void a(Bundle savedInstanceState, String rootKey) {
        j0().a("blizzpixelart_preference");
        d(R.xml.app_preferences);

        a(a(R.string.fan_art_policy_settings_key))
                .a(new Preference.e_2() {
                    @Override
                    public boolean a(Preference preference) {
                        android.support.v7.app.c_2.a_2 builder = new android.support.v7.app.c_2.a_2(k());

                        builder.a(R.string.disclaimer);
                        builder.c();
                        return true;
                    }
                });

        a(a(R.string.share_app_settings_key)).a(new Preference.e_2() {
            @Override
            public boolean a(Preference preference) {
                final int stringId = k()
                        .getApplicationInfo().labelRes;
                final String appPackageName = k().getPackageName();

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, k().getString(stringId));
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        SettingsFragment.this.a(R.string.install_this_application, new Object[]{appPackageName}));

                SettingsFragment.this.a(Intent.createChooser(sendIntent, "Share link:"));

                return true;
            }
        });

        a(a(R.string.feedback_settings_key)).a(new Preference.e_2() {
            @Override
            public boolean a(Preference preference) {
                // The subject is URI-encoded so the space survives in the mailto query.
                // ACTION_SENDTO with a mailto URI targets only apps that handle email.
                String uriText =
                        "mailto:" + "feedback@mail.example" + "?subject=" + Uri.encode("App feedback");
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse(uriText));

                try {
                    SettingsFragment.this.a(emailIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(k(), SettingsFragment.this.a(R.string.no_email_clients_installed), Toast.LENGTH_SHORT)
                            .show();
                }
                return true;
            }
        });

        a(a(R.string.privacy_policy_settings_key)).a(new Preference.e_2() {
            @Override
            public boolean a(Preference preference) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://privacy.example/policy"));
                SettingsFragment.this.a(i);
                return true;
            }
        });

        // The cast assumes the XML declares this key as a CheckBoxPreference. Otherwise it throws
        // ClassCastException.
        hideCompletePreference = (CheckBoxPreference) a(a(R.string.hide_complete_settings_key));

        CheckBoxPreference useDoubleTapPreference = (CheckBoxPreference) a(a(R.string.use_double_tap_settings_key));
        CheckBoxPreference highlightActiveAreasPreference = (CheckBoxPreference) a(a(R.string.highlight_active_areas_settings_key));
    }

}
