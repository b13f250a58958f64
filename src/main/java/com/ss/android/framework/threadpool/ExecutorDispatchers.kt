package com.ss.android.framework.threadpool

/**
 * One shared dispatcher per pool in ThreadPools, built once when first used; callers name them
 * through this object (ExecutorDispatchers.apiDispatcher, ExecutorDispatchers.IO …).
 */
object ExecutorDispatchers {
    @JvmStatic
    val apiDispatcher = ExecutorDispatcher(ThreadPools.API_EXECUTOR)

    @JvmStatic
    val backgroundDispatcher = ExecutorDispatcher(ThreadPools.BACKGROUND_EXECUTOR)

    @JvmStatic
    val immediateDispatcher = ExecutorDispatcher(ThreadPools.IMMEDIATE_EXECUTOR)

    @JvmStatic
    val commonDispatcher = ExecutorDispatcher(ThreadPools.COMMON_EXECUTOR)

    @JvmField
    val IO = ExecutorDispatcher(ThreadPools.IO_EXECUTOR)
}
