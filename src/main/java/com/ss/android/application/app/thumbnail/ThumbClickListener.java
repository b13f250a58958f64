/*
 * Receives thumbnail item clicks; ThumbAdapter calls only onItemClick, with the bound position and
 * cell.
 */
package com.ss.android.application.app.thumbnail;

import com.ss.android.application.article.article.CellRef;

public interface ThumbClickListener {
  void onItemClick(int position, CellRef cellRef);

  void onMoreClicked();

  boolean hasMore();
}
