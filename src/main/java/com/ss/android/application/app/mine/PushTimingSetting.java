package com.ss.android.application.app.mine;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.alvabex.buzzvideo.R;
import com.jalnelin.sdk.setting.PushSettingModel;

/**
 * When notifications may come, opened from a notification pop-up's settings button: whether none
 * come at night.
 */
public class PushTimingSetting extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckBox night = new CheckBox(this);
        night.setText(R.string.push_timing_not_disturb_night);
        // Shows the stored setting as it was when the screen opened.
        night.setChecked(PushSettingModel.getInstance().mEnableNotDisturbUserAtNight.getValue());
        night.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on every toggle, with no confirm step.
                PushSettingModel.getInstance().mEnableNotDisturbUserAtNight.set(isChecked);
            }
        });
        setContentView(night);
    }
}
