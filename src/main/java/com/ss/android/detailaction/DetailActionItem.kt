/*
 * Mutable display state for one action cell, read by DetailActionAdapter when binding: title or
 * text resource, icons, text color, background and selection, plus the ShareAction it stands for.
 */
package com.ss.android.detailaction

import android.graphics.drawable.Drawable
import com.bv.android.sdk.detailaction.R

open class DetailActionItem {
    private var title: String? = null
    @JvmField
    var params: ShareAction? = null
    /**
     * It has no setter and is assigned only here, so getType always returns 0 and the adapter uses
     * the plain layout.
     */
    private var type = 0
    private var selected = false
    /**
     * Holds a color resource id, so the adapter resolves it rather than falling back to its
     * default color.
     */
    private var textColor = R.color.c1
    private var icon: Drawable? = null
    private var selectedIcon: Drawable? = null
    private var iconRes = 0
    private var textRes = 0
    private var backgroundRes = 0

    fun getIcon(): Drawable? {
        return icon
    }

    fun setIcon(icon: Drawable?) {
        this.icon = icon
    }

    fun getSelectedIcon(): Drawable? {
        return selectedIcon
    }

    fun setSelectedIcon(selectedIcon: Drawable?) {
        this.selectedIcon = selectedIcon
    }

    fun getTitle(): String? {
        return title
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun getType(): Int {
        return type
    }

    fun getTextColor(): Int {
        return textColor
    }

    fun isSelected(): Boolean {
        return selected
    }

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    fun setIconRes(iconRes: Int) {
        this.iconRes = iconRes
    }

    fun setTextRes(textRes: Int) {
        this.textRes = textRes
    }

    fun getTextRes(): Int {
        return textRes
    }

    fun setBackgroundRes(backgroundRes: Int) {
        this.backgroundRes = backgroundRes
    }

    fun getBackgroundRes(): Int {
        return backgroundRes
    }
}
