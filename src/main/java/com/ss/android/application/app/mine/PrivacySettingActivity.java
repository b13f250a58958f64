package com.ss.android.application.app.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.display.AppLocalSettingModel;

/**
 * The privacy settings opened by the setting_privacy link: whether the app may use the device's
 * location.
 */
public class PrivacySettingActivity extends AppCompatActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, PrivacySettingActivity.class);
        // A context that is not an activity can start one only with NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckBox location = new CheckBox(this);
        location.setText(R.string.REQUEST_PERMISSION_DESCRIPT_LOCATION);
        // Read once when the screen is built, so the box shows the stored value.
        location.setChecked(AppLocalSettingModel.getInstance().gdprLocationAllowed.getValue());
        location.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once; there is no save or cancel step.
                AppLocalSettingModel.getInstance().gdprLocationAllowed.set(isChecked);
            }
        });
        // The check box is the whole screen.
        setContentView(location);
    }
}
