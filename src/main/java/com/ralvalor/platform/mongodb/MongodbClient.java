/*
 * Extends the driver's MongoClient with an init step that, when a user name is given,
 * authenticates against one database named in DBInfo.
 */
package com.ralvalor.platform.mongodb;

import com.mongodb.MongoClient;
import com.mongodb.MongoException;
import com.ralvalor.platform.mongodb.config.DBInfo;
import com.ralvalor.platform.mongodb.exception.MongodbException;

import java.net.UnknownHostException;

import org.apache.commons.lang3.StringUtils;

/**
 * mongo数据库的client，由MongodbClientFactory按地址和端口创建
 *
 */
public class MongodbClient extends MongoClient {

	private static final String AUTHENTICATE_FAILURE = "mongo数据库认证失败。";

	public MongodbClient(String ip, int port) throws UnknownHostException {
		super(ip, port);
	}

	/**
	 * 初始化：用户名不为空时，以用户名和密码在数据库dbName上认证；用户名为空时直接使用连接
	 * @param dbInfo 数据库连接信息
	 * @throws MongodbException 认证失败时抛出
	 */
	public void init(DBInfo dbInfo) throws MongodbException {
		// A blank user name (null, empty or whitespace only) means no authentication, and the
		// connection is used as it is.
		if (StringUtils.isBlank(dbInfo.getUserName())) {
			return;
		}
		boolean authenticated;
		try {
			authenticated = getDB(dbInfo.getDbName()).authenticate(dbInfo.getUserName(), dbInfo.getPassword().toCharArray());
		} catch (MongoException e) {
			throw new MongodbException(AUTHENTICATE_FAILURE, e);
		}
		// authenticate can reject by returning false rather than throwing, so both paths end in
		// the same MongodbException.
		if (!authenticated) {
			throw new MongodbException(AUTHENTICATE_FAILURE);
		}
	}
}
