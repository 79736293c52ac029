package com.ralvalor.platform.singleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SingletonFactoryTest {

	public static class Tagged {
		private String tag;

		public void setTag(String tag) {
			this.tag = tag;
		}
	}

	@Test
	public void sameInstanceForTheSameClassAndTag() {
		Tagged a = SingletonFactory.getSingleInstance(Tagged.class, "a");
		assertSame(a, SingletonFactory.getSingleInstance(Tagged.class, "a"));
		assertEquals("a", a.tag);

		Tagged b = SingletonFactory.getSingleInstance(Tagged.class, "b");
		assertNotSame(a, b);
		assertEquals("b", b.tag);

		Tagged untagged = SingletonFactory.getSingleInstance(Tagged.class);
		assertNotSame(a, untagged);
		assertSame(untagged, SingletonFactory.getSingleInstance(Tagged.class));
		assertNull(untagged.tag);
	}

}
