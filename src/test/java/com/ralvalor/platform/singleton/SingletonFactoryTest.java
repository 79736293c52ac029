/*
 * Exercises SingletonFactory.getSingleInstance, which keys instances by class plus an optional tag
 * and passes the tag to setTag on new instances. The tests check one instance per class and tag,
 * that a constructor failure is not cached, and that a second thread calling during a slow
 * construction gets the same instance as the first.
 */
package com.ralvalor.platform.singleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import org.junit.Test;

public class SingletonFactoryTest {

	public static class Tagged {
		private String tag;

		public void setTag(String tag) {
			this.tag = tag;
		}
	}

	public static class FailsOnce {
		/**
		 * The flag is static, so only the first construction in the JVM throws.
		 */
		private static boolean failed;

		public FailsOnce() {
			if (!failed) {
				failed = true;
				throw new IllegalStateException("首次创建失败");
			}
		}
	}

	public static class Slow {
		/**
		 * CREATING reports that the constructor has been entered, and RELEASE keeps it from
		 * finishing until the test allows it.
		 */
		static final CountDownLatch CREATING = new CountDownLatch(1);
		static final CountDownLatch RELEASE = new CountDownLatch(1);

		public Slow() throws InterruptedException {
			CREATING.countDown();
			RELEASE.await();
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
		// The untagged instance never has setTag called, so its tag stays null.
		assertNull(untagged.tag);
	}

	@Test
	public void aFailedCreationIsNotKept() {
		assertThrows(IllegalStateException.class, () -> SingletonFactory.getSingleInstance(FailsOnce.class));
		// A second call builds the object again, so the failed attempt left no entry behind.
		FailsOnce created = SingletonFactory.getSingleInstance(FailsOnce.class);
		assertNotNull(created);
	}

	@Test(timeout = 10000)
	public void aSecondThreadGetsTheInstanceTheFirstIsCreating() throws Exception {
		FutureTask<Slow> first = new FutureTask<Slow>(() -> SingletonFactory.getSingleInstance(Slow.class));
		new Thread(first).start();
		// Waits until the first thread is inside the constructor before the second thread asks.
		Slow.CREATING.await();
		FutureTask<Slow> second = new FutureTask<Slow>(() -> SingletonFactory.getSingleInstance(Slow.class));
		Thread secondThread = new Thread(second);
		secondThread.start();
		// 第二个线程等待创建完成，或已返回
		while (secondThread.isAlive() && secondThread.getState() != Thread.State.BLOCKED) {
			Thread.sleep(10);
		}
		Slow.RELEASE.countDown();
		assertSame(first.get(), second.get());
	}

}
