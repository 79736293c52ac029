/*
 * Declares a producer-consumer queue whose elements are also written to a cache, so that recover
 * can rebuild the queue after a process restart. Either clear or recover completes initialization,
 * and put, put4FirstTaking and take declare UninitializedException for calls made before that. Two
 * ids, the tail of the queue and the last finished element, are restored through their setters
 * during recovery and read back through the matching getters.
 */
package com.ralvalor.platform.cacheableQueue;

import com.ralvalor.platform.cacheableQueue.exception.QueueCacheAccessFailureException;
import com.ralvalor.platform.cacheableQueue.exception.UninitializedException;
import com.ralvalor.platform.cacheableQueue.exception.UnknownElementClassException;
import com.ralvalor.platform.util.json.JSONException;

/**
 * 可缓存的队列，支持生产者-消费者的工作模式，元素保存在缓存中，进程重启后可恢复。
 * @param <T> 元素的类型。
 */
public interface CacheableQueue<T> {

    /**
     * 将元素放入队尾，并保存到缓存。
     */
    void put(T element) throws UnknownElementClassException, UninitializedException, JSONException, QueueCacheAccessFailureException;

    /**
     * 将元素放入队头，使其最先被取出，并保存到缓存。
     */
    void put4FirstTaking(T element) throws UnknownElementClassException, UninitializedException, JSONException, QueueCacheAccessFailureException;

    /**
     * 取出队头的元素。
     * @return 队头的元素，队列为空且不等待时返回null。
     */
    T take() throws UnknownElementClassException, UninitializedException, JSONException, QueueCacheAccessFailureException;

    /**
     * 清空队列及其缓存，并完成初始化。
     */
    void clear() throws QueueCacheAccessFailureException;

    /**
     * 从缓存恢复队列，并完成初始化。
     */
    void recover() throws UnknownElementClassException, JSONException, QueueCacheAccessFailureException;

    String getKey();

    Class<T> getClassOfElement();

    /**
     * Whether take waits on an empty queue; per the take contract, null comes back only when the
     * queue is empty and this is false.
     */
    boolean isWaiting();

    Algorithm getAlgorithm();

    TypeOfCache getTypeOfCache();

    /**
     * 设置队尾元素的id，仅在恢复时由缓存调用。
     */
    void setLastIdOfQueue(long id);

    /**
     * 设置已完成的最后一个元素的id，仅在恢复时由缓存调用。
     */
    void setLastIdOfDone(long id);

    /**
     * Returns the tail id that setLastIdOfQueue stores during recovery.
     */
    long getLastIdOfQueue();

    long getLastIdOfDone();

    /**
     * @return 内存中的元素个数。
     */
    int getSizeInMemory();

}
