/*
 * Looks up a parser by cell type and uses it to turn a JSON item into a CellRef extension.
 * parseArticle creates the CellRef and appends it to the output list only when parsing succeeds.
 */
package com.ss.android.application.article.article.extractor;

import android.util.SparseArray;

import com.ss.android.application.article.article.CellRef;
import com.ss.android.pref.PrefKey;

import java.util.List;

import org.json.JSONObject;

public class ParserRegistry {
  /**
   * Keyed by cell type; a type with no entry gives null from getParser, so applyParser returns
   * false.
   */
  private static SparseArray<ArticleParser> parsers = new SparseArray<>();

  public static boolean parseArticle(int type, String category, String categoryParameter,
      long behotTime, JSONObject jsonObject, List<CellRef> outCells) {
    CellRef cellRef = new CellRef(type, category, categoryParameter, behotTime);
    if (applyParser(type, cellRef, jsonObject)) {
      outCells.add(cellRef);
      return true;
    }
    return false;
  }

  /**
   * Returns false for an unknown type, a null cellRef, an item the parser rejects or a null
   * extension; the extension is added only on success.
   */
  public static boolean applyParser(int type, CellRef cellRef, JSONObject jsonObject) {
    ArticleParser parser = getParser(type);
    if (parser != null && cellRef != null) {
      boolean parsed = false;
      if (parser.canParse(type, jsonObject)) {
        PrefKey extension = parser.parse(cellRef, jsonObject);
        if (extension != null) {
          cellRef.addExtension(extension);

          parsed = true;
        }
      }
      return parsed;
    }
    return false;
  }

  public static ArticleParser getParser(int type) {
    return parsers.get(type);
  }
}
