package com.ralvalor.platform.cacheableQueue.fifo;

/**
 * 内存中的先进先出队列。
 * @param <T> 元素的类型。
 */
public interface IPureFIFOQueueInMemory<T> {

	/**
	 * 将元素放入队尾。
	 */
	void put(T element);

	/**
	 * 将元素放入队头，使其下一个被取出。
	 */
	void put4FirstTaking(T element);

	/**
	 * 取出队头的元素。
	 */
	T take();

	void clear();

	int size();

}
