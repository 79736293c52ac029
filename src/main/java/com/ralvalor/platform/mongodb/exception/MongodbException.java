/*
 * Checked exception for mongo access failures, with or without a wrapped driver exception as its
 * cause.
 */
package com.ralvalor.platform.mongodb.exception;

/**
 * 访问mongo数据库出错时抛出的异常
 *
 */
public class MongodbException extends Exception {

	private static final long serialVersionUID = 1L;

	public MongodbException(String message) {
		super(message);
	}

	public MongodbException(String message, Throwable cause) {
		super(message, cause);
	}

}
