/*
 * Creates one instance per class-and-tag key and keeps it for the life of the process. Instances
 * are stored in a list, and a table maps each key to its index in that list. On the first lookup a
 * slot is reserved with a placeholder, the object is built with its no-argument constructor, the
 * tag is passed to a public setTag(String) if the class has one, and the object then replaces the
 * placeholder. Every lookup goes through the synchronized getSingleInstance.
 */
package com.ralvalor.platform.singleton;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 单例对象生成工厂<br>
 * 此工厂创建的单例，将持有在内存中，因此使用时应考虑内存资源<br>
 */
public class SingletonFactory {

	//保存产生的单例对象数组
	private static List<Object> objs = new ArrayList<Object>();
	//保存根据class字符串产生的在objs里面的对应关系
	@SuppressWarnings("rawtypes")
	private static Hashtable<SingletonClassHashBean, Integer> classIndex = new Hashtable<SingletonClassHashBean, Integer>();
	//创建对象时使用的同步锁
	private static final byte[] LOCK = new byte[0];

	/**
	 * 获取clazz的某个单例, 首次获取时, 根据clazz创建单例<br>
	 * 
	 * @param clazz :
	 *            class对象
	 * @return : 返回单例
	 */
	public static <T> T getSingleInstance(Class<T> clazz) {
		// An untagged request uses a key with a null tag, so it gets the same instance as
		// getSingleInstance(clazz, null).
		return getSingleInstance(new SingletonClassHashBean<T>(clazz, null));
	}

	/**
	 * 获取clazz的某个单例, 首次获取时, 根据clazz创建单例<br>
	 * 
	 * @param clazz :
	 *            class对象
	 * @param tag : 标志, 方便区分具体需要单例
	 * @return : 返回单例
	 */
	public static <T> T getSingleInstance(Class<T> clazz, String tag) {
		return getSingleInstance(new SingletonClassHashBean<T>(clazz, tag));
	}

	/**
	 * 获取clazz的某个单例, 首次获取时, 根据clazz创建单例<br>
	 * 
	 * @param classHash : class hash对象
	 * @return : 返回单例
	 */
	@SuppressWarnings("unchecked")
	public static synchronized <T> T getSingleInstance(SingletonClassHashBean<T> classHash) {
		// A null key, or a key without a class, returns null and caches nothing.
		if (classHash == null) {
			return null;
		}
		if (classHash.getClazz() == null) {
			return null;
		}
		//根据className来获取在objs里的index
		Integer index = classIndex.get(classHash);
		if (index != null) {
			// On a cache hit the slot already holds the built object, because the mapping is
			// removed whenever creation fails.
			return (T) objs.get(index);
		} else {
			//如果单例对象objs里面没有当前class的对象, 则添加.
			index = getNewSingleObjIndexInObjs(classHash);
		}
		T obj = null;
		try {
			// Needs an accessible no-argument constructor; if instantiation or access fails, obj
			// stays null and the method returns null.
			obj = classHash.getClazz().newInstance();
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		} finally {
			// This also runs when the constructor throws an unchecked exception, so a failed key
			// never stays mapped to the placeholder. The reserved slot stays in the list, and a
			// retry reserves a new one.
			if (obj == null) {
				//创建失败时不保存, 下次获取时重新创建
				classIndex.remove(classHash);
			}
		}
		if (obj == null) {
			return null;
		}
		// The tag is applied before the object is stored in its slot, so later callers always get
		// the object with its tag already set.
		setTag(classHash, obj);
		objs.set(index, obj);
		return obj;
	}

	/**
	 * 某些Class类存在setTag，则把tag作为参数调用setTag<br>
	 * 
	 * @param classHash :
	 * @param obj :
	 */
	private static <T> void setTag(SingletonClassHashBean<T> classHash, T obj) {
		if (classHash.getTag() == null) {
			return;
		} else {
			try {
				Method method = classHash.getClazz().getMethod("setTag", String.class);
				method.invoke(obj, classHash.getTag());
			} catch (IllegalArgumentException e) {
				return;
			} catch (SecurityException e) {
				return;
			} catch (IllegalAccessException e) {
				return;
			} catch (InvocationTargetException e) {
				return;
			} catch (NoSuchMethodException e) {
				return;
			}

		}
	}

	/**
	 * 创建新的单例对象, 添加到单例对象组中, 并保存Class对象与对应的在对象组中位置的对应关系<br>
	 * 
	 * @param classHash : class hash对象
	 * @return 新的创建的单例在对象组中位置
	 */
	private static <T> Integer getNewSingleObjIndexInObjs(SingletonClassHashBean<T> classHash) {
		Integer index = 0;
		// Checks the table again under its own lock, then reserves the next index with a
		// placeholder; for example, when 2 objects are cached, the new key gets index 2.
		synchronized (LOCK) {
			index = classIndex.get(classHash);
			if (index != null) {
				return index;
			}
			index = objs.size();
			objs.add(new Object());
			classIndex.put(classHash, index);
		}

		return index;
	}
}
