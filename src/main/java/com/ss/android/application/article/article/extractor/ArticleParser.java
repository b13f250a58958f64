/*
 * Contract for type-specific parsers: canParse screens a JSON item for a cell type, and parse
 * builds the extension that ParserRegistry attaches to the CellRef.
 */
package com.ss.android.application.article.article.extractor;

import com.ss.android.application.article.article.CellRef;
import com.ss.android.pref.PrefKey;

import org.json.JSONObject;

public interface ArticleParser<T extends PrefKey> {
  boolean canParse(int type, JSONObject object);

  T parse(CellRef cellRef, JSONObject object);
}
