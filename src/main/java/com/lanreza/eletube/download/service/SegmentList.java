/*
 * List of ByteRange parts for an MTVideoTask: parse appends ranges decoded from a stored string,
 * toString joins each range's own text, and getRatio gives one range's completed fraction.
 * getRatio and toString read the owning task's segments list rather than this list.
 */
package com.lanreza.eletube.download.service;

import com.lanreza.eletube.utils.StringUtils;
import com.lanreza.eletube.utils.Tokenizer;

import java.util.ArrayList;
import java.util.Iterator;

final class SegmentList extends ArrayList<ByteRange> {
    final MTVideoTask task;

    SegmentList(MTVideoTask task) {
        this.task = task;
    }

    /**
     * Fraction done is (current − start)/(end − start) in float: start 0, current 250, end 1000
     * gives 0.25; a range with end equal to start gives NaN or Infinity.
     */
    final float getRatio(int index) {
        ByteRange seg = task.segments.get(index);
        float total = seg.endOffset - seg.startOffset;
        float done = seg.currentOffset - seg.startOffset;
        return done / total;
    }

    final void parse(String str) {
        Tokenizer tokenizer = new Tokenizer(str);
        // Each pass builds one range from three tokens taken in order as current, start and end
        // offsets; parseLong is given 0 as the default for text it cannot parse.
        while (tokenizer.advance("]")) {
            ByteRange seg = new ByteRange();
            String current = tokenizer.nextToken("[");
            String start = tokenizer.nextToken("-");
            String end = tokenizer.nextToken(null);
            seg.currentOffset = StringUtils.parseLong(current, 0L);
            seg.startOffset = StringUtils.parseLong(start, 0L);
            seg.endOffset = StringUtils.parseLong(end, 0L);
            add(seg);
        }
    }

    @Override
    public final String toString() {
        String result = "";
        Iterator<?> iter = task.segments.iterator();
        while (iter.hasNext()) {
            result += ((ByteRange) iter.next()).toString();
        }
        return result;
    }
}
