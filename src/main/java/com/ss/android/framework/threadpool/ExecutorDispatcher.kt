package com.ss.android.framework.threadpool

import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Runs each coroutine block on the wrapped executor; a block the executor rejects is dropped
 * without error, so that coroutine never resumes.
 */
class ExecutorDispatcher(private val executor: ExecutorService) : CoroutineDispatcher() {
  override fun dispatch(context: CoroutineContext, block: Runnable) {
    try {
      executor.execute(block)
    } catch (e: RejectedExecutionException) {
      // do nothing
    }
  }
}
