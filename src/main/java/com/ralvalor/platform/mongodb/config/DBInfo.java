/*
 * Plain holder for the database name and optional credentials that MongodbClient.init reads to
 * decide whether to authenticate.
 */
package com.ralvalor.platform.mongodb.config;

/**
 * 数据库连接信息
 *
 */
public class DBInfo {

	/**
	 * A blank value means MongodbClient.init skips authentication.
	 */
	private String userName;

	private String password;

	private String dbName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
}
