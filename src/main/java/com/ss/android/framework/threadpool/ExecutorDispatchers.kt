package com.ss.android.framework.threadpool

/**
 * One shared dispatcher per pool in ThreadPools, built once when this file's declarations are
 * first used.
 */
val apiDispatcher = ExecutorDispatcher(ThreadPools.API_EXECUTOR)

val backgroundDispatcher = ExecutorDispatcher(ThreadPools.BACKGROUND_EXECUTOR)

val immediateDispatcher = ExecutorDispatcher(ThreadPools.IMMEDIATE_EXECUTOR)

val commonDispatcher = ExecutorDispatcher(ThreadPools.COMMON_EXECUTOR)
