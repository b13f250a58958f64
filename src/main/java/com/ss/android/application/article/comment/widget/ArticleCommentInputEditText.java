/*
 * Adjusts the editor settings passed to the soft keyboard for comment input. After the superclass
 * builds its input connection, any action that has the send bit is reduced to send alone. The
 * no-enter-action flag is then cleared, so the keyboard puts that action on its enter key even
 * when the field is multi-line.
 */
package com.ss.android.application.article.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

public class ArticleCommentInputEditText extends AppCompatEditText {

    public ArticleCommentInputEditText(Context context) {
        super(context);
    }

    public ArticleCommentInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleCommentInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        // The action is tested by bit, not by equality, so every action value that shares the send
        // bit becomes exactly send: for example 6 & 4 = 4.
        if ((imeActions & EditorInfo.IME_ACTION_SEND) != 0) {
            // clear the existing action
            outAttrs.imeOptions ^= imeActions;
            // set the SEND action
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_SEND;
        }
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return conn;
    }
}
