/*
 * Keeps each queue's elements and its last-done id in MongoDB, using two collections per queue
 * key. The elements collection holds one document per element, made of the numeric id and the
 * element as JSON. The liod collection holds a single document with id 1 and the saved value. init
 * must succeed before any other public method: it reads the connection parameters, connects, and
 * sets a volatile flag that every operation checks. Writes are upserts keyed by id. getElements
 * turns an id range into a list of fixed positions, and recover reads back both counters and
 * ensures the descending id index.
 */
package com.ralvalor.platform.cacheableQueue.cache;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoException;
import com.ralvalor.platform.cacheableQueue.CacheableQueue;
import com.ralvalor.platform.cacheableQueue.exception.QueueCacheAccessFailureException;
import com.ralvalor.platform.cacheableQueue.exception.UninitializedException;
import com.ralvalor.platform.cacheableQueue.exception.UnknownElementClassException;
import com.ralvalor.platform.mongodb.MongodbClient;
import com.ralvalor.platform.mongodb.MongodbClientFactory;
import com.ralvalor.platform.mongodb.config.DBInfo;
import com.ralvalor.platform.mongodb.exception.MongodbException;
import com.ralvalor.platform.util.json.JSONException;
import com.ralvalor.platform.util.json.JSONUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 队列的Mongodb缓存实现
 */
public class CacheOfMongoDB extends AbstractCache {
	/**
	 * 参数key常量：mongodb的地址
	 */
	public static final String IP_KEY = "mongoDbIp";
	/**
	 * 参数key常量：mongodb的端口
	 */
	public static final String PORT_KEY = "mongoDbPort";
	/**
	 * 参数key常量：mongodb的数据库连接用户名
	 */
	public static final String USER_NAME_KEY = "mongoDbUserName";
	/**
	 * 参数key常量：mongodb的数据库连接密码
	 */
	public static final String PASSWORD_KEY = "mongoDbPassword";
	/**
	 * 参数key常量：mongodb的数据库名称
	 */
	public static final String DB_NAME_KEY = "mongoDbName";
	/**
	 * Read only by initParams during init; it must contain all five *_KEY entries, and the port
	 * value must parse as an int.
	 */
	private Map<String, String> parameters;
	/**
	 * Set by init and used by every collection access; it stays null until init has connected.
	 */
	private DB db;
	/**
	 * Volatile so that the true written at the end of init is seen by other threads calling add,
	 * getElements and the rest.
	 */
	private volatile boolean isInited;
	private String ip;
	private int port;
	private String userName;
	private String password;
	private String dbName;
	private static final String BAD_CACHE = "MongoDB被破坏。";
	private static final String MONGODB_ERROR = "Mongo数据库出错。";
	private static final String TEST_TABLE_NAME = "queueCacheTest";
	private static final String ILLEGAL_DB_CONFIG = "数据库配置信息不正确。";
	private static final String ILLEGAL_PARAM = "传入的配置参数有误。";
	private static final String UNINITIALIZED = "Mongo数据库还未初始化。";
	/**
	 * Collection name prefix; the queue key is appended directly, so key "orders" gives
	 * "quChLiodorders".
	 */
	private static final String LAST_ID_OF_DONE_TABLE_HEAD = "quChLiod";
	private static final String LIOD_TABLE_ID = "id";
	private static final String LIOD_TABLE_VALUE = "liodValue";
	private static final String ELEMENTS_TABLE_HEAD = "quChElmnts";
	private static final String ELEMENTS_TABLE_ID = "id";
	private static final String ELEMENTS_TABLE_JSON = "json";
	/**
	 * Fixed id of the only document in a liod collection, used both as the upsert query and in the
	 * stored document.
	 */
	private static final byte ONE = 1;
	/**
	 * Sort direction -1, meaning descending, used for the id index and for the highest-id query.
	 */
	private static final byte DESC = -1;

