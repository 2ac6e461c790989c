/*
 * Runs queued actions one at a time on a background thread, with a fixed pause after each. create
 * builds the queue and starts a single Reader that blocks on take, hands each item to the listener
 * in FIFO order, then sleeps delay milliseconds. add and clear may be called from any thread, and
 * clear drops only items not yet taken.
 */
package com.sec.lvb.internal.impl.twitch;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;

public class DelayedActionQueue<E>
  {
  public static interface DelayedActionListener<E> 
    {
    public void actionPerformed(E action);
    }

  private final BlockingQueue<E> queue = new LinkedBlockingQueue<E>();
  private final DelayedActionListener<E> listener;
  private final long delay;

  private static final Logger LOGGER = Logger.getLogger(DelayedActionQueue.class.getName());

  /**
   * Private so that create, which also starts the reader, is the only way to obtain an instance.
   */
  private DelayedActionQueue(DelayedActionListener<E> listener, long delay)
    {
    this.listener = listener;
    this.delay = delay;
    }

  public static <T> DelayedActionQueue<T> create(DelayedActionListener<T> listener, long delay)
    {
    DelayedActionQueue<T> delayedActionQueue = new DelayedActionQueue<T>(listener, delay);
    delayedActionQueue.start();

    return delayedActionQueue;
    }

  private void start()
    {
    new Reader().start();
    }

  public void add(E key)
    {
    queue.add(key);
    }

  public void clear()
    {
    queue.clear();
    }

  private class Reader extends Thread
    {
    public void run()
      {
      E action;

      try
        {
        while (true)
          {
          action = queue.take();
          listener.actionPerformed(action);
          sleep(delay);
          }
        }
      catch (InterruptedException e)
        {
        LOGGER.warning("Reader Thread interrupted.");
        }
      }
    }
  }
