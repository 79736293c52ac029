/*
 * Makes take block on the inherited deque until an element arrives, while keeping every other
 * operation unchanged.
 */
package com.ralvalor.platform.cacheableQueue.fifo;

/**
 * 内存中的先进先出队列，为空时take一直等待，直到有元素放入。
 * @param <T> 元素的类型。
 */
public class PureFIFOBlockingQueueInMemory<T> extends PureFIFOQueueInMemoryNoWaiting<T> {

	/**
	 * @return 队头的元素，等待中被中断时返回null。
	 */
	@Override
	public T take() {
		try {
			return deque.takeFirst();
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still see the interruption after null is
			// returned.
			Thread.currentThread().interrupt();
			return null;
		}
	}
}
