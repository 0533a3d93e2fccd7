/*
 * Estimates transfer speed from a ring of 15 time buckets. addBytes fills the current bucket and
 * advances the head, and getSpeed sums backwards from it. rollCount counts advances since the last
 * reset, and needsReset turns true after 30.
 */
package com.lanreza.eletube.download.service;

public final class SpeedMeter {
	private SpeedBucket[] buckets;
	private int head;
	private int rollCount;
	long lastTime;
	
	SpeedMeter() {
		super();
		this.buckets = new SpeedBucket[15];
		this.head = 0;
		this.rollCount = 0;
		int i;
		for(i = 0; i < this.buckets.length; ++i) {
			this.buckets[i] = new SpeedBucket(this);
		}
		
	}
	
	final boolean needsReset() {
		return this.rollCount > this.buckets.length * 2 ? true : false;
	}
	
	/**
	 * Empties every bucket and starts the ring again at bucket 0, e.g. when a new response begins.
	 */
	final synchronized void reset(int head) {
		for(SpeedBucket bucket : this.buckets) {
			bucket.time = 0;
			bucket.bytes = 0;
		}
		this.head = head;
		this.rollCount = 0;
	}

	/**
	 * Moves to the next bucket, returning true, once over 500 ms have passed since the current one
	 * began. For example, calls at 0, 200 and 650 ms share one bucket until the 650 ms call opens
	 * the next.
	 */
	final synchronized boolean addBytes(long bytes) {
		boolean rolled = false;
		if(bytes < 0) {
			bytes = 0;
		}
		
		SpeedBucket bucket = this.buckets[this.head];
		long now = System.currentTimeMillis();
		if(bucket.time == 0) {
			bucket.time = now;
			bucket.bytes = 0;
		}
		else if(now - bucket.time > 500 || bucket.time - now > 500) {
			rolled = true;
			++this.head;
			if(this.head >= this.buckets.length) {
				this.head = 0;
			}

			bucket = this.buckets[this.head];
			bucket.time = now;
			bucket.bytes = bytes;
			++this.rollCount;
		}
		else {
			bucket.bytes = bucket.bytes + bytes;
		}
		
		this.lastTime = now;
		return rolled;
	}
	
	/**
	 * Walks backwards from the head, adding bytes and taking elapsed as the age of the last bucket
	 * reached relative to the latest addBytes. It stops at the first bucket older than 2 s, empty
	 * ones included, once elapsed is non-zero. The result is bytes per second.
	 */
	final double getSpeed() {
		long totalBytes = 0;
		long elapsed = 0;
		int i;
		for(i = 0; i < this.buckets.length; i = i + 1) {
			int index = this.head - i;
			if(index < 0) {
				index = index + this.buckets.length;
			}

			SpeedBucket bucket = this.buckets[index];
			if(this.lastTime - bucket.time > 2000) {
				totalBytes = totalBytes + 1;
				if(elapsed != 0) {
					break;
				}
			}

			elapsed = this.lastTime - bucket.time;
			totalBytes += bucket.bytes;
		}
		
		return ((double) totalBytes) * 1000.0 / elapsed;
	}
}
