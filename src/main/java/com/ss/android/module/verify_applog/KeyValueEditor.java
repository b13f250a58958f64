package com.ss.android.module.verify_applog;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ss.android.module.verify.R;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Edits a JSON object as rows of key and value in a container, one row per key; a row's delete
 * button removes it.
 */
public class KeyValueEditor {
    private final LinearLayout container;

    public KeyValueEditor(LinearLayout container) {
        this.container = container;
    }

    /** Replaces the rows with the object's keys and values. */
    public void loadFromJson(JSONObject json) {
        // Old rows are cleared first, so repeated loads don't stack.
        container.removeAllViews();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns non-string values into text. Nested objects and arrays become their
            // JSON text.
            addRow(key, json.optString(key));
        }
    }

    public void addEmptyRow() {
        addRow("", "");
    }

    /**
     * The rows as one object (rows left empty are skipped); null when no row has a key. A value
     * without a key, or a key twice, throws with the reason.
     */
    public JSONObject toJson() throws Exception {
        JSONObject json = new JSONObject();
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            // Keys are trimmed and values kept as typed, so " a" and "a" count as the same key.
            String key = ((EditText) row.findViewById(R.id.verify_applog_keyvalue_key_edit)).getText().toString().trim();
            String value = ((EditText) row.findViewById(R.id.verify_applog_keyvalue_value_edit)).getText().toString();
            if (TextUtils.isEmpty(key)) {
                if (!TextUtils.isEmpty(value)) {
                    throw new IllegalArgumentException("key is empty for value " + value);
                }
                // A row with neither key nor value is skipped.
                continue;
            }
            // The check runs on trimmed keys, so the first repeat throws.
            if (json.has(key)) {
                throw new IllegalArgumentException("key " + key + " is there twice");
            }
            json.put(key, value);
        }
        // Null rather than an empty object when no row has a key.
        return json.length() == 0 ? null : json;
    }

    private void addRow(String key, String value) {
        // Inflated without attaching; the row is added to the container at the end.
        final View row = LayoutInflater.from(container.getContext())
                .inflate(R.layout.item_verify_applog_keyvalue, container, false);
        ((EditText) row.findViewById(R.id.verify_applog_keyvalue_key_edit)).setText(key);
        ((EditText) row.findViewById(R.id.verify_applog_keyvalue_value_edit)).setText(value);
        row.findViewById(R.id.verify_applog_keyvalue_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only this row, which the listener holds directly.
                container.removeView(row);
            }
        });
        container.addView(row);
    }
}
