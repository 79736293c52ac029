package com.ralvalor.platform.mongodb;

import java.net.UnknownHostException;
import java.util.Hashtable;

import org.apache.commons.lang3.StringUtils;

/**
 * 获取数据库client的工厂类
 *
 */
public class MongodbClientFactory {
	
	/**
	 * Keyed by "ip:port", so calls with the same pair after defaulting get the same instance.
	 */
	private static Hashtable<String, MongodbClient> singleClients = new Hashtable<String, MongodbClient>();
	
	private static final byte[] LOCK = new byte[0];

	/**
	 * 获取mongo数据库连接的client
	 * @param ip ip地址，不传默认为127.0.0.1
	 * @param port 数据库端口，不传默认为27017
	 * @return
	 * @throws UnknownHostException
	 */
	public static final MongodbClient getClient(String ip, int port) throws UnknownHostException {
		if (StringUtils.isBlank(ip)) {
			ip = "127.0.0.1";
		}
		if (port <= 0) {
			port = 27017;
		}
		
		String tag = new StringBuilder(ip).append(":").append(port).toString();
		
		// The unlocked read serves cache hits without locking; the second read under the lock
		// keeps two threads that both missed from each building a client for one key.
		MongodbClient client = singleClients.get(tag);
		if (client == null) {
			synchronized (LOCK) {
				client = singleClients.get(tag);
				if (client == null) {
					client = new MongodbClient(ip, port);
					singleClients.put(tag, client);
				}
			}
		}
		
		return client;
	}
}