	/**
	 * 构造函数，注入相关参数
	 * 
	 * @param parameters
	 */
	public CacheOfMongoDB(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	/**
	 * 初始化缓存
	 * 
	 * @throws QueueCacheAccessFailureException
	 *             若获取mongodb连接失败，则抛出本异常
	 */
	@Override
	public void init() throws QueueCacheAccessFailureException {
		// Parameters are validated before any connection attempt, so a bad map fails with
		// ILLEGAL_PARAM and opens no connection.
		initParams();
		try {
			MongodbClient client = MongodbClientFactory.getClient(ip, port);
			DBInfo dbInfo = new DBInfo();
			dbInfo.setUserName(userName);
			dbInfo.setPassword(password);
			dbInfo.setDbName(dbName);
			client.init(dbInfo);
			db = client.getDB(dbName);
			// Exercises the new connection with a real write to a separate test collection, using
			// the current time as the document id, so it never touches any queue's data.
			DBCollection collection = db.getCollection(TEST_TABLE_NAME);
			collection.insert(new BasicDBObject().append(ELEMENTS_TABLE_ID, System.currentTimeMillis()));
		} catch (UnknownHostException e) {
			throw new QueueCacheAccessFailureException(ILLEGAL_DB_CONFIG, e);
		} catch (IllegalArgumentException e) {
			throw new QueueCacheAccessFailureException(ILLEGAL_DB_CONFIG, e);
		} catch (MongodbException e) {
			throw new QueueCacheAccessFailureException(ILLEGAL_DB_CONFIG, e);
		}
		// Reached only if every step above completed; any exception leaves the flag false and
		// later calls throw UninitializedException.
		isInited = true;
	}

	/**
	 * 将对象加入缓存
	 * 
	 * @param key
	 *            队列的标识
	 * @param element
	 *            需要加入队列的对象
	 * @param id
	 *            对象的id
	 * @throws UninitializedException
	 *             若缓存未初始化，抛出此异常
	 * @throws JSONException
	 *             若对象转换为JSON字符串出错，则抛出本异常
	 * @throws QueueCacheAccessFailureException
	 *             若访问mongodb出错，则抛出本异常
	 */
	@Override
	public void add(String key, Object element, long id) throws UninitializedException, JSONException,
			QueueCacheAccessFailureException {
		isInited();
		try {
			DBCollection collection = db.getCollection(getElementsTableName(key));
			// Upsert with multi=false: the query matches on id and the whole document is replaced,
			// or inserted if absent. For example, add(k, "a", 5) followed by add(k, "b", 5) leaves
			// one document with id 5 holding the JSON of "b".
			collection.update(new BasicDBObject().append(ELEMENTS_TABLE_ID, id), getDBObject(id, element), true, false);
		} catch (MongoException e) {
			throw new QueueCacheAccessFailureException(MONGODB_ERROR, e);
		}
	}

	/**
	 * 设置队列中指定的id的对象值
	 * 
	 * @param key
	 *            队列的标识
	 * @param id
	 *            对象的id
	 * @param element
	 *            对象
	 * @throws UninitializedException
	 *             若缓存未初始化，则抛出此异常
	 * @throws JSONException
	 *             若对象转换为JSON字符串出错，则抛出本异常
	 * @throws QueueCacheAccessFailureException
	 *             若访问mongodb出错，则抛出本异常
	 */
	@Override
	public void setElement(String key, long id, Object element) throws UninitializedException, JSONException,
			QueueCacheAccessFailureException {
		// Because add upserts by id, setting an element is the same write with the arguments
		// reordered, and it replaces any element already stored under that id.
		add(key, element, id);
	}

	/**
	 * 获取一组元素
	 * 
	 * @param key
	 *            队列的标识
	 * @param idFrom
	 *            元素的开始id，包含此id，若此id和idTo不连接，则将中间不相连的部分使用null填充
	 * @param idTo
	 *            元素的结束id，包含此id
	 * @param clazz
	 *            要获取的元素的类型
	 * @return 获取到的元素
	 * @throws UninitializedException
	 *             若请求数据库但数据库还未初始化，则抛出本异常
	 * @throws JSONException
	 *             若JSON字符串转换为需要的元素类型出错，则抛出本异常
	 * @throws UnknownElementClassException
	 *             若元素类型未指定，则抛出本异常
	 * @throws QueueCacheAccessFailureException
	 *             若查询时被破坏或mongodb出错，则抛出本异常
	 */
	@Override
	public <T> List<T> getElements(String key, long idFrom, long idTo, Class<T> clazz)
			throws UnknownElementClassException, UninitializedException, JSONException,
			QueueCacheAccessFailureException {
		isInited();
		checkId(idFrom);
		checkId(idTo);
		// The Mongo query needs ascending bounds, so a reversed range is swapped and isAsc is kept
		// for placement. For example, idFrom 10 and idTo 7 query ids 7..10 with isAsc false.
		boolean isAsc = idFrom <= idTo;
		if (!isAsc) {
			long temp = idFrom;
			idFrom = idTo;
			idTo = temp;
		}
		// The list is pre-filled with nulls so that every id in the range has a slot, and ids with
		// no stored document stay null.
		int length = calculateElementsLength(idFrom, idTo);
		List<T> elements = new ArrayList<T>(length);
		for (int i = 0; i < length; ++i) {
			elements.add(null);
		}
		// find is issued without a sort, so documents arrive in any order; putElementInList places
		// each one by its id, which makes the arrival order irrelevant.
		List<DBObject> list = queryRawElements(key, idFrom, idTo);
		for (DBObject obj : list) {
			putElementInList(isAsc, decodeFromDBObject(obj, clazz), elements, idFrom, idTo);
		}
		return elements;
	}

	/**
	 * 保存liod值
	 * 
	 * @param key
	 *            队列的标识
	 * @param lastDoneId
	 *            需要保存的liod值
	 * @throws UninitializedException
	 *             若缓存数据库未初始化，则抛出本异常
	 * @throws QueueCacheAccessFailureException
	 *             mongodb出错或liod值出错，则抛出本异常
	 */
	@Override
	public void saveLastDoneId(String key, long lastDoneId) throws UninitializedException,
			QueueCacheAccessFailureException {
		isInited();
		checkId(lastDoneId);
		try {
			DBCollection collection = db.getCollection(getLiodTableName(key));
			// The update uses the fixed id 1 and upsert, so each liod collection only ever holds
			// one document, whose value is overwritten on every save.
			collection.update(new BasicDBObject(LIOD_TABLE_ID, ONE), new BasicDBObject(LIOD_TABLE_ID, ONE).append(
					LIOD_TABLE_VALUE, lastDoneId), true, false);
		} catch (MongoException e) {
			throw new QueueCacheAccessFailureException(MONGODB_ERROR, e);
		}
	}

	/**
	 * 数据库恢复。从数据库中查询队列的liod和lastId以及建立elements表的id字段的降序索引
	 * 
	 * @param key
	 *            队列的标识
	 * @param cacheableQueue
	 *            对应的队列
	 * @throws UninitializedException
	 *             若缓存数据库未初始化，则抛出本异常
	 * @throws QueueCacheAccessFailureException
	 *             查询数据库失败或liod数据或elements表的id出错，则抛出本异常
	 */
	@Override
	public <T> void recover(String key, CacheableQueue<T> cacheableQueue) throws UninitializedException,
			QueueCacheAccessFailureException {
		isInited();
		// Both counters are pushed into the queue before the index is ensured; a failure part way
		// leaves the earlier setters already applied.
		cacheableQueue.setLastIdOfDone(queryLastIdOfDone(key));
		cacheableQueue.setLastIdOfQueue(queryLastIdOfQueue(key));
		addIndexes4ElementsTable(key);
	}

	/**
	 * 清除数据库
	 * 
	 * @param key
	 *            队列的标识
	 * @throws UninitializedException
	 *             若缓存数据库未初始化，则抛出本异常
	 * @throws QueueCacheAccessFailureException
	 *             若mongodb出错，则抛出本异常
	 */
	@Override
	public void clear(String key) throws UninitializedException, QueueCacheAccessFailureException {
		isInited();
		try {
			DBCollection collection = db.getCollection(getElementsTableName(key));
			// An empty query removes every document but keeps the collection, and the index is
			// recreated straight away for later range queries and the highest-id sort.
			collection.remove(new BasicDBObject());
			collection.createIndex(new BasicDBObject(ELEMENTS_TABLE_ID, DESC));
			collection = db.getCollection(getLiodTableName(key));
			collection.remove(new BasicDBObject());
		} catch (MongoException e) {
			throw new QueueCacheAccessFailureException(MONGODB_ERROR, e);
		}
	}

	private DBObject getQueryDBObject(long idFrom, long idTo) {
		// Both bounds are inclusive: id >= idFrom and id <= idTo.
		return new BasicDBObject(ELEMENTS_TABLE_ID, new BasicDBObject("$gte", idFrom).append("$lte", idTo));
	}

	private List<DBObject> queryRawElements(String key, long idFrom, long idTo) throws QueueCacheAccessFailureException {
		List<DBObject> list = new ArrayList<DBObject>();
		try {
			DBCollection collection = db.getCollection(getElementsTableName(key));
			DBCursor cursor = collection.find(getQueryDBObject(idFrom, idTo));
			// The whole cursor is drained into memory, so the size of the id range bounds the
			// memory used.
			while (cursor.hasNext()) {
				list.add(cursor.next());
			}
			return list;
		} catch (MongoException e) {
			throw new QueueCacheAccessFailureException(MONGODB_ERROR, e);
		}
	}

	private <T> BeanInCache<T> decodeFromDBObject(DBObject obj, Class<T> clazz) throws QueueCacheAccessFailureException,
			JSONException {
		BeanInCache<T> bean = new BeanInCache<T>();
		try {
			// add stores the id as a Java long, so it reads back as a Long.
			bean.setId((Long) obj.get(ELEMENTS_TABLE_ID));
		} catch (NumberFormatException e) {
			throw new QueueCacheAccessFailureException(BAD_CACHE, e);
		}
		bean.setElement(JSONUtil.toObjecFromJSONString((String) obj.get(ELEMENTS_TABLE_JSON), clazz));
		return bean;
	}

	private void initParams() throws QueueCacheAccessFailureException {
		ip = parameters.get(IP_KEY);
		userName = parameters.get(USER_NAME_KEY);
		password = parameters.get(PASSWORD_KEY);
		dbName = parameters.get(DB_NAME_KEY);
		try {
			// Integer.valueOf throws NumberFormatException both for a missing key (null) and for
			// non-numeric text, and both cases are reported as ILLEGAL_PARAM.
			port = Integer.valueOf(parameters.get(PORT_KEY));
		} catch (NumberFormatException e) {
			throw new QueueCacheAccessFailureException(ILLEGAL_PARAM, e);
		}
		// Only null is rejected; an empty string passes this check.
		isStringNull(ip);
		isStringNull(userName);
		isStringNull(password);
		isStringNull(dbName);
	}

	private void isStringNull(String str) throws QueueCacheAccessFailureException {
		if (str == null) {
			throw new QueueCacheAccessFailureException(ILLEGAL_PARAM);
		}
	}

	private void isInited() throws UninitializedException {
		if (!isInited) {
			throw new UninitializedException(UNINITIALIZED);
		}
	}

	private BasicDBObject getDBObject(long id, Object element) throws JSONException {
		return new BasicDBObject().append(ELEMENTS_TABLE_ID, id).append(ELEMENTS_TABLE_JSON,
				JSONUtil.toJSONString(element));
	}

	private String getElementsTableName(String key) {
		return new StringBuilder(ELEMENTS_TABLE_HEAD).append(key).toString();
	}

	private String getLiodTableName(String key) {
		return new StringBuilder(LAST_ID_OF_DONE_TABLE_HEAD).append(key).toString();
	}

	private long queryLastIdOfDone(String key) throws QueueCacheAccessFailureException {
		try {
			DBCollection collection = db.getCollection(getLiodTableName(key));
			DBObject obj = collection.findOne();
			// -1 is the same "nothing done yet" marker that FIFOCacheableQueue uses.
			if (obj == null) {
				// 尚无已完成的元素
				return -1L;
			}
			return (Long) obj.get(LIOD_TABLE_VALUE);
		} catch (MongoException e) {
			throw new QueueCacheAccessFailureException(MONGODB_ERROR, e);
		} catch (NumberFormatException e) {
			throw new QueueCacheAccessFailureException(BAD_CACHE, e);
		}
	}

	private long queryLastIdOfQueue(String key) throws QueueCacheAccessFailureException {
		try {
			DBCollection collection = db.getCollection(getElementsTableName(key));
			// A descending sort limited to one document yields the highest stored id.
			DBCursor cursor = collection.find().sort(new BasicDBObject(ELEMENTS_TABLE_ID, DESC)).limit(1);
			// The empty-collection value matches the queue's initial tail, so the next put is
			// assigned 2305843009213693952.
			if (!cursor.hasNext()) {
				// 空队列时的初始队尾id
				return 2305843009213693951L;
			}
			return (Long) cursor.next().get(ELEMENTS_TABLE_ID);
		} catch (MongoException e) {
			throw new QueueCacheAccessFailureException(MONGODB_ERROR, e);
		} catch (NumberFormatException e) {
			throw new QueueCacheAccessFailureException(BAD_CACHE, e);
		}
	}

	private void addIndexes4ElementsTable(String key) throws QueueCacheAccessFailureException {
		try {
			DBCollection collection = db.getCollection(getElementsTableName(key));
			// createIndex with the same spec as an existing index leaves it in place, so it is
			// harmless to call this on every recover.
			collection.createIndex(new BasicDBObject(ELEMENTS_TABLE_ID, DESC));
		} catch (MongoException e) {
			throw new QueueCacheAccessFailureException(MONGODB_ERROR, e);
		}
	}
}
