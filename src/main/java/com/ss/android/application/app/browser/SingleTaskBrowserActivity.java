package com.ss.android.application.app.browser;

import android.os.Bundle;

public class SingleTaskBrowserActivity extends BrowserActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs after super.onCreate so that title has already been set up by the parent.
    setTitle(title);
  }
}
