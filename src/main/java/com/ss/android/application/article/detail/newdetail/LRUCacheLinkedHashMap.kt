/*
 * Keeps an access-ordered map capped at cacheSize entries, dropping the least recently used one,
 * plus an optional fixed-size array of pending keys held apart from the map. containsPendingKey
 * tests a key and records it as pending, and put clears that mark, so a caller can flag a key as
 * in flight before its value is stored.
 */
package com.ss.android.application.article.detail.newdetail

class LRUCacheLinkedHashMap<K, V> @JvmOverloads constructor(private val cacheSize: Int = 16, loadFactor: Float = .75f, noPendingMap: Boolean = false): LinkedHashMap<K,V>(cacheSize, loadFactor, true){
    companion object

    private var mPendingMap: Array<Any?>? = null
    init {
        if(!noPendingMap){
            // Without this array every pending-key call is a no-op that returns false.
            mPendingMap = arrayOfNulls(cacheSize)
        }
    }

    constructor(cacheSize: Int, noPendingMap: Boolean): this(cacheSize, .75f, noPendingMap)

    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>): Boolean {
        removePendingKey(eldest.key)
        // Runs after each insertion; with cacheSize 16, the 17th distinct key makes size 17 and
        // the eldest entry is evicted.
        return size > cacheSize
    }

    /**
     * When the key is absent it is written into the first empty slot; if every slot is full it is
     * not recorded, and false is still returned.
     */
    fun containsPendingKey(key: K): Boolean{
        var idx = -1
        mPendingMap?.withIndex()?.forEach {
            if(it.value == key){
                return true
            }else if(it.value == null && idx < 0){
                idx = it.index
            }
        }
        if(idx > -1) mPendingMap?.set(idx, key)
        return false
    }

    fun removePendingKey(key: K){
        var idx = -1
        mPendingMap?.withIndex()?.forEach {
            if(it.value == key){
                idx = it.index
            }
        }
        if(idx > -1){
            //remove
            mPendingMap?.set(idx, null)
        }
    }

    fun checkIfContainsPendingKey(key: K): Boolean{
        return mPendingMap?.contains(key) == true
    }

    override fun put(key: K, value: V): V? {
        removePendingKey(key)
        return super.put(key, value)
    }
}
