/*
 * SingleThreadFactory.run(class) returns a byte status. It is SUCCESS when it starts a thread for
 * a new instance, DUPLICATE_START while an earlier run of that class is still going, and FAILURE
 * when the class cannot be instantiated. The tests cover all three and check that a run ending in
 * an exception frees the class to start again.
 */
package com.ralvalor.platform.singleton.thread;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class SingleThreadFactoryTest {

	public static class Blocking implements Runnable {
		static final CountDownLatch RELEASE = new CountDownLatch(1);

		@Override
		public void run() {
			try {
				RELEASE.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag, which catching InterruptedException clears.
				Thread.currentThread().interrupt();
			}
		}
	}

	public static class NotInstantiable implements Runnable {
		/**
		 * The only constructor takes an argument, so no no-argument instance can be made.
		 */
		public NotInstantiable(String arg) {
		}

		@Override
		public void run() {
		}
	}

	public static class Throwing implements Runnable {
		@Override
		public void run() {
			throw new IllegalStateException("运行出错");
		}
	}

	/**
	 * Retries every 10 ms while the previous run of the class is alive and returns the first
	 * status that is not DUPLICATE_START.
	 */
	private static byte runAfterItEnds(Class<? extends Runnable> clazz) throws InterruptedException {
		byte result;
		while ((result = SingleThreadFactory.run(clazz)) == SingleThreadFactory.DUPLICATE_START) {
			Thread.sleep(10);
		}
		return result;
	}

	@Test(timeout = 10000)
	public void duplicateStartWhileRunningThenSuccessAfterItEnds() throws Exception {
		assertEquals(SingleThreadFactory.SUCCESS, SingleThreadFactory.run(Blocking.class));
		// Blocking is still waiting on RELEASE here, so the second start is refused.
		assertEquals(SingleThreadFactory.DUPLICATE_START, SingleThreadFactory.run(Blocking.class));
		Blocking.RELEASE.countDown();
		assertEquals(SingleThreadFactory.SUCCESS, runAfterItEnds(Blocking.class));
	}

	@Test(timeout = 10000)
	public void successAgainAfterARunThatThrew() throws Exception {
		assertEquals(SingleThreadFactory.SUCCESS, SingleThreadFactory.run(Throwing.class));
		// The first run threw inside its own thread; once that thread has ended, a new start
		// succeeds.
		assertEquals(SingleThreadFactory.SUCCESS, runAfterItEnds(Throwing.class));
	}

	@Test
	public void failureForAClassThatCannotBeInstantiated() {
		assertEquals(SingleThreadFactory.FAILURE, SingleThreadFactory.run(NotInstantiable.class));
	}

}
