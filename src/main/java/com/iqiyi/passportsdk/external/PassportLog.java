/*
 * Keeps one process-wide, bounded in-memory log. getInstance lazily creates the shared instance
 * with double-checked locking. addLog timestamps each entry and first evicts the oldest entries
 * until both the entry count and the total character length are under their caps. getLogs and
 * getLogQueue read from that queue, and every touch of the queue and of length goes through one
 * ReentrantLock.
 */
package com.iqiyi.passportsdk.external;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/** 
 * 日志记录，暂定20KB
 */
public class PassportLog {
	private static final int MAX_LENGTH = 20480;
	private static final int LIMIT_DEFAULT = 7;
	
	private static volatile PassportLog instance = null;

	/**
	 * Running total of the characters in the queued strings; addLog keeps it in step with the
	 * queue.
	 */
	private int length;
	private int limit = LIMIT_DEFAULT;
	private final ReentrantLock lock = new ReentrantLock();
	private final LinkedList<String> queue = new LinkedList<String>();
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("(HH:mm:ss)");
	
	public static PassportLog getInstance() {
		if (instance == null) {
			synchronized (PassportLog.class) {
				if (instance == null)
					instance = new PassportLog();
			}
		}
		
		return instance;
	}
	
	private PassportLog() {}
	
	public void setLimit(String strLimit) {
		int limit = 0;

		try {
			limit = Integer.parseInt(strLimit);

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// A value such as 0 or 25 is ignored and the old limit stays; text that does not parse
		// returns earlier.
		if (limit > 0 && limit < 20)
			this.limit = limit;
	}
	
	public void addLog(String log) {
		final ReentrantLock lock = this.lock;
		lock.lock();

		try {
			// Eviction happens before the add. With the default limit of 7 and 7 entries queued,
			// one entry is dropped and the count returns to 7. The new entry can push length past
			// MAX_LENGTH.
			while (queue.size() >= limit || length >= MAX_LENGTH) {
				String old = queue.poll();
				length = length - old.length();
			}
			
			// This runs under the lock, so the shared SimpleDateFormat is never used by two
			// threads at once.
			String str = dateFormat.format(new Date()) + log;
			queue.offer(str);
			length = length + str.length();

		} finally {
			lock.unlock();
		}
	}
	
	/**
     * 返回所有Log信息
     * @return Log消息
     */
    public String getLogs() {
    	final ReentrantLock lock = this.lock;
        lock.lock();

        try {
            return queue.toString();
        } finally {
            lock.unlock();
        }
    }

	public LinkedList<String> getLogQueue() {
		LinkedList<String> list = new LinkedList<String>();

		final ReentrantLock lock = this.lock;
		lock.lock();

		try {
			list.addAll(queue);
		} finally {
			lock.unlock();
		}

		// The copy is taken under the lock and reversed outside it, so the list starts with the
		// newest entry.
		Collections.reverse(list);
		return list;
	}
}
