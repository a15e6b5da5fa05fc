/*
 * Stages settings in a separate preferences file so they can be edited and then applied or
 * dropped. resetFromLive replaces the draft with the live values of the listed keys. commitToLive
 * copies back only the keys the draft holds. Only Boolean and String values are copied; values of
 * any other type are skipped.
 */
package ru.az.terminal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public final class SettingsDraft {
	public static final String NAME = "settings_draft";

	private static final String[] KEYS = {
			"Name",
			"LoginString",
			"BlueTooth",
			"UseActionBar",
			"HideStatusBar",
			"PhotoScanner",
			"ScanIntentAction",
			"ScanIntentExtra"
	};

	private SettingsDraft() {
	}

	public static SharedPreferences live(Context context) {
		// Package name plus "_preferences" is the file PreferenceManager uses as its default.
		return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	public static void resetFromLive(Context context) {
		SharedPreferences live = live(context);
		SharedPreferences.Editor draft = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
		// Clearing first means keys missing from the live file are also missing from the draft.
		draft.clear();
		Map<String, ?> liveValues = live.getAll();
		for (String key : KEYS) {
			copyEntry(draft, key, liveValues.get(key));
		}
		// commit writes synchronously, so the draft is complete before a preference screen reads
		// it.
		draft.commit();
	}

	public static void commitToLive(Context context) {
		SharedPreferences live = live(context);
		Map<String, ?> draftValues = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getAll();
		SharedPreferences.Editor liveEditor = live.edit();
		for (String key : KEYS) {
			// Keys missing from the draft leave the live value unchanged rather than removing it.
			if (draftValues.containsKey(key)) {
				copyEntry(liveEditor, key, draftValues.get(key));
			}
		}
		liveEditor.commit();
	}

	private static void copyEntry(SharedPreferences.Editor editor, String key, Object value) {
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		}
	}
}
