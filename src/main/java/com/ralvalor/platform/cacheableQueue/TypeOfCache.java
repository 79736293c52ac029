/*
 * Lists the cache back ends a queue can use, each tied to a fixed index into a cache array.
 */
package com.ralvalor.platform.cacheableQueue;

/**
 * 队列缓存的类型。
 */
public enum TypeOfCache {
    /**
     * 文件缓存
     */
    FILE(0),
    /**
     * MongoDB缓存
     */
    MONGODB(1);

    private final int index;

    private TypeOfCache(int index) {
        this.index = index;
    }

    /**
     * @return 该类型在缓存数组中的下标。
     */
    public int getIndex() {
        return index;
    }
}
