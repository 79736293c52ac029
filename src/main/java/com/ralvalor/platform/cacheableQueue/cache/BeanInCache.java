/*
 * Pairs a queued element with its id in the queue, in the form held by the cache.
 */
package com.ralvalor.platform.cacheableQueue.cache;

/**
 * 缓存中的元素及其在队列中的id。
 * @param <T> 元素的类型。
 */
public class BeanInCache<T> {

    /**
     * Id of the element within its queue.
     */
    private long id;
    private T element;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public T getElement() {
        return element;
    }

    public void setElement(T element) {
        this.element = element;
    }

}
