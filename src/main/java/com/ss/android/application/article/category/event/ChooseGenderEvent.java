package com.ss.android.application.article.category.event;

/**
 * Posted once the user has chosen a gender, so the main page goes back to its default category
 * and reloads the category list.
 */
public class ChooseGenderEvent {
}
