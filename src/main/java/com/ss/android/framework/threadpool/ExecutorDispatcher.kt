package com.ss.android.framework.threadpool

import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

/**
 * Runs each coroutine block on the wrapped executor; when the executor rejects a block, the
 * coroutine's job is cancelled and the block runs on [Dispatchers.IO], so that coroutine completes.
 */
class ExecutorDispatcher(private val executor: ExecutorService) : CoroutineDispatcher() {
  override fun dispatch(context: CoroutineContext, block: Runnable) {
    try {
      executor.execute(block)
    } catch (e: RejectedExecutionException) {
      context.cancel()
      Dispatchers.IO.dispatch(context, block)
    }
  }
}
