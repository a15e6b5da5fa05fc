/*
 * Provides one shared timer that calls registered listeners periodically on a single daemon
 * executor thread. setEnabled(true), and setInterval while enabled, both replace any pending
 * schedule; setEnabled(false) cancels it. All state changes go through the Timer's monitor.
 * Listeners run on the executor thread, not on the thread that enabled the timer.
 */
package ru.az.common;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Сингл таймер. Очень прост в использовании.
 */
public abstract class SingletTimer {
    // singlton
    private static final Timer TIMER=new Timer();

    /** Возвращает сингл таймер*/
    public static Timer getTimer() {
        return TIMER;
    }

    /**
     * Обработчик события
     */
    public interface ElapsedListener {
        void onElapsed(Object sender);
    }

    /**
     * Таймер
     */
    public static final class Timer {
        private Timer(){}

        /**
         * Duplicates are allowed and each copy is called; remove drops one copy.
         */
        private final List<ElapsedListener> listeners = new ArrayList<>();
        private boolean enabled;
        /**
         * The default is 100 ms with the timer disabled, and setInterval alone does not start it.
         */
        private double interval = 100;
        private ScheduledExecutorService executor;
        private ScheduledFuture<?> future;

        /** Возвращает текущее состояние таймера (включен/выключен)*/
        public synchronized boolean getEnabled() { return enabled; }
        /** Включает или выключает таймер*/
        public synchronized void setEnabled(boolean value) {
            enabled = value;
            if (value) schedule();
            else cancel();
        }

        /** Возвращает интервал таймера*/
        public synchronized double getInterval() { return interval; }
        /** Устанавливает интервал таймера в миллисекундах*/
        public synchronized void setInterval(double value) {
            // Rejects zero, negative, NaN and infinite values; fractions are accepted but
            // truncated when scheduling.
            if (value <= 0 || Double.isNaN(value) || Double.isInfinite(value))
                throw new IllegalArgumentException("interval");
            interval = value;
            if (enabled) schedule();
        }

        /** Добавляет обработчик события таймера*/
        public synchronized void addElapsedListener(ElapsedListener listener) {
            if (listener != null) listeners.add(listener);
        }

        /** Удаляет обработчик события таймера*/
        public synchronized void removeElapsedListener(ElapsedListener listener) {
            listeners.remove(listener);
        }

        // создает таймер
        private void schedule() {
            // Cancelling first keeps at most one periodic task pending.
            cancel();
            // Fractional milliseconds are truncated and raised to at least 1, so 0.5 becomes 1 and
            // 150.9 becomes 150. The first tick comes one period after scheduling.
            long periodMs = (long) interval;
            if (periodMs < 1) periodMs = 1;
            future = executor().scheduleAtFixedRate(
                    new Runnable() {
                        @Override public void run() {
                            final ElapsedListener[] snapshot;
                            synchronized (Timer.this) {
                                // The copy is taken under the lock so listeners can add or remove
                                // listeners during a tick without breaking iteration, and they are
                                // called without holding the lock.
                                snapshot = listeners.toArray(new ElapsedListener[listeners.size()]);
                            }
                            for (int i = 0; i < snapshot.length; i++) {
                                try {
                                    // Only Exception is caught, so an Error thrown by a listener
                                    // still ends the periodic task.
                                    snapshot[i].onElapsed(Timer.this);
                                } catch (Exception e) {
                                    // Swallow listener exceptions to keep the timer alive.
                                }
                            }
                        }
                    },
                    periodMs,
                    periodMs,
                    TimeUnit.MILLISECONDS
            );
        }

        // отключает таймер
        private void cancel() {
            ScheduledFuture<?> f = future;
            if (f != null) {
                // Passing false lets a tick that is already running finish, and the executor
                // thread stays alive for reuse.
                f.cancel(false);
                future = null;
            }
        }

        // создает при первом обращении поток-исполнитель таймера
        private ScheduledExecutorService executor() {
            ScheduledExecutorService local = executor;
            if (local == null) {
                // The thread is a daemon named SingletTimer and does not keep the JVM from
                // exiting.
                local = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                    @Override public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "SingletTimer");
                        t.setDaemon(true);
                        return t;
                    }
                });
                executor = local;
            }
            return local;
        }
    }
}
