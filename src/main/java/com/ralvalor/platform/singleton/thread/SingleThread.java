/*
 * Runs one Runnable on a new thread and refuses a second start while a run is still going, instead
 * of queuing it. start and finish both lock on this object around the RUNNING/STOP status. A
 * helper thread resets the status when the runnable returns or throws.
 */
package com.ralvalor.platform.singleton.thread;

/**
 * 与单例Runnable，一对一使用<br>
 * 线程控制使用"启动失败则放弃"策略<br>
 * <br>
 */
class SingleThread {

	/**
	 * 活动状态线程， 处于该状态则表示在运行<br>
	 */
	private static final int RUNNING = 1;
	/**
	 * 停止状态，表示未运行<br>
	 */
	private static final int STOP = 2;

	/**
	 * 单例类<br>
	 */
	private Runnable runnable;

	/**
	 * 状态标志<br>
	 */
	private int status;

	SingleThread(Runnable runnable) {
		this.runnable = runnable;
		this.status = STOP;
	}

	/**
	 * 启动线程<br>
	 * 
	 * @return
	 * 		<li>ok： 启动成功</li>
	 * 		<li>duplicate：已经启动，再次启动</li>
	 */
	byte start() {
		synchronized (this) {
			//活动线程先判断是否已经启用，已启用则放弃进行
			if (status == RUNNING) {
				return SingleThreadFactory.DUPLICATE_START;
			}
			// RUNNING is set after the thread starts, but still inside the lock. Because finish
			// needs the same lock, even a run that ends at once cannot reset the status before it
			// is set.
			Thread tmpThread = new InnerTempThread(runnable, this);
			//启动线程
			tmpThread.start();
			//设置状态
			this.status = RUNNING;
			
			return SingleThreadFactory.SUCCESS;
		}
	}

	/**
	 * 运行结束<br>
	 * 标记结束状态<br>
	 */
	void finish() {
		synchronized (this) {
			status = STOP;
		}
	}

	/**
	 * 内部线程辅助线程<br>
	 * 用于主要功能和结束功能的串联<br>
	 * <br>
	 */
	private static class InnerTempThread extends Thread {
		private Runnable runnable;
		private SingleThread singleThread;

		private InnerTempThread(Runnable runnable, SingleThread singleThread) {
			this.runnable = runnable;
			this.singleThread = singleThread;
		}

		@Override
		public void run() {
			try {
				//调用单例类线程实现
				runnable.run();
			} finally {
				// This is in finally, so an exception from the runnable still returns the status
				// to STOP and allows the next start.
				synchronized (singleThread) {
					//运行结束(包括抛出异常)，清理结束状态
					singleThread.finish();
				}
			}
		}
	}
}
