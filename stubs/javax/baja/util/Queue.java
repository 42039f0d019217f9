// Stand-in for the host's javax.baja.util.Queue: a thread-safe FIFO, bounded when made with a maximum.
package javax.baja.util;

import java.util.LinkedList;

public class Queue
{
  public Queue() { this(Integer.MAX_VALUE); }

  public Queue(int max) { this.max = max; }

  /** Adds at the tail; QueueFullException when max items are queued. */
  public synchronized void enqueue(Object o)
  {
    if (items.size() >= max) throw new QueueFullException();
    items.addLast(o);
    notifyAll();
  }

  /** Takes the head, waiting up to timeout ms (-1 = no limit); null on timeout. */
  public synchronized Object dequeue(long timeout) throws InterruptedException
  {
    long end = System.currentTimeMillis() + timeout;
    while (items.isEmpty())
    {
      long left = end - System.currentTimeMillis();
      if (timeout >= 0 && left <= 0) return null;
      wait(timeout < 0 ? 0 : left);
    }
    return items.removeFirst();
  }

  /** Adds at the head, as java.util.Deque.push does: the next dequeue takes it (last pushed, first out). */
  public synchronized void push(Object o) { items.addFirst(o); notifyAll(); }

  /** Takes the head, waiting as long as it takes. */
  public Object dequeue() { try { return dequeue(-1); } catch (InterruptedException e) { throw new IllegalStateException(e.toString()); } }

  public synchronized boolean isEmpty() { return items.isEmpty(); }

  public synchronized void clear() { items.clear(); }

  public synchronized int size() { return items.size(); }

  private final LinkedList items = new LinkedList();
  private final int max;
}
