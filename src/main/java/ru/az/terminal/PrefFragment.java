/*
 * Edits the staged settings in the SettingsDraft.NAME file and keeps the scan profile list in step
 * with the scan action and extra fields. Choosing a profile copies its action and extra from
 * parallel resource arrays into those fields. Editing either field by hand searches those arrays
 * for a match and selects that profile, or clears the selection when none matches. The
 * applyingProfile flag stops the profile's own writes from starting that reverse search. The
 * change listener is attached only between onResume and onPause, and every change also refreshes
 * the changed preference's summary.
 */
package ru.az.terminal;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import az.terminal.R;

import java.util.Objects;

public class PrefFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * PROFILE is not in SettingsDraft.KEYS, so it is never copied to the live file;
     * syncProfileSelection recomputes it from the action and extra values.
     */
    private static final String PROFILE = "ScanIntentProfile";
    private static final String ACTION = "ScanIntentAction";
    private static final String EXTRA = "ScanIntentExtra";

    /**
     * True only while applySelectedProfile is writing action and extra, so change callbacks raised
     * by those writes skip syncProfileSelection.
     */
    private boolean applyingProfile;

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Must come before setPreferencesFromResource so the inflated preferences read and write
        // the draft file rather than the default file.
        getPreferenceManager().setSharedPreferencesName(SettingsDraft.NAME);
        setPreferencesFromResource(R.xml.pref, s);
        syncProfileSelection();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Summaries are rebuilt after registering, so values changed while the screen was paused
        // are shown.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        refreshSummaries();
    }

    @Override
    public void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key names no single preference, so there is nothing to apply, sync or summarise.
        if (key == null) {
            return;
        }
        if (PROFILE.equals(key)) {
            applySelectedProfile();
        } else if (!applyingProfile && (ACTION.equals(key) || EXTRA.equals(key))) {
            syncProfileSelection();
        }
        updateSummary(key);
    }

    private void applySelectedProfile() {
        ListPreference profilePreference = findPreference(PROFILE);
        if (profilePreference == null) {
            return;
        }

        // findIndexOfValue gives -1 for a null or unknown value. Otherwise the index picks the
        // same row from both arrays: index 2 takes actions[2] and extras[2].
        int profileIndex = profilePreference.findIndexOfValue(profilePreference.getValue());
        String[] actions = getResources().getStringArray(R.array.scanner_actions);
        String[] extras = getResources().getStringArray(R.array.scanner_extras);
        // This guards against either array being shorter than the list's values.
        if (profileIndex < 0 || profileIndex >= actions.length || profileIndex >= extras.length) {
            return;
        }

        EditTextPreference actionPreference = findPreference(ACTION);
        EditTextPreference extraPreference = findPreference(EXTRA);
        applyingProfile = true;
        try {
            // A value is written only when it differs, so reselecting the current profile raises
            // no further change callbacks.
            if (actionPreference != null && !Objects.equals(actions[profileIndex], actionPreference.getText())) {
                actionPreference.setText(actions[profileIndex]);
            }
            if (extraPreference != null && !Objects.equals(extras[profileIndex], extraPreference.getText())) {
                extraPreference.setText(extras[profileIndex]);
            }
        } finally {
            applyingProfile = false;
        }
    }

    /**
     * Finds the first index whose action and extra both equal the current field texts and stores
     * scanner_profiles at that index as the list value. scanner_profiles must therefore hold the
     * list's entry values in the same order as the other two arrays.
     */
    private void syncProfileSelection() {
        ListPreference profilePreference = findPreference(PROFILE);
        EditTextPreference actionPreference = findPreference(ACTION);
        EditTextPreference extraPreference = findPreference(EXTRA);
        if (profilePreference == null || actionPreference == null || extraPreference == null) {
            return;
        }

        String selectedProfile = null;
        String[] profiles = getResources().getStringArray(R.array.scanner_profiles);
        String[] actions = getResources().getStringArray(R.array.scanner_actions);
        String[] extras = getResources().getStringArray(R.array.scanner_extras);
        // The loop is bounded by the shortest of the three arrays.
        for (int i = 0; i < profiles.length && i < actions.length && i < extras.length; i++) {
            if (Objects.equals(actions[i], actionPreference.getText())
                    && Objects.equals(extras[i], extraPreference.getText())) {
                selectedProfile = profiles[i];
                break;
            }
        }

        // When nothing matches, the selection is cleared. If that write calls back with PROFILE,
        // applySelectedProfile gets index -1 and returns without touching action or extra.
        if (selectedProfile == null) {
            if (profilePreference.getValue() != null) {
                profilePreference.setValue(null);
            }
            return;
        }
        // Setting a matching profile calls back into applySelectedProfile, which finds both values
        // already equal and writes nothing, so the two methods do not loop.
        if (!selectedProfile.equals(profilePreference.getValue())) {
            profilePreference.setValue(selectedProfile);
        }
    }

    /**
     * Goes down only one level: a group's direct children are summarised, but the group itself and
     * anything nested deeper are not.
     */
    private void refreshSummaries() {
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            Preference preference = getPreferenceScreen().getPreference(i);
            if (preference instanceof PreferenceGroup) {
                PreferenceGroup group = (PreferenceGroup) preference;
                for (int j = 0; j < group.getPreferenceCount(); j++) {
                    updateSummary(group.getPreference(j).getKey());
                }
            } else {
                updateSummary(preference.getKey());
            }
        }
    }

    /**
     * Lists show the label of the chosen entry, which is null when nothing is selected; text
     * fields show their text; checkboxes show Да or Нет. Other preference types and unknown keys
     * are left as they are.
     */
    public void updateSummary(String key) {
        Preference preference = findPreference(key);

        if (preference == null) {
            return;
        }

        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            listPreference.setSummary(listPreference.getEntry());
        } else if (preference instanceof EditTextPreference) {
            EditTextPreference editTextPreference = (EditTextPreference) preference;
            editTextPreference.setSummary(editTextPreference.getText());
        } else if (preference instanceof CheckBoxPreference) {
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
            checkBoxPreference.setSummary(checkBoxPreference.isChecked() ? "Да" : "Нет");
        }
    }
}
