/*
 * Runs the shared queue tests against CacheOfMongoDB. It connects to an in-memory
 * mongo-java-server bound on loopback to a port the OS picks. The server is started once before
 * all tests and shut down after them, and parameters are built from its real address. The extra
 * tests expect QueueCacheAccessFailureException for a port that is not a number, for a missing
 * database name, and for a clear after the server has gone down.
 */
package com.ralvalor.platform.cacheableQueue;

import static org.junit.Assert.fail;

import com.ralvalor.platform.cacheableQueue.cache.CacheOfMongoDB;
import com.ralvalor.platform.cacheableQueue.cache.Cacheable;
import com.ralvalor.platform.cacheableQueue.exception.QueueCacheAccessFailureException;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 以内存中的mongo-java-server作为MongoDB的替身，它没有访问控制，故用户名和密码为空。
 */
public class MongoCacheableQueueTest extends CacheableQueueTestBase {

    private static MongoServer server;
    private static InetSocketAddress address;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MongoServer(new MemoryBackend());
        // Port 0 lets the OS choose a free port; the port actually bound is then read back.
        server.bind("127.0.0.1", 0);
        address = server.getLocalAddress();
        // 经工厂首次获取时缓存初始化失败，不保留该缓存：之后putAndTakeInOrder经工厂获取时重新初始化
        try {
            // The map holds only a non-numeric port, so the factory has to fail. fail() throws an
            // AssertionError that this catch does not take, which aborts class setup.
            CacheableQueueFactory.getCacheableQueue("Failed", String.class, false, Algorithm.FIFO, TypeOfCache.MONGODB,
                    Collections.singletonMap(CacheOfMongoDB.PORT_KEY, "port"));
            fail();
        } catch (QueueCacheAccessFailureException e) {
        }
    }

    @AfterClass
    public static void stopServer() {
        server.shutdownNow();
    }

    @Override
    protected TypeOfCache typeOfCache() {
        return TypeOfCache.MONGODB;
    }

    @Override
    protected Map<String, String> parameters() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(CacheOfMongoDB.IP_KEY, address.getHostString());
        parameters.put(CacheOfMongoDB.PORT_KEY, String.valueOf(address.getPort()));
        parameters.put(CacheOfMongoDB.USER_NAME_KEY, "");
        parameters.put(CacheOfMongoDB.PASSWORD_KEY, "");
        // missingDbNameFailsToInit removes this entry to trigger its failure.
        parameters.put(CacheOfMongoDB.DB_NAME_KEY, "queueTest");
        return parameters;
    }

    @Override
    protected Cacheable newCache() {
        return new CacheOfMongoDB(parameters());
    }

    @Test(expected = QueueCacheAccessFailureException.class)
    public void clearFailsWhenTheDatabaseIsDown() throws Exception {
        // A separate server with its own port can be stopped without affecting the shared server
        // the other tests use.
        MongoServer down = new MongoServer(new MemoryBackend());
        down.bind("127.0.0.1", 0);
        // parameters() builds a new map on each call, so changing the port here stays local to
        // this test.
        Map<String, String> parameters = parameters();
        parameters.put(CacheOfMongoDB.PORT_KEY, String.valueOf(down.getLocalAddress().getPort()));
        Cacheable cache = new CacheOfMongoDB(parameters);
        cache.init();
        // init has already succeeded against the live server; stopping it now shows that clear
        // reports the lost connection as the same exception type.
        down.shutdownNow();
        cache.clear("Down");
    }

    @Test(expected = QueueCacheAccessFailureException.class)
    public void portThatIsNotANumberFailsToInit() throws Exception {
        Map<String, String> parameters = parameters();
        parameters.put(CacheOfMongoDB.PORT_KEY, "port");
        // The test expects only the exception type, so a throw from either the constructor or init
        // would pass.
        new CacheOfMongoDB(parameters).init();
    }

    @Test(expected = QueueCacheAccessFailureException.class)
    public void missingDbNameFailsToInit() throws Exception {
        Map<String, String> parameters = parameters();
        parameters.remove(CacheOfMongoDB.DB_NAME_KEY);
        new CacheOfMongoDB(parameters).init();
    }

}
