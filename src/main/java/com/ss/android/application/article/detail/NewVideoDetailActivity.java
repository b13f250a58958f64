/*
 * Activity that adds nothing to NewDetailActivity; onCreate only calls the superclass.
 */
package com.ss.android.application.article.detail;

import android.os.Bundle;

public class NewVideoDetailActivity extends NewDetailActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
