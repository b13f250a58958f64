package com.ss.android.uilib.edittext.watcher;

import android.text.Editable;

import com.ss.android.uilib.edittext.at.TextRange;

import java.util.ArrayList;

/**
 * 文本变化观察者
 * 该观察者用于对输入内容的观察，输入后的数据变化
 */
public interface TextChangeListener{

    /**
     *  @param s       改变的字符串（包括了输入的字符串）
     *  @param list    获取到的监听内容列表
     */
    void afterTextChanged(Editable s, ArrayList<TextRange> list);

    /**
     * 文本改变的提示
     */
    void beforeTextChanged(final CharSequence s, final int start,
                           final int count, final int after);

    /**
     * 文本改变的提示
     */
    void onTextChanged(final CharSequence s, final int start,
                       final int before, final int count);
}
