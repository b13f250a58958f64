package com.ss.android.application.article.video.event;

/** Posted on the event bus when a comment area could not start, so its host can close it. */
public class CommentAreaInitFailedEvent {
}
