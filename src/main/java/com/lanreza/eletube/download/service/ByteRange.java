/*
 * Holds one segment of the output file with its next write offset and current worker; an endOffset
 * of 0 never counts as complete.
 */
package com.lanreza.eletube.download.service;

final class ByteRange {
	long startOffset;
	long endOffset;
	long currentOffset;
	Runnable worker;
	
	final boolean isComplete() {
		return this.endOffset != 0 && this.currentOffset >= this.endOffset ? true : false;
	}
	
	@Override
	public final String toString() {
		return (new StringBuilder().append(this.currentOffset)).append("[").append(this.startOffset).append("-").append(this.endOffset).append("]").toString();
	}
}
