/*
 * Orders cells newest first, by feed time or by user repin time depending on the sort key given at
 * construction.
 */
package com.ss.android.application.article.article;

import java.util.Comparator;

public class CellRefComparator implements Comparator<CellRef> {
    private int sortKey;

    public CellRefComparator(int sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public int compare(CellRef lhs, CellRef rhs) {
        return compareCells(lhs, rhs);
    }

    public int compareCells(CellRef left, CellRef right) {
        // Any sort key other than 1 compares behotTime. Key 1 compares userRepinTime.
        long leftBehotTime = left.behotTime;
        long rightBehotTime = right.behotTime;
        switch (this.sortKey) {
            case 0:
                leftBehotTime = left.behotTime;
                rightBehotTime = right.behotTime;
                break;
            case 1:
                leftBehotTime = left.userRepinTime;
                rightBehotTime = right.userRepinTime;
                break;
        }
        // Descending order: for example, times 2000 and 1000 return -1, so the later cell comes
        // first.
        if (leftBehotTime > rightBehotTime) {
            return -1;
        }
        if (leftBehotTime == rightBehotTime) {
            return 0;
        }
        if (leftBehotTime < rightBehotTime) {
            return 1;
        }
        return 0;
    }
}
