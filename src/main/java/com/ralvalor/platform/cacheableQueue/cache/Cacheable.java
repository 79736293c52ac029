package com.ralvalor.platform.cacheableQueue.cache;

import com.ralvalor.platform.cacheableQueue.CacheableQueue;
import com.ralvalor.platform.cacheableQueue.exception.QueueCacheAccessFailureException;
import com.ralvalor.platform.cacheableQueue.exception.UninitializedException;
import com.ralvalor.platform.cacheableQueue.exception.UnknownElementClassException;
import com.ralvalor.platform.util.json.JSONException;

import java.util.List;

/**
 * 队列的缓存，按队列主键保存元素及已完成的最后一个id。
 */
public interface Cacheable {

    /**
     * 初始化缓存，检查缓存是否可以访问。
     * @throws QueueCacheAccessFailureException 参数有误或缓存无法访问时抛出。
     */
    void init() throws QueueCacheAccessFailureException;

    /**
     * 将元素以指定id保存到缓存。
     */
    void add(String key, Object element, long id) throws UninitializedException, JSONException, QueueCacheAccessFailureException;

    /**
     * 设置缓存中指定id的元素，不存在时新增。
     */
    void setElement(String key, long id, Object element) throws UninitializedException, JSONException, QueueCacheAccessFailureException;

    /**
     * 获取idFrom到idTo（均包含）的元素，idFrom大于idTo时逆序返回，缺失的元素为null。
     */
    <T> List<T> getElements(String key, long idFrom, long idTo, Class<T> clazz) throws UnknownElementClassException, UninitializedException, JSONException, QueueCacheAccessFailureException;

    /**
     * 保存已完成的最后一个id。
     */
    void saveLastDoneId(String key, long id) throws UninitializedException, QueueCacheAccessFailureException;

    /**
     * 将缓存中的已完成id及队尾id恢复到队列中。
     */
    <T> void recover(String key, CacheableQueue<T> cacheableQueue) throws UninitializedException, QueueCacheAccessFailureException;

    /**
     * 清除队列的缓存。
     */
    void clear(String key) throws UninitializedException, QueueCacheAccessFailureException;

}
