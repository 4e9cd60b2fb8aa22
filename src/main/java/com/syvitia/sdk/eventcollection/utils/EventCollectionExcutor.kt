package com.syvitia.sdk.eventcollection.utils

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * One background thread for all event work, so events keep their order and the recorders and
 * profiles are only touched from one thread. The thread is a daemon and never blocks an exit.
 */
class EventCollectionExcutor private constructor() : Executor {

    private val worker: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        val thread = Thread(runnable, "EventCollection")
        thread.isDaemon = true
        thread
    }

    override fun execute(command: Runnable) {
        worker.execute(command)
    }

    companion object {

        private val sharedExecutor = EventCollectionExcutor()

        @JvmStatic
        fun instance(): EventCollectionExcutor {
            return sharedExecutor
        }
    }
}
