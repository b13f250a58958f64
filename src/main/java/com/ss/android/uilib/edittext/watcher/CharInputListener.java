/*
 * Contract for a callback that receives typed input one char per call.
 */
package com.ss.android.uilib.edittext.watcher;

/**
 * 周期是按照单个字符来算的，所以并不是一个对输入过程的完整的监听需要
 * 是一个单纯的对每一个输入字符的监听需要。
 * 确保传递到这里的这个char是一个非混合字符，如汉字和emoji等这些就不要算了。
 */
public interface CharInputListener{
    public void onCharInput(char c);
}
