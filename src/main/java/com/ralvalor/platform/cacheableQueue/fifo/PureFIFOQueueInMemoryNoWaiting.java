/*
 * Wraps an unbounded LinkedBlockingDeque as a FIFO queue whose take returns null at once when the
 * queue is empty.
 */
package com.ralvalor.platform.cacheableQueue.fifo;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * 内存中的先进先出队列，为空时take返回null。
 * @param <T> 元素的类型。
 */
public class PureFIFOQueueInMemoryNoWaiting<T> implements IPureFIFOQueueInMemory<T> {
	/**
	 * Protected so the blocking subclass can call takeFirst on this same deque.
	 */
	protected final LinkedBlockingDeque<T> deque = new LinkedBlockingDeque<T>();

	@Override
	public void put(T element) {
		// The deque has no capacity bound, so offerLast always succeeds; a null element throws
		// NullPointerException.
		deque.offerLast(element);
	}

	@Override
	public void put4FirstTaking(T element) {
		// Inserting at the head makes this element the next one taken, ahead of all earlier puts.
		deque.offerFirst(element);
	}

	@Override
	public T take() {
		return deque.pollFirst();
	}

	@Override
	public void clear() {
		deque.clear();
	}

	@Override
	public int size() {
		return deque.size();
	}
}
