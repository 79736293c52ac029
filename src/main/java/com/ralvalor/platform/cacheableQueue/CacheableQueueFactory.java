/*
 * Hands out one shared queue per key, creating it on the first request and reusing it afterwards,
 * along with one shared cache per cache type. getCacheableQueue first looks the key up without a
 * lock. It then repeats the lookup under QUEUE_LOCK before building a FIFOCacheableQueue. While
 * still holding that lock it calls getCache, which does the same check-then-lock steps under
 * CACHE_LOCK and initialises the cache before storing it. Both registries are static, so every
 * caller in the process shares the same queues and caches.
 */
package com.ralvalor.platform.cacheableQueue;

import com.ralvalor.platform.cacheableQueue.cache.CacheOfFile;
import com.ralvalor.platform.cacheableQueue.cache.CacheOfMongoDB;
import com.ralvalor.platform.cacheableQueue.cache.Cacheable;
import com.ralvalor.platform.cacheableQueue.exception.QueueCacheAccessFailureException;
import com.ralvalor.platform.cacheableQueue.exception.UnknownElementClassException;
import com.ralvalor.platform.cacheableQueue.fifo.FIFOCacheableQueue;

import java.util.Hashtable;
import java.util.Map;

/**
 * 提供获取可缓存的队列的静态工厂类。
 */
public class CacheableQueueFactory {

    private static final String UNKNOWN_ELEMENT_CLASS = "元素类型非法。";

    /**
     * Queues by key. This class only ever puts entries, so a queue, once created, stays for the
     * life of the class.
     */
    private static final Hashtable<String, CacheableQueue<?>> queues = new Hashtable<String, CacheableQueue<?>>();
    /**
     * One slot per cache type, indexed by TypeOfCache.getIndex(). A slot stays null until its
     * cache has been created and its init has returned.
     */
    private static final Cacheable[] caches = new Cacheable[2];

    /**
     * Empty arrays used only as monitors. CACHE_LOCK is taken while QUEUE_LOCK is already held,
     * whenever a new queue needs its cache.
     */
    private static final byte[] CACHE_LOCK = new byte[0];
    private static final byte[] QUEUE_LOCK = new byte[0];

    private CacheableQueueFactory() {

    }

    /**
     * 获取指定的CacheableQueue实例，该实例支持生产者-消费者的工作模式，并能缓存、恢复元素。
     * @param key 队列主键，不能与其他队列重复。
     * @param classOfElement 要存储元素的类的class对象，用于进行反序列化。
     * @param isWaiting 队列为空时，take方法是否需要一直等待。true：当前线程是阻塞的；false:返回null。
     * @param algorithm 算法类型。
     * @param typeOfCache 要使用的缓存的类型，例如文件、MongoDB。
     * @param parametersOfCache 设置不同缓存所需的参数。
     * @return 该静态工厂管理的CacheableQueue的实例。
     * @throws UnknownElementClassException 元素类型转换失败时抛出。
     * @throws QueueCacheAccessFailureException 缓存初始化或访问失败时抛出。
     */
    @SuppressWarnings("unchecked")
    public static <T> CacheableQueue<T> getCacheableQueue(String key, Class<T> classOfElement, boolean isWaiting, Algorithm algorithm, TypeOfCache typeOfCache, Map<String, String> parametersOfCache) throws UnknownElementClassException, QueueCacheAccessFailureException {

        try {
            // Fast path without locking. Once a queue exists for the key it is returned as is, so
            // later calls with another element class, algorithm, cache type or waiting flag get
            // the first queue's settings.
            CacheableQueue<T> queue = (CacheableQueue<T>) queues.get(key);
            if (queue != null) {
                return queue;
            } else {
                synchronized (QUEUE_LOCK) {
                    // 先判断再通过lock创建，保证线程的安全性。
                    queue = (CacheableQueue<T>) queues.get(key);
                    if (queue != null) {
                        return queue;
                    } else {
                        // Every queue built here is a FIFOCacheableQueue, with the algorithm
                        // passed along to it. If getCache throws, nothing is put into queues, so
                        // the next call tries again.
                        queue = new FIFOCacheableQueue<T>(key, classOfElement, getCache(typeOfCache, parametersOfCache), typeOfCache, algorithm, isWaiting);
                        queues.put(key, queue);
                        return queue;
                    }
                }
            }
        } catch (ClassCastException e) {
            // Any ClassCastException raised in the block above surfaces as
            // UnknownElementClassException.
            throw new UnknownElementClassException(UNKNOWN_ELEMENT_CLASS, e);
        }
    }

    /**
     * 获取缓存。
     * @param typeOfCache 缓存的类型。
     * @param parametersOfCache 缓存所需参数。
     * @return 缓存实例。
     * @throws QueueCacheAccessFailureException 获取缓存出错时抛出。
     */
    private static Cacheable getCache(TypeOfCache typeOfCache, Map<String, String> parametersOfCache) throws QueueCacheAccessFailureException {
        // Once a cache exists for the type it is returned, and the parameters of this call are not
        // used.
        if (caches[typeOfCache.getIndex()] != null) {
            return caches[typeOfCache.getIndex()];
        }

        synchronized (CACHE_LOCK) {
            switch (typeOfCache) {
                case FILE:
                    if (caches[TypeOfCache.FILE.getIndex()] != null) {
                        return caches[TypeOfCache.FILE.getIndex()];
                    }

                    // 初始化成功后才保存，其他线程不会取到未初始化的缓存，初始化失败时下次获取重新初始化。
                    Cacheable fileCache = new CacheOfFile(parametersOfCache);
                    fileCache.init();
                    caches[TypeOfCache.FILE.getIndex()] = fileCache;
                    
                    return caches[TypeOfCache.FILE.getIndex()];
                case MONGODB:
                // Any type other than FILE falls through to this branch and gets the MongoDB
                // cache.
                default:
                    if (caches[TypeOfCache.MONGODB.getIndex()] != null) {
                        return caches[TypeOfCache.MONGODB.getIndex()];
                    }

                    Cacheable mongoDBCache = new CacheOfMongoDB(parametersOfCache);
                    mongoDBCache.init();
                    caches[TypeOfCache.MONGODB.getIndex()] = mongoDBCache;
                    
                    return caches[TypeOfCache.MONGODB.getIndex()];
            }
        }
    }

}
