/*
 * Shows a verification result passed in the toast and json intent extras: the toast text, the raw
 * JSON, and the entries of its parameter object, one per line.
 */
package com.ss.android.module.verify_applog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ss.android.module.verify.R;

import java.util.Iterator;

import org.json.JSONObject;

public class ApplogEventVerifyShowActivity extends Activity {
    TextView toastText;
    TextView jsonText;
    TextView paramText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(getLayoutId());
        initViews();

    }

    protected int getLayoutId() {
        return R.layout.activity_applog_evnet_verify_show;
    }

    private void populateViews() {
        toastText = findViewById(R.id.text_toast);
        jsonText = findViewById(R.id.text_json);
        paramText = findViewById(R.id.text_param);

        Intent intent = getIntent();
        String toast = intent.getStringExtra("toast");
        String json = intent.getStringExtra("json");

        if (toast != null) {
            toastText.setText(toast);
        }
        if (json != null) {
            jsonText.setText(json);
            try{
                JSONObject jobj = new JSONObject(json);
                // If the JSON does not parse or lacks a parameter object, the catch leaves the
                // parameter view empty while the raw JSON stays shown.
                JSONObject jparam = jobj.getJSONObject("parameter");
                Iterator<String> keys = jparam.keys();
                StringBuilder sb = new StringBuilder();
                while(keys.hasNext()){
                    String key = keys.next();
                    // Each entry adds its line plus a blank line; {"parameter":{"a":1}} gives "
                    // a  :  1" followed by an empty line.
                    sb.append("   "+ key + "  :  " + jparam.get(key).toString() + "\n");
                    sb.append("\n");
                }
                paramText.setText(sb.toString());
            } catch(Exception x){
            }

        }
    }

    protected void initViews() {
        // Any exception from looking up or filling views is swallowed so the screen still opens.
        try {
            populateViews();
        } catch (Exception ex) {

        }

    }
}
