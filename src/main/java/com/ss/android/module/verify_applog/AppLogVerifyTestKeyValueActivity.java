/*
 * Lets a user edit a mock analytics event as key/value rows and send it. The rows start from the
 * JSON in the intent's json extra, or from an empty object. "Reset" rebuilds them from
 * MockEventFactory.buildEvent using the current event name and the ok flag, and "next random"
 * loads MockEventFactory.buildRandomEvent and remembers its event name for later resets. "Send"
 * reads the rows back as JSON, tags it with a demand id, and hands it to AppLogManager only when
 * EventsSenderBridge.verify accepts it.
 */
package com.ss.android.module.verify_applog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.module.verify.R;

import org.json.JSONObject;

public class AppLogVerifyTestKeyValueActivity extends Activity {
    private View addButton;
    private View nextRandomButton;
    private View resetButton;
    private View sendButton;

    LinearLayout verifyLayout;
    private TextView titleView;

    private KeyValueEditor keyValueEditor;

    /**
     * Starts null and is set only by loadNextRandomEvent, so a reset before any random load asks
     * the factory for a null name.
     */
    private String demandEventName;
    /**
     * Read from the ok extra in initViews, defaulting to true, and passed to both factory calls.
     */
    private boolean okFlag;
    private static String INTENT_JSON_EXTRA = "applog_verify_intent_json";
    private static String INTENT_OK_EXTRA = "applog_verify_intent_ok";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
    }

    protected int getLayoutId() {
        return R.layout.dialog_applog_verify_case_keyvalue;
    }

    /**
     * When the factory returns null, the editor is filled with a single empty event field so the
     * form still shows something editable.
     */
    private void resetEventFromIntent() {
        JSONObject jsonEvent = MockEventFactory.buildEvent(demandEventName, okFlag);
        if (jsonEvent != null) {
            String eventName = jsonEvent.optString("event");
            if (eventName != null) {
                keyValueEditor.loadFromJson(jsonEvent);
            } else {
                keyValueEditor.loadFromJson(createEventJson(""));
            }
        } else {
            keyValueEditor.loadFromJson(createEventJson(""));
        }
    }

    /**
     * Unlike reset, a successful random load also replaces demandEventName, so the next reset
     * rebuilds the same event name instead of the one the screen started with.
     */
    private void loadNextRandomEvent() {
        JSONObject jsonEvent = MockEventFactory.buildRandomEvent(okFlag);
        if (jsonEvent != null) {
            String eventName = jsonEvent.optString("event");
            if (eventName != null) {
                demandEventName = eventName;
                keyValueEditor.loadFromJson(jsonEvent);
            } else {
                keyValueEditor.loadFromJson(createEventJson(""));
            }
        } else {
            keyValueEditor.loadFromJson(createEventJson(""));
        }
    }

    /**
     * Builds {"event": name}, the blank form used when no mock event is available.
     */
    private JSONObject createEventJson(String mockedEventName) {
        JSONObject json = new JSONObject();
        try {
            json.put("event", mockedEventName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return json;
    }

    /**
     * A toJson failure is shown to the user as its exception message, while a null result aborts
     * silently without a toast.
     */
    private void sendEvent() {
        JSONObject json;
        try {
            json = keyValueEditor.toJson();
            if (json == null) {
                return;
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            String event = json.optString("event");
            if (event == null) {
                Toast.makeText(AppLogVerifyTestKeyValueActivity.this, "event is empty", Toast.LENGTH_SHORT).show();
            } else {
                // The demand id is added before verify so both the check and the logged event
                // carry it.
                json.put("__demandId__", "66");
                // verify also yields false when the bridge's reflected method is missing or fails,
                // so those cases show the same "not an event of the current test demand" toast and
                // nothing is logged.
                boolean inDemand = EventsSenderBridge.verify(event, json);
                if (!inDemand) {
                    Toast.makeText(AppLogVerifyTestKeyValueActivity.this, "非当前测试需求事件", Toast.LENGTH_SHORT).show();
                } else {
                    AppLogManager.onEvent(event, json);
                }
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    private void addKeyValue() {
        keyValueEditor.addEmptyRow();
    }

    protected void initViews() {
        titleView = findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText("发送事件");
        }
        setTitle("模拟事件发送");
        nextRandomButton = findViewById(R.id.verify_applog_next_random);
        resetButton = findViewById(R.id.verify_applog_reset);
        sendButton = findViewById(R.id.verify_applog_send);
        addButton = findViewById(R.id.verify_applog_add);

        verifyLayout = findViewById(R.id.verify_layout);
        keyValueEditor = new KeyValueEditor(verifyLayout);

        Intent intent = getIntent();
        String fullJson = intent.getStringExtra(INTENT_JSON_EXTRA);
        okFlag = intent.getBooleanExtra(INTENT_OK_EXTRA, true);
        // Unparseable extra JSON is ignored, leaving the editor as it was constructed.
        try {
            if(fullJson != null){
                JSONObject json = new JSONObject(fullJson);
                keyValueEditor.loadFromJson(json);
            } else {
                JSONObject json = new JSONObject();
                keyValueEditor.loadFromJson(json);
            }
        } catch (Exception x) {
            // ignore
        }

        nextRandomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextRandomEvent();

            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetEventFromIntent();

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent();

            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addKeyValue();

            }
        });



    }


}
