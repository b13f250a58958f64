package com.alvabex.feature.fantasy.model;

import java.util.List;

/** One page of the live room's comments as the game's API answers it. */
public class CommentPage {
    public boolean success;
    public List<CommentItem> comments;
}
