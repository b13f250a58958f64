package com.ss.android.application.app.mine;

/**
 * One row of the language dialog: the name shown for a language.
 */
public class LanguageItem {
    private final String title;

    /**
     * Only the shown name is kept. Listeners tell languages apart by the clicked position.
     */
    public LanguageItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
