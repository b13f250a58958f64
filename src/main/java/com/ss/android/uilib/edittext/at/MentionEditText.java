/*
 * Edit text that tracks mentions as TextRange offsets and keeps them aligned with the text. A text
 * watcher shifts or drops ranges on each edit. Removing a space strictly inside a mention deletes
 * the whole mention. Typed trigger characters such as '@' are reported to a CharInputListener, and
 * all three watcher callbacks are forwarded to a TextChangeListener along with the ranges.
 * Selection changes snap the caret out of range interiors. A wrapped input connection turns
 * backspace into a two-step select-then-delete of a mention.
 */
package com.ss.android.uilib.edittext.at;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.bv.android.sdk.uilib.R;
import com.ss.android.uilib.edittext.watcher.CharInputListener;
import com.ss.android.uilib.edittext.watcher.TextChangeListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 支持 EditText 输入回调、@ 和删除回调。
 *
 * 核心代码来负责 @ 和匹配。
 */
public class MentionEditText extends AppCompatEditText {

	/**
	 * Characters whose typing is reported to the key input listener; initAttributes puts only '@'
	 * in it.
	 */
	protected HashSet<Character> triggerChars;
	protected TextChangeListener textChangeListener;

	/**
	 * Mention offsets into the current text, kept in step by onTextEdited and pruned in
	 * afterTextChanged.
	 */
	protected ArrayList<TextRange> mentionRanges;
	/**
	 * Range selected by the first backspace; onSelectionChanged leaves a selection equal to it
	 * untouched so the second backspace can delete it.
	 */
	protected TextRange deletingRange;
	/**
	 * True between the backspace that selects a mention and the one that deletes it.
	 */
	protected boolean deletingMention;
	protected int mentionColor;
	/**
	 * Created on the first setText and reused for later posts.
	 */
	protected Runnable selectEndRunnable;
	private CharInputListener keyInputListener;

	private String tag = "MentionEditText";

	public MentionEditText(Context context) {
		super(context);
		initAttributes(null);
	}

