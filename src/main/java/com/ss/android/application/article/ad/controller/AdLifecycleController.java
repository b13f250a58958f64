package com.ss.android.application.article.ad.controller;

/**
 * Follows a page's lifecycle for an ad of model T that plays with the page's video (a pre-roll):
 * the page resumes, pauses and finally releases it.
 */
public interface AdLifecycleController<T> {
    /**
     * Resume and pause follow the page; release comes last.
     */
    void resume();

    void pause();

    void release();
}
