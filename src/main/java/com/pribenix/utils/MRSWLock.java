/*
 * Implements a many-readers, one-writer lock on this object's monitor, with one counter holding
 * the state. Readers block while a writer holds the lock, and also while writers wait if
 * priority_write is set. A writer counts itself as waiting, then blocks until the counter is zero.
 * Releases must match acquires, or IllegalStateException is thrown.
 */
package com.pribenix.utils;

/**
 * 这个类定义一个多重读取和单独写入的锁模式。这个类把访问权限分开，也就是说，多重 reader
 * 能够同时保证访问数据，而同时只允许一个线程去修改数据。
 */

public class MRSWLock {
	private boolean priority_write;
	/**
	 * 0 means free, a positive value counts active readers, and -1 means a writer holds the lock.
	 */
	private int readers = 0;
	private int writers_waiting = 0;

	/**
	 * 通过指定写入锁的优先级来创建一个新的类。
	 * @param priority_write true 则在读锁之前得到写锁。
	 */
	public MRSWLock(boolean priority_write) {
		this.priority_write = priority_write;
	}

	/**
	 * 获取读锁。当写锁被占用，或者写优先且有等待的写入者时，将阻塞。
	 */
	public synchronized void acquireReadLock() {
		while (readers < 0 || (writers_waiting > 0 && priority_write)) {
			try {
				wait();
			} catch (InterruptedException ie) { 
				// An interrupt is only logged at DBG2; the loop keeps waiting, so an interrupt
				// never ends the wait.
				StaticLog.write(
							UtilsLogFacility.getFacility(), Log.DBG2, ie);
			}
		}
		readers++;
	}

	/**
	 * 获取单独的写锁。当有读锁或写锁被占用时，将阻塞。
	 */
	public synchronized void acquireWriteLock() {
		writers_waiting++;
		// The test is != 0 rather than > 0, so a second writer also waits while readers is -1.
		while (readers != 0) {
			try {
				wait();
			} catch (InterruptedException ie) {
				StaticLog.write(
							UtilsLogFacility.getFacility(), Log.DBG2, ie);
			}
		}
		writers_waiting--;
		readers = -1;
	}

	/**
	 * 释放读锁。
	 */
	public synchronized void releaseReadLock() {
		if (readers <= 0)
			throw new IllegalStateException(
												UtilsLogFacility.getString("Utils_L_NoReadLock"));
		readers--;
		if (readers == 0 && writers_waiting > 0)
			notifyAll(); // 通知阻塞的线程
	}

	/**
	 * 释放写锁。
	 */
	public synchronized void releaseWriteLock() {
		if (readers != -1)
			throw new IllegalStateException(
											UtilsLogFacility.getString("Utils_L_NoWriteLock"));
		readers = 0;
		notifyAll(); // notify other waiting threads
	}
}
