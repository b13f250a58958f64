/*
 * Edit field that changes the editor settings sent to the soft keyboard so its action key is
 * "send" and that action is offered on the enter key. The text connection from the superclass is
 * returned untouched; only the EditorInfo is edited.
 */
package com.ss.android.application.article.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class ArticleCommentInputEditText extends EditText {

    public ArticleCommentInputEditText(Context context) {
        super(context);
    }

    public ArticleCommentInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleCommentInputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Replace the current editor action with "send" and keep the enter key bound to it
        int action = outAttrs.imeOptions&EditorInfo.IME_MASK_ACTION;
        // action holds only the IME_MASK_ACTION bits of imeOptions, so this tests whether any of
        // the send action's bits appear among them.
        if ((action& EditorInfo.IME_ACTION_SEND) != 0) {
            // XOR with the bits just masked out clears exactly the current action and leaves every
            // flag bit in place.
            outAttrs.imeOptions ^= action;
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_SEND;
        }
        // With IME_FLAG_NO_ENTER_ACTION cleared, the keyboard may put the send action on its enter
        // key.
        if ((outAttrs.imeOptions&EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return connection;
    }
}
