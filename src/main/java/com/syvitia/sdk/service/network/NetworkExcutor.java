package com.syvitia.sdk.service.network;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared background executor of the network layer. Every request runs on one of its threads;
 * results are handed back to the main looper by the HTTP core.
 */
public class NetworkExcutor implements Executor {
    private static final NetworkExcutor INSTANCE = new NetworkExcutor();

    private final ExecutorService threads = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "NetworkExcutor-" + count.incrementAndGet());
            // Pending requests must not keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    private NetworkExcutor() {
    }

    public static NetworkExcutor instance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        threads.execute(command);
    }
}
