package com.ralvalor.platform.singleton.thread;

import com.ralvalor.platform.singleton.SingletonClassHashBean;
import com.ralvalor.platform.singleton.SingletonFactory;

import java.util.Hashtable;

/**
 * 实现单例运行类，保证特定类在进行时，不能再次被启动<br>
 * <br>
 */
public class SingleThreadFactory {

	/**
	 * 已单例类定义，对应的单例线程, 保存单例线程， 单例class hash对象 / singleThread<br>
	 */
	private static Hashtable<SingletonClassHashBean<? extends Object>, SingleThread> singleThreads = new Hashtable<SingletonClassHashBean<? extends Object>, SingleThread>();
	/**
	 * 创建线程使用同步锁<br>
	 */
	private static final byte[] LOCK = new byte[0];

	//启动失败
	public static final byte FAILURE = 1;
	//启动成功
	public static final byte SUCCESS = 2;
	//重复启动
	public static final byte DUPLICATE_START = 3;

	/**
	 * 启动指定的单例类的实现<br>
	 * 
	 * @param clazz : 单例class对象
	 * @return
	 * 		<li>ok： 启动成功</li>
	 * 		<li>err： 启动失败</li>
	 * 		<li>duplicate：已经启动，再次启动</li>
	 */
	public static <T extends Object & Runnable> byte run(Class<T> clazz) {
		return run(new SingletonClassHashBean<T>(clazz, null));
	}

	/**
	 * 启动指定的单例类的实现<br>
	 * 
	 * @param clazz : 单例类对象
	 * @param tag : 单例标志
	 * @return
	 * 		<li>ok： 启动成功</li>
	 * 		<li>err： 启动失败</li>
	 * 		<li>duplicate：已经启动，再次启动</li>
	 */
	public static <T extends Object & Runnable> byte run(Class<T> clazz, String tag) {
		return run(new SingletonClassHashBean<T>(clazz, tag));
	}

	/**
	 * 启动指定的单例类的实现<br>
	 * 
	 * @param classHash : 单例class hash对象
	 * @return
	 * 		<li>ok： 启动成功</li>
	 * 		<li>err： 启动失败</li>
	 * 		<li>duplicate：已经启动，再次启动</li>
	 */
	public static <T extends Object & Runnable> byte run(SingletonClassHashBean<T> classHash) {
		// A null key or a null class reports FAILURE without creating anything.
		if (classHash == null) {
			return FAILURE;
		}
		if (classHash.getClazz() == null) {
			return FAILURE;
		}
		return startThread(classHash);
	}

	/**
	 * 启动一个类描述</br>
	 * 
	 * @param classHash : 启动类描述对象
	 * @return
	 * 		<li>ok： 启动成功</li>
	 * 		<li>err： 启动失败</li>
	 * 		<li>duplicate：已经启动，再次启动</li>
	 */
	private static byte startThread(SingletonClassHashBean<? extends Runnable> classHash) {
		// The first lookup is unlocked. Hashtable.get is itself synchronized.
		SingleThread singleThread = singleThreads.get(classHash);
		if (singleThread == null) {
			synchronized (LOCK) {
				//双重检查
				singleThread = singleThreads.get(classHash);
				// This shares instances with SingletonFactory, so the same class and tag give the
				// same object as getSingleInstance.
				Runnable runnable = SingletonFactory.getSingleInstance(classHash);
				if (runnable == null) {
					// If construction fails, nothing is registered and a later call tries again.
					return FAILURE;
				}
				// Only the first caller under LOCK registers the thread wrapper.
				if (singleThread == null) {
					singleThread = new SingleThread(runnable);
					singleThreads.put(classHash, singleThread);
				}
			}
		}
		// Runs outside LOCK. Duplicate starts are detected by SingleThread.start.
		return singleThread.start();
	}
}
