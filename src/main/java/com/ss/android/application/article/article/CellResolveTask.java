/*
 * Finishes deferred parsing for a batch of cells, typically off the main thread: each cell that
 * still has a pending parse gets the full type parse if it is deferred, or the lighter resolve
 * step otherwise.
 */
package com.ss.android.application.article.article;

import java.util.List;

public class CellResolveTask implements Runnable {
    private List<CellRef> cells;

    public CellResolveTask(List<CellRef> cells) {
        this.cells = cells;
    }

    @Override
    public void run() {
        if (this.cells != null) {
            for (CellRef cell : this.cells) {
                if (cell.pendingParse) {
                    if (cell.deferred) {
                        cell.resolvePending();
                    } else {
                        cell.resolve();
                    }
                }
            }
        }
    }
}
