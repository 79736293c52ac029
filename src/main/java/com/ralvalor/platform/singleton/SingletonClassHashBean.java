/*
 * Key that pairs a class with an optional string tag, so that one instance can be kept per class
 * and tag. Two keys are equal when they hold the same Class object and equal tags, and two null
 * tags count as equal. hashCode adds the two parts' hashes, so equal keys always hash the same.
 */
package com.ralvalor.platform.singleton;

/**
 * 单例的Class元素, hash<br>
 * 通过equals判断Class和Tag是否相同, 相同为true<br>
 * 比较时，tag可为null, 不为null时，需要调用tag的equals方法比较<br>
 */
public class SingletonClassHashBean<T> {

	private Class<T> clazz;

	private String tag;

	public SingletonClassHashBean(Class<T> clazz, String tag) {
		this.clazz = clazz;
		this.tag = tag;
	}

	/**
	 * 通过equals判断Class和Tag是否相同, 相同为true<br>
	 * 比较时，tag可为null, 不为null时，需要调用tag的equals方法比较<br>
	 * 
	 * @return :
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (!(obj instanceof SingletonClassHashBean<?>)) {
			return false;
		} else {
			@SuppressWarnings("unchecked")
			SingletonClassHashBean<T> object = (SingletonClassHashBean<T>) obj;
			// The unchecked cast only affects typing; only the clazz and tag fields are read, so
			// keys of any type parameter compare correctly.
			return clazz == object.clazz && (tag == null ? object.tag == null : tag.equals(object.tag));
		}
	}

	@Override
	public int hashCode() {
		int hashCode = 0;
		if (clazz == null) {
			hashCode += 0;
		} else {
			hashCode += clazz.hashCode();
		}
		if (tag == null) {
			hashCode += 0;
		} else {
			hashCode += tag.hashCode();
		}
		return hashCode;
	}

	@Override
	public String toString() {
		return "clazz=" + clazz + ", tag=" + tag;
	}

	public Class<T> getClazz() {
		return clazz;
	}

	public String getTag() {
		return tag;
	}

}
