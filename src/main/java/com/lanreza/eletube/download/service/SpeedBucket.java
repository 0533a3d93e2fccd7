/*
 * Holds the bytes counted in one SpeedMeter slot and the time the slot began; a time of 0 marks it
 * empty.
 */
package com.lanreza.eletube.download.service;

final class SpeedBucket {
	final SpeedMeter meter;
	long bytes;
	long time;
	
	SpeedBucket(SpeedMeter meter) {
		super();
		this.meter = meter;
		this.bytes = 0;
		this.time = 0;
	}
	
	@Override
	public final String toString() {
		return (new StringBuilder().append("downSize=").append(this.bytes).append(" time").append(this.time)).toString();
	}
}
