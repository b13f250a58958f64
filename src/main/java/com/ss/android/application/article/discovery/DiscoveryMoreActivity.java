/*
 * Shows a screen that hosts a DiscoveryListFragment under a title bar. setupContent runs after
 * super.initViews and reads the title, category and category parameter from the launching intent.
 * It then reuses a fragment already in the container or adds a new one with those values as
 * arguments. On both paths it gives the fragment a "Discovery" source with type 10, shows it and
 * commits the transaction.
 */
package com.ss.android.application.article.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.feed.FeedSourceInfo;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;

/**
 * 展示「最热」推荐热榜
 */
public class DiscoveryMoreActivity extends AbsSlideBackActivity {

  private String category;
  private String categoryParameter;
  private String title;

  private DiscoveryListFragment listFragment;

  @Override
  protected void initViews() {
    super.initViews();
    setupContent();
  }

  private void setupContent() {
    backView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    // With no intent the three fields stay null, and a newly created fragment gets null arguments
    // for them.
    Intent intent = getIntent();
    if (intent != null) {
      title = intent.getStringExtra("discovery_title");
      categoryParameter = intent.getStringExtra("category_parameter");
      category = intent.getStringExtra("category");
      titleView.setText(title);
    }
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    // The list fragment is created and given its arguments only when none was restored.
    // Arguments must be set before the fragment is attached.
    if (listFragment == null) {
      listFragment = (DiscoveryListFragment) getSupportFragmentManager()
          .findFragmentById(R.id.discover_list_fragment);
    }
    if (listFragment == null) {
      listFragment = new DiscoveryListFragment();
      Bundle args = new Bundle();
      args.putString("category_parameter", categoryParameter);
      args.putString("category", category);
      args.putString("discovery_title", this.title);
      args.putBoolean("do_not_use_memory_cache", true);
      listFragment.setArguments(args);
      transaction.add(R.id.discover_list_fragment, listFragment);
    }
    // The source provider is set whether the fragment was reused or newly added, so both paths
    // report the same source name and type.
    listFragment.setCategoryProvider(new FeedSourceInfo() {
      @Override
      public String getSourceName() {
        return "Discovery";
      }

      @Override
      public int getSourceType() {
        return 10;
      }
    });
    transaction.show(listFragment);
    // Committing with state loss allowed means the transaction is not rejected if it runs after
    // the activity's state has been saved.
    transaction.commitAllowingStateLoss();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.discovery_activity;
  }
}
