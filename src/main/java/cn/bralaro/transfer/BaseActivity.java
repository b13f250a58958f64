package cn.bralaro.transfer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the transfer screens: gives DialogTexts the application's resources.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so views and fragments rebuilt there can already read the
        // texts.
        DialogTexts.init(getApplicationContext());
        super.onCreate(savedInstanceState);
    }
}
