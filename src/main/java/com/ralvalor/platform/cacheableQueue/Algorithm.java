package com.ralvalor.platform.cacheableQueue;

/**
 * 队列的算法类型。
 */
public enum Algorithm {
    /**
     * 先进先出
     */
    FIFO
}
