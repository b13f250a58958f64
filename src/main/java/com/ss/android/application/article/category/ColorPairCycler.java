/*
 * Cycles through a list of color pairs with a wrapping cursor: move steps the cursor and
 * getCurrentPair reads the pair under it. Pairs must be added first, since reading from an empty
 * list throws.
 */
package com.ss.android.application.article.category;

import android.graphics.Color;
import android.util.Pair;

import java.util.ArrayList;

public class ColorPairCycler {
    private ArrayList<Pair<Integer, Integer>> pairs = new ArrayList<>();
    private int index = 0;

    public Pair<Integer, Integer> getCurrentPair() {
        return pairs.get(index);
    }

    // 0 steps forward, 1 steps back, both wrapping around
    public void move(int direction) {
        if (direction == 0) {
            moveNext();
        } else if (direction == 1) {
            movePrevious();
        }
    }

    /**
     * Wraps to 0 after the last pair; with six pairs, index 5 becomes 0.
     */
    private void moveNext() {
        if (index < pairs.size() - 1) {
            index++;
        } else {
            index = 0;
        }
    }

    /**
     * Wraps to the last pair from 0, so with six pairs index 0 becomes 5. With no pairs it becomes
     * -1.
     */
    private void movePrevious() {
        if (index > 0) {
            index--;
        } else {
            index = pairs.size() - 1;
        }
    }

    public void addPair(Pair<Integer, Integer> pair) {
        pairs.add(pair);
    }

    /**
     * Appends six pairs, and calling it twice appends them again.
     */
    public void addDefaultPairs() {
        pairs.add(new Pair<>(Color.parseColor("#ff585b"), Color.parseColor("#ffa93b")));
        pairs.add(new Pair<>(Color.parseColor("#ffa93b"), Color.parseColor("#ffdd58")));
        pairs.add(new Pair<>(Color.parseColor("#a0f71c"), Color.parseColor("#fbe82d")));
        pairs.add(new Pair<>(Color.parseColor("#92d650"), Color.parseColor("#00c2ff")));
        pairs.add(new Pair<>(Color.parseColor("#00c2ff"), Color.parseColor("#5350d6")));
        pairs.add(new Pair<>(Color.parseColor("#6e2aff"), Color.parseColor("#f5515f")));
    }
}