	public MentionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every constructor calls this, so mentionRanges, triggerChars and the watcher are
		// always set up.
		initAttributes(attrs);
	}

	public MentionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handle = super.onTouchEvent(event);
		if (handle) {
			ViewParent parent = this.getParent();
			if (parent instanceof ViewGroup) {
				// Once this view consumes a touch, ancestors stop intercepting the rest of the
				// gesture, so a scrolling parent does not take it over.
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		return handle;
	}

	private void initAttributes(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MentionEditText);

		mentionRanges = new ArrayList<>();

		triggerChars = new HashSet<Character>();
		triggerChars.add('@');

		mentionColor = typedArray.getColor(R.styleable.MentionEditText_mentionColor, Color.BLUE);
		// Recycled once the color is read; mentionColor falls back to blue when the attribute is
		// absent.
		typedArray.recycle();

		addTextChangedListener(new TextWatcher() {

			private TextRange deleteRange;

			private int previousLength;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				previousLength = s.toString().length();

				// Ranges are shifted before the text changes, using the pre-edit offsets that
				// start, count and after refer to.
				onTextEdited(start, count, after);

				// A single removed or replaced space strictly inside a mention marks that whole
				// mention for deletion. For example, with range 3..8 and the space at 7,
				// deleteRange becomes that range and it is dropped from the list.
				if (count == 1) {
					// 空格
					if (" ".equals(s.toString().substring(start, start + 1))) {
						//如果需要删除
						deleteRange = findRangeAt(start);

						if (deleteRange != null) {
							//移除ranges
							removeRange(deleteRange);
						}
					}
				}

				//往后传递
				if (textChangeListener != null) {
					textChangeListener.beforeTextChanged(s, start, count, after);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String curStr = s.toString();

				//先进行需要的删除，再检查 @
				if (deleteRange != null) {
					try {

						// After the space is gone, the rest of the mention spans start to end-1.
						// If the text is now shorter than that, the deletion is skipped, and this
						// return also skips forwarding onTextChanged.
						if (getText().length() < deleteRange.end - 1) {
							return;
						}
						//修复文案
						int newStart = deleteRange.start;
						int newEnd = deleteRange.end - 1;
						// Cleared before replace, because replace re-enters this watcher and the
						// nested call must take the trigger-check path. With range 3..8,
						// replace(3, 7) removes the four remaining characters.
						deleteRange = null;

						getText().replace(newStart, newEnd, "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					// Only when the text did not shrink is the character just before the caret
					// checked against the trigger set, for example right after typing '@'.
					if (curStr.length() >= previousLength && getSelectionEnd() > 0) {
						char curChar = curStr.charAt(getSelectionEnd() - 1);
						onTriggerChar(curChar);
					}
				}

				//往后传递
				if (textChangeListener != null) {
					textChangeListener.onTextChanged(s, start, before, count);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Also cleared here so that a deletion skipped by the length check does not carry
				// into the next edit.
				deleteRange = null;

				//往后传递
				if (textChangeListener != null) {
					String changeText = s.toString();
					int nowLength = changeText.length();
					// Pruning happens only when a text change listener is set. Empty text drops
					// every range, and ranges ending past the new length are removed.
					if (nowLength == 0) {
						mentionRanges.clear();
					}
					removeRangesBeyond(nowLength);
					textChangeListener.afterTextChanged(s, mentionRanges);
				}
			}
		});
	}

	/**
	 * 删除 @ range
	 */
	private void removeRangesBeyond(int endRange) {
		Iterator<TextRange> it = mentionRanges.iterator();
		while (it.hasNext()) {
			TextRange range = it.next();
			// A range ending exactly at the length is kept: length 8 keeps 3..8 and drops 3..9.
			if (range.end > endRange) {
				it.remove();
			}
		}
	}

	/**
	 * 输入 trigger 字符 如 "@"
	 */
	private void onTriggerChar(char c) {
		// A typed trigger is ignored unless a key input listener is set.
		if (triggerChars.contains(c) && keyInputListener != null) {
			keyInputListener.onCharInput(c);
		}
	}

	public void setEditTextKeyInputListener(CharInputListener keyInputListener) {
		this.keyInputListener = keyInputListener;
	}

	/**
	 * 查找内部包含 index 的 range
	 */
	private TextRange findRangeAt(int index) {
		for (TextRange range : mentionRanges) {
			// Strict bounds: an index on a range's start or end offset matches nothing.
			if (index > range.start && index < range.end) {
				return range;
			}
		}
		return null;
	}

	/**
	 * 尝试删除 @ range
	 */
	private void removeRange(TextRange deleteRange) {
		Iterator<TextRange> deleteit = mentionRanges.iterator();
		while (deleteit.hasNext()) {
			TextRange range = deleteit.next();
			// Removes only the first stored range lying inside the given bounds, which is the
			// range itself while it is still in the list.
			if (range.isWithin(deleteRange.start, deleteRange.end)) {
				//删除
				deleteit.remove();
				break;
			}
		}
	}

	public void setTextChangeListener(TextChangeListener listener) {
		this.textChangeListener = listener;
	}

	/**
	 * Each input connection handed to the keyboard is wrapped, so its backspaces and
	 * single-character deletes pass through the mention checks.
	 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// 用来支持删除、@
		return new MentionInputConnection(super.onCreateInputConnection(outAttrs), true, this);
	}

	/**
	 * 调整到最后一个位置
	 */
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		super.setText(text, type);
		if (selectEndRunnable == null) {
			selectEndRunnable = new Runnable() {

				@Override
				public void run() {
					setSelection(getText().length());
				}

			};
		}
		// Posted rather than run now, so the caret moves after setText has finished; each call
		// queues another post.
		post(selectEndRunnable);
	}

	/**
	 * 避免光标或选择落在 range 内部
	 */
	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);

		// A selection equal to the range picked by backspace, in either direction, is kept so that
		// the next backspace deletes it.
		if (deletingRange != null && deletingRange.matches(selStart, selEnd)) {
			return;
		}

		TextRange exactRange = findRangeContaining(selStart, selEnd);
		if (exactRange != null) {
			// A selection ending at a covering range's end, such as a caret right after a mention,
			// ends any pending two-step delete.
			if (exactRange.end == selEnd) {
				deletingMention = false;
			}
		}

		// Only a selection with an endpoint strictly inside a mention is adjusted. setSelection
		// re-enters this method, and it stops once both endpoints sit on range edges.
		final TextRange overlappingRange = findRangeOverlapping(selStart, selEnd);
		if (overlappingRange == null) {
			return;
		}
		//没选择
		if (selStart == selEnd) {
			// A caret snaps to the nearer edge: with range 3..8, a caret at 4 moves to 3 and one
			// at 6 moves to 8.
			setSelection(overlappingRange.snapToEdge(selStart));
		} else {
			//选择前面一段
			if (selEnd < overlappingRange.end) {
				// A selection ending inside the range is extended to the range's end, and one
				// starting inside it is extended back to the range's start.
				setSelection(selStart, overlappingRange.end);
			}
			//选择后面一段
			if (selStart > overlappingRange.start) {
				setSelection(overlappingRange.start, selEnd);
			}
		}
	}

	private void commitPendingRange() {
		if (pendingRange != null) {
			mentionRanges.add(pendingRange);
			pendingRange = null;
		}
	}

	private TextRange pendingRange;

	protected void onTextEdited(int start, int before, int after) {
		Editable editable = getText();
		// An edit at or past the end of the text cannot move any stored range, so only the pending
		// range is committed.
		if (start >= editable.length()) {
			commitPendingRange();
			return;
		}
		// The replaced stretch is start to stop, and countDelta is how far the text after it
		// moves. Deleting 2 characters at 3 gives stop 5 and delta -2.
		int stop = start + before;

		int countDelta = after - before;
		if (start != stop && !mentionRanges.isEmpty()) {
			// Color spans over the replaced text are removed, but only when text is actually
			// replaced and mentions exist.
			ForegroundColorSpan[] spans = editable.getSpans(start, stop, ForegroundColorSpan.class);
			// removing style, so that a new style can be applied
			for (ForegroundColorSpan span : spans) {
				editable.removeSpan(span);
			}
		}

		Iterator<TextRange> iterator = mentionRanges.iterator();
		while (iterator.hasNext()) {
			final TextRange range = iterator.next();
			// Ranges wholly inside the replaced stretch are dropped. Ranges starting at or after
			// its end shift by the delta, so 10..15 becomes 8..13 in the example above. An
			// insertion at a range's start pushes that range right, and a range straddling the
			// stretch stays as it is.
			if (range.isWithin(start, stop)) {
				iterator.remove();
			} else {
				if (range.start >= stop) {
					range.shift(countDelta);
				}
			}
		}

		commitPendingRange();
	}

	private TextRange findRangeContaining(int selStart, int selEnd) {
		if (mentionRanges == null) {
			return null;
		}

		for (TextRange range : mentionRanges) {
			// Edges are inclusive, so a caret at a mention's start or end counts as inside it.
			if (range.covers(selStart, selEnd)) {
				return range;
			}
		}

		return null;
	}

	private TextRange findRangeOverlapping(int selStart, int selEnd) {
		if (mentionRanges == null) {
			return null;
		}

		for (TextRange range : mentionRanges) {
			if (range.overlaps(selStart, selEnd)) {
				return range;
			}
		}
		return null;
	}

	/**
	 * 监听 backspace 事件
	 */
	private class MentionInputConnection extends InputConnectionWrapper {
		private EditText editText;

		private MentionInputConnection(InputConnection target, boolean mutable, MentionEditText editText) {
			super(target, mutable);
			this.editText = editText;
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			// Backspace down with the selection inside a mention works in two steps. The first
			// selects the whole mention and consumes the key. The next one deletes that selection
			// normally.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
				int selStart = editText.getSelectionStart();
				int selEnd = editText.getSelectionEnd();

				TextRange overlappingIgnoringSelection = findRangeContaining(selStart, selEnd);
				if (overlappingIgnoringSelection == null) {
					//不在 range 内
					deletingMention = false;
					return super.sendKeyEvent(event);
				}

				//存在 range
				if (deletingMention || selStart == overlappingIgnoringSelection.start) {
					//如果正在删除，或者选择开始位置为 @ 之前。
					deletingMention = false;
					return super.sendKeyEvent(event);
				}
				// With range 3..8 and the caret at 8, the first backspace selects 3..8. The second
				// finds selStart equal to start, passes through, and deletes the mention. A caret
				// at 3 simply deletes the character before the mention.
				deletingMention = true;
				deletingRange = overlappingIgnoringSelection;
				editText.setSelection(overlappingIgnoringSelection.start, overlappingIgnoringSelection.end);
				return true;
			}

			return super.sendKeyEvent(event);
		}

		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			// 删除前一个字符时转为 backspace 按键事件
			if (beforeLength == 1 && afterLength == 0) {
				// Returns true only if both the down and the up events are accepted.
				return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
						&& sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
			}

			return super.deleteSurroundingText(beforeLength, afterLength);
		}
	}

}
