/*
 * Maps a dislike option's type to the vector drawable shown beside it in the feedback list.
 */
package com.ss.android.application.article.dislike.viewholder;

import com.alvabex.buzzvideo.R;

public class DislikeIconMapper {

  // Returns -1 when the dislike type has no icon.
  public static int getIconRes(int dislikeType) {
    // Only types 1, 3, 4 and 5 have icons. Type 2 and any other value fall to the default.
    switch (dislikeType) {
      case 1:
        return R.drawable.vector_not_interest_author;
      case 5:
        return R.drawable.vector_not_interest_content;
      case 3:
        return R.drawable.vector_dislike_report;
      case 4:
        return R.drawable.vector_dislike_block;
      default:
        return -1;
    }
  }
}
