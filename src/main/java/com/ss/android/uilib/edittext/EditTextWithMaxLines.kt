/*
 * Limits how many lines this EditText may hold. A TextWatcher records the text before each edit.
 * After the edit, it trims or reverts any text that wraps past maxInputLines. Lowering
 * maxInputLines cuts the current text but saves the full copy in textState, so raising the limit
 * later can bring lines back. Every rewrite done by the code goes through setSelfChangeText, whose
 * flag makes the watcher skip the change it causes.
 */
package com.ss.android.uilib.edittext

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.TextView

open class EditTextWithMaxLines : EditText {

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        addTextChangedListener(object : TextWatcher {
            // Text as it was before the latest edit, used to undo an edit that overshoots the
            // limit by exactly one line.
            private var previousText: String = ""
            override fun afterTextChanged(editable: Editable?) {
                // setSelfChangeText sets this flag and clearing it here skips exactly one watcher
                // pass, so the code's own rewrite is not checked again.
                if (selfChanging) {
                    selfChanging = false
                    return
                }
                val lineCount = lineCount
                if (lineCount > maxInputLines) {
                    // Example with maxInputLines 3: five lines is two over, so the text keeps
                    // everything before the character that precedes the start of line index 3.
                    // Four lines is one over, so the edit is reverted to previousText.
                    if (lineCount - maxInputLines >= 2) {
                        val subStr = text?.toString()?.substring(0, layout.getLineStart(maxInputLines) - 1)
                        setSelfChangeText(subStr)
                    } else {
                        setSelfChangeText(previousText)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                previousText = s?.toString() ?: ""
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }


    private var selfChanging: Boolean = false
    /**
     * Marks the next watcher pass as self-caused before replacing the text, so the watcher leaves
     * the new text alone.
     */
    fun setSelfChangeText(charSequence: CharSequence?) {
        selfChanging = true
        setText(charSequence)

    }

    /**
     * Puts the cursor at the end after every text replacement, and ignores any failure to set the
     * selection.
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(text, type)
        text?.let {
            try {
                setSelection(text.length)
            } catch (ignored: Exception) {

            }
        }
    }


    /**
     * Full text and its line count from before a lowered limit cut it; empty content means nothing
     * is saved.
     */
    private val textState = TextState()

    var maxInputLines = Int.MAX_VALUE
        set(maxLines) {
            val oldLines = maxInputLines
            field = maxLines
            val newLines = maxInputLines
            // The snapshot is taken only on the first cut, so lowering the limit twice still keeps
            // the original full text.
            if (newLines < oldLines && lineCount > maxInputLines) {
                if (textState.content.isEmpty()) {
                    textState.content = text.toString()
                    textState.lineCount = lineCount
                }
                val text = buildText()
                setSelfChangeText(text)

            } else {
                if (textState.content.isNotEmpty()) {
                    val text = buildText()
                    setSelfChangeText(text)
                    if (maxInputLines >= textState.lineCount) {
                        //如果textView能够显示全部文本，则清空
                        textState.content = ""
                    }
                }
            }


        }

    /**
     * Removes the last lineCount - maxInputLines newline-separated segments of the saved text. For
     * example, four saved lines a, b, c, d with limit 2 give a and b. A difference of zero or less
     * returns the full text.
     */
    private fun buildText(): String {
        var text = textState.content
        for (i in 0 until textState.lineCount - maxInputLines) {
            text = text.substringBeforeLast("\n", text)
        }
        return text
    }

    private class TextState(var content: String = "", var lineCount: Int = 1)


}
