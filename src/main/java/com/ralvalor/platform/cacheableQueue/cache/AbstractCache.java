/*
 * Holds checks and index arithmetic that cache implementations share: id validation, a range
 * length guarded against int overflow, and placing a decoded element at its position in a list
 * that has been filled in advance.
 */
package com.ralvalor.platform.cacheableQueue.cache;

import com.ralvalor.platform.cacheableQueue.exception.QueueCacheAccessFailureException;

import java.util.List;

/**
 * Cacheable接口的抽象类，用于统一部分参数校验等功能。
 */
public abstract class AbstractCache implements Cacheable {

    private static final String TOO_MUCH_ELEMENTS = "获取个数过多。";
    private static final String ILLEGAL_ID = "传入参数非法。";
    
    /**
     * 检测id的合法性。
     * @param id 实际队列的元素的ID标记。
     * @throws QueueCacheAccessFailureException 传入id<=0时抛出。
     */
    protected void checkId(long id) throws QueueCacheAccessFailureException {
        if (id <= 0) {
            throw new QueueCacheAccessFailureException(ILLEGAL_ID);
        }
    }
    
    /**
     * 计算要获取元素的数量。由于缓存中的范围标记为long类型，但所获取的集合标记为int类型，对于long类型转换到int类型容易遇到溢出的问题，故单独计算并校验。
     * @param idFrom 要获取的第一个元素的ID标记。
     * @param idTo 要获取的最后一个元素的ID标记。
     * @return idTo-idFrom+1的结果。
     * @throws QueueCacheAccessFailureException 当idTo-idFrom+1值大于Integer最大值时抛出。
     */
    protected int calculateElementsLength(long idFrom, long idTo) throws QueueCacheAccessFailureException {
        // Both ends count, so 1 to 1000 gives 1000. A length above Integer.MAX_VALUE is rejected
        // rather than left to wrap in the int cast.
        long lengthL = idTo - idFrom + 1;
        if (lengthL > Integer.MAX_VALUE) {
            throw new QueueCacheAccessFailureException(TOO_MUCH_ELEMENTS + lengthL);
        }
        
        return (int) lengthL;
    }
    
    /**
     * 将元素(封装后)放入指定的集合中。即返回的集合中只包含元素，而不包含ID标记。
     * @param isAsc 该元素所在集合是顺序还是逆序的，true代表顺序，false为逆序。
     * @param beanInCache 放入的元素，该元素包含id与元素内容。
     * @param elements 要放入的集合。
     * @param idFrom 要获取的第一个元素的ID标记。
     * @param idTo 要获取的最后一个元素的ID标记。
     */
    protected <T> void putElementInList(boolean isAsc, BeanInCache<T> beanInCache, List<T> elements, long idFrom, long idTo) {
        // A null bean, such as a line that did not decode, leaves the list unchanged.
        if (beanInCache == null)
            return;
        
        // Example: ascending with idFrom 5 and id 7 sets index 2. Descending with idTo 9 and id 7
        // also sets index 2, since that list runs from 9 down. An id outside the range gives a
        // negative index or one past the end, which set rejects and the catch below drops.
        try {
            // 集合已预先填充null，这里只按下标设置元素，不改变集合结构。
            // 顺序时下标为id-idFrom，逆序时下标为idTo-id。
            if (isAsc) {
                elements.set((int) (beanInCache.getId() - idFrom), beanInCache.getElement());
            } else {
                elements.set((int) (idTo - beanInCache.getId()), beanInCache.getElement());
            }
        } catch (IndexOutOfBoundsException e) {
            // 忽略范围之外的元素
        }
    }
    
}
