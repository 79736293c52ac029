/*
 * A FIFO queue that assigns each element a long id and writes it to a Cacheable store, while an
 * in-memory queue holds only a leading run of the pending elements. lastIdOfQueue is the id of the
 * last element put, and lastIdOfDone is the id of the last element taken, with -1 meaning none
 * yet. put hands out increasing ids after the tail, and put4FirstTaking hands out decreasing ids
 * below the done id. take refills memory from the store in batches of up to 1024. clear or recover
 * must run before put or take, and the counters, memory and store are changed together under
 * QUEUE_LOCK.
 */
package com.ralvalor.platform.cacheableQueue.fifo;

import com.ralvalor.platform.cacheableQueue.Algorithm;
import com.ralvalor.platform.cacheableQueue.CacheableQueue;
import com.ralvalor.platform.cacheableQueue.TypeOfCache;
import com.ralvalor.platform.cacheableQueue.cache.Cacheable;
import com.ralvalor.platform.cacheableQueue.exception.QueueCacheAccessFailureException;
import com.ralvalor.platform.cacheableQueue.exception.UninitializedException;
import com.ralvalor.platform.cacheableQueue.exception.UnknownElementClassException;
import com.ralvalor.platform.util.json.JSONException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FIFOCacheableQueue<T> implements CacheableQueue<T> {
	private static final String DEBUG_MSG = "队列{}操作方法{}，当前队列的queueId是{}，liod是{}";
	private Logger logger = LoggerFactory.getLogger(getClass());
	private final String key;
	private final Class<T> classOfElement;
	private final boolean isWaiting;
	private long lastIdOfDone;
	private long lastIdOfQueue;
	/**
	 * An empty array used only as a monitor; it guards both counters, the flags, and the agreement
	 * between memory and store.
	 */
	private final byte[] QUEUE_LOCK = new byte[0];
	/**
	 * Only while this flag is true do setLastIdOfQueue and setLastIdOfDone take effect, which lets
	 * cache.recover write the counters during recover.
	 */
	private boolean isIniting = false;
	private final Cacheable cache;
	private final TypeOfCache typeOfCache;
	private final Algorithm algorithm;
	private boolean isInited;
	private final IPureFIFOQueueInMemory<T> queue;
	private static final String UNINITIALIZED = "文件缓存还未初始化。";

	public FIFOCacheableQueue(String key, Class<T> classOfElement, Cacheable cache, TypeOfCache typeOfCache,
			Algorithm algorithm, boolean isWaiting) {
		this.key = key;
		this.classOfElement = classOfElement;
		this.cache = cache;
		this.typeOfCache = typeOfCache;
		this.algorithm = algorithm;
		this.isWaiting = isWaiting;
		// -1 表示尚无已完成的元素
		this.lastIdOfDone = -1L;
		// The tail starts one below the first real id: the first put increments it to
		// 2305843009213693952.
		this.lastIdOfQueue = 2305843009213693951L;
		if (isWaiting) {
			queue = new PureFIFOBlockingQueueInMemory<T>();
		} else {
			queue = new PureFIFOQueueInMemoryNoWaiting<T>();
		}
	}

	@Override
	public void put(T element) throws UnknownElementClassException, UninitializedException, JSONException,
			QueueCacheAccessFailureException {
		isInited();
		if (element == null) {
			return;
		}
		synchronized (QUEUE_LOCK) {
			// Assigning the id, writing to the store and the memory check all happen under one
			// lock, so concurrent puts cannot interleave ids or skip memory.
			long id = getId4Put();
			cache.add(key, element, id);
			// 内存中已有此id之前的全部元素时才放入内存，否则留在缓存中，由take按id顺序读取
			if (getReadIdFrom() == id) {
				queue.put(element);
			}
		}
	}

	@Override
	public void put4FirstTaking(T element) throws UnknownElementClassException, UninitializedException, JSONException,
			QueueCacheAccessFailureException {
		isInited();
		if (element == null) {
			return;
		}
		synchronized (QUEUE_LOCK) {
			// Ids are taken below the done marker: from -1 the marker becomes 2305843009213693951,
			// that id is returned, and the marker drops to 2305843009213693950.
			long id = getId4Put4FirstTaking();
			cache.setElement(key, id, element);
			queue.put4FirstTaking(element);
			// The lowered done id is persisted so that a later recover starts reading at the
			// front-inserted element's id.
			saveLiod();
		}
	}

	@Override
	public T take() throws UnknownElementClassException, UninitializedException, JSONException,
			QueueCacheAccessFailureException {
		isInited();
		// The unlocked compare is a fast path; the equal case is re-checked under the lock before
		// clearing memory, so a put made in between is not wiped.
		if (lastIdOfDone != lastIdOfQueue) {
			addElementsFromCache();
		} else {
			synchronized (QUEUE_LOCK) {
				if (lastIdOfDone == lastIdOfQueue) {
					queue.clear();
				}
			}
		}
		// Called outside QUEUE_LOCK, so a blocking take does not stop puts from acquiring the
		// lock.
		T element = queue.take();
		if (element != null) {
			// The done id advances only when an element was actually returned.
			takingDone();
		}
		return element;
	}

	@Override
	public void clear() throws QueueCacheAccessFailureException {
		synchronized (QUEUE_LOCK) {
			isIniting = true;
			try {
				cache.clear(key);
			} catch (UninitializedException e) {
			}
			clearMemory();
			isInited = true;
			isIniting = false;
			logger.debug(DEBUG_MSG, new Object[] { key, "clear", lastIdOfQueue, lastIdOfDone });
		}
	}

	@Override
	public void recover() throws UnknownElementClassException, JSONException, QueueCacheAccessFailureException {
		synchronized (QUEUE_LOCK) {
			isIniting = true;
			// The counters are reset first, so a store with no saved data leaves the initial
			// values in place.
			clearMemory();
			try {
				cache.recover(key, this);
			} catch (UninitializedException e) {
			}
			logger.debug(DEBUG_MSG, new Object[] { key, "recover", lastIdOfQueue, lastIdOfDone });
			// Equal counters mean nothing is pending, so no batch is loaded.
			if (lastIdOfQueue != lastIdOfDone) {
				List<T> list = null;
				try {
					list = cache.getElements(key, getReadIdFrom(), getReadIdTo(), classOfElement);
				} catch (UninitializedException e) {
				}
				putListInMemory(list);
			}
			isInited = true;
			isIniting = false;
		}
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public Class<T> getClassOfElement() {
		return classOfElement;
	}

	@Override
	public boolean isWaiting() {
		return isWaiting;
	}

	@Override
	public Algorithm getAlgorithm() {
		return algorithm;
	}

	@Override
	public TypeOfCache getTypeOfCache() {
		return typeOfCache;
	}

	@Override
	public void setLastIdOfQueue(long id) {
		// Ignored outside clear and recover.
		if (isIniting) {
			lastIdOfQueue = id;
		}
	}

	@Override
	public void setLastIdOfDone(long id) {
		if (isIniting) {
			lastIdOfDone = id;
		}
	}

	@Override
	public long getLastIdOfQueue() {
		return lastIdOfQueue;
	}

	@Override
	public long getLastIdOfDone() {
		return lastIdOfDone;
	}

	@Override
	public int getSizeInMemory() {
		return queue.size();
	}

	private void isInited() throws UninitializedException {
		synchronized (QUEUE_LOCK) {
			if (!isInited) {
				throw new UninitializedException(UNINITIALIZED);
			}
		}
	}

	private long getId4Put() {
		synchronized (QUEUE_LOCK) {
			++lastIdOfQueue;
			logger.debug(DEBUG_MSG, new Object[] { key, "getId4Put", lastIdOfQueue, lastIdOfDone });
			return lastIdOfQueue;
		}
	}

	private long getId4Put4FirstTaking() {
		synchronized (QUEUE_LOCK) {
			if (lastIdOfDone == -1L) {
				lastIdOfDone = 2305843009213693951L;
			}
			logger.debug(DEBUG_MSG, new Object[] { key, "getId4Put4FirstTaking", lastIdOfQueue, lastIdOfDone });
			return lastIdOfDone--;
		}
	}

	private void takingDone() throws UninitializedException, QueueCacheAccessFailureException {
		synchronized (QUEUE_LOCK) {
			if (lastIdOfDone == -1L) {
				// The first take jumps from -1 to the first id that put assigns.
				lastIdOfDone = 2305843009213693952L;
			} else {
				++lastIdOfDone;
			}
			logger.debug(DEBUG_MSG, new Object[] { key, "takingDone", lastIdOfQueue, lastIdOfDone });
			cache.saveLastDoneId(key, lastIdOfDone);
		}
	}

	private void saveLiod() throws UninitializedException, QueueCacheAccessFailureException {
		synchronized (QUEUE_LOCK) {
			cache.saveLastDoneId(key, lastIdOfDone);
		}
	}

	private void addElementsFromCache() throws UnknownElementClassException, UninitializedException, JSONException,
			QueueCacheAccessFailureException {
		if (isMemoryEnough()) {
			return;
		}
		synchronized (QUEUE_LOCK) {
			if (isMemoryEnough()) {
				return;
			}
			List<T> list = cache.getElements(key, getReadIdFrom(), getReadIdTo(), classOfElement);
			putListInMemory(list);
		}
	}

	private boolean isMemoryEnough() {
		// -1 表示尚无已完成的元素，即已完成到第一个id之前
		long idOfDone = lastIdOfDone == -1L ? 2305843009213693951L : lastIdOfDone;
		// Pending count is lastIdOfQueue minus the done id. Memory counts as enough once it holds
		// every pending element or more than 32 of them. For example, with 100 pending and 10 in
		// memory it refills, while 33 in memory is enough.
		if (queue.size() < lastIdOfQueue - idOfDone && queue.size() <= 32) {
			return false;
		}
		return true;
	}

	private long getReadIdFrom() {
		// This is the first id not yet in memory: done + 1 + memory size.
		return lastIdOfDone == -1L ? 2305843009213693952L + queue.size()
				: lastIdOfDone + 1 + queue.size();
	}

	private long getReadIdTo() {
		// 每次最多从缓存读取1024个元素
		long readIdTo = getReadIdFrom() + 1024L - 1L;
		// The batch end is capped at the tail. For example, with 10 unread ids beyond the read
		// start, the batch stops at lastIdOfQueue instead of at start + 1023.
		return readIdTo < lastIdOfQueue ? readIdTo : lastIdOfQueue;
	}

	private void clearMemory() {
		queue.clear();
		lastIdOfDone = -1L;
		lastIdOfQueue = 2305843009213693951L;
	}

	private void putListInMemory(List<T> list) {
		// The list is null when recover caught UninitializedException.
		if (list == null || list.size() <= 0) {
			return;
		}
		for (T e : list) {
			// Nulls mark ids with no stored element and are skipped.
			if (e == null) {
				continue;
			}
			queue.put(e);
		}
	}

	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(key)).append("\nlastIdOfDone:").append(lastIdOfDone).append(",lastIdOfQueue:")
				.append(lastIdOfQueue).append(",queue.size():").append(queue.size()).toString();
	}
}
