/*
 * Offsets of one mention in the text, plus geometry tests used by the edit text. isWithin and
 * covers check containment in opposite directions with inclusive edges, and ordering compares
 * start offsets.
 */
package com.ss.android.uilib.edittext.at;

public class TextRange implements Comparable {

	public long id;
	public int start;
	public int end;
	public String name;

	@Override
	public int compareTo(Object o) {
		return compareByStart((TextRange) o);
	}

	public boolean isWithin(int start, int end) {
		return this.start >= start && this.end <= end;
	}

	public boolean overlaps(int start, int end) {
		// An endpoint equal to start or end does not count, so a selection that exactly spans or
		// only touches the range is not overlapping.
		return start > this.start && start < this.end ||
				end > this.start && end < this.end;
	}

	public boolean covers(int start, int end) {
		return this.start <= start && this.end >= end;
	}

	public boolean matches(int selStart, int selEnd) {
		return start == selStart && end == selEnd ||
				start == selEnd && end == selStart;
	}

	public int snapToEdge(int pos) {
		int distAfterStart = pos - start;
		int distAfterEnd = end - pos;

		// Ties snap to end: for range 3..7 and pos 5 both distances are 2, so end is returned. For
		// pos 4 the distances are 1 and 3, so start is returned.
		if ((distAfterStart - distAfterEnd) >= 0) {
			if (distAfterStart < distAfterEnd) {
				return start;
			} else {
				return end;
			}

		} else {
			if (distAfterEnd < distAfterStart) {
				return end;
			} else {
				return start;
			}
		}

	}

	public void shift(int countDelta) {
		start += countDelta;
		end += countDelta;
	}

	public int compareByStart(TextRange other) {
		return start - other.start;
	}

	@Override
	public String toString() {
		return "Range{" +
				"id=" + id +
				", name='" + name + '\'' +
				", from=" + start +
				", to=" + end +
				'}';
	}
}
