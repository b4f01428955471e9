package com.ralvivan;

import java.util.ArrayDeque;
import java.util.concurrent.TimeUnit;

/**
 * Hands values from a producer thread to a consumer thread. A channel holds up to its capacity;
 * once the producer finishes it, the consumer gets what is left and then its default at once.
 */
public final class ChannelFactory {
    private ChannelFactory() {
    }

    public static <T> BlockingChannel<T> create(long capacity) {
        return new BlockingChannel<>(capacity);
    }

    public static final class BlockingChannel<T> {
        private final long capacity;
        private final ArrayDeque<T> values = new ArrayDeque<>();
        private boolean finished;
        private final Consumer consumer = new Consumer();
        private final Producer producer = new Producer();

        private BlockingChannel(long capacity) {
            this.capacity = capacity;
        }

        public Consumer consumer() {
            return consumer;
        }

        public Producer producer() {
            return producer;
        }

        public final class Consumer {
            /**
             * The next value, waiting up to millis; otherwise whenNone, also at once when the
             * channel is finished and empty.
             */
            public T take(long millis, T whenNone) throws InterruptedException {
                final long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(millis);
                synchronized (BlockingChannel.this) {
                    while (values.isEmpty()) {
                        final long left = end - System.nanoTime();
                        if (finished || left <= 0) {
                            return whenNone;
                        }
                        TimeUnit.NANOSECONDS.timedWait(BlockingChannel.this, left);
                    }
                    return values.poll();
                }
            }

            /** As take, but an interrupt gives whenNone and stays set. */
            public T poll(long millis, T whenNone) {
                try {
                    return take(millis, whenNone);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return whenNone;
                }
            }

            public boolean hasPending() {
                synchronized (BlockingChannel.this) {
                    return !values.isEmpty();
                }
            }
        }

        public final class Producer {
            /** Adds value unless the channel is full or finished; returns whether it did. */
            public boolean offer(T value) {
                synchronized (BlockingChannel.this) {
                    if (finished || values.size() >= capacity) {
                        return false;
                    }
                    values.add(value);
                    BlockingChannel.this.notifyAll();
                    return true;
                }
            }

            /** Offers value as the last one and finishes the channel. */
            public void put(T value) {
                synchronized (BlockingChannel.this) {
                    offer(value);
                    finish();
                }
            }

            public void finish() {
                synchronized (BlockingChannel.this) {
                    finished = true;
                    BlockingChannel.this.notifyAll();
                }
            }

            public boolean isFinished() {
                synchronized (BlockingChannel.this) {
                    return finished;
                }
            }
        }
    }
}
