package com.lanreza.eletube.utils;

/**
 * advance() selects the next segment [start, pos2) ending at a delimiter, and nextToken() splits
 * that segment further. For "a=1&b=2", advance("&") selects "a=1". Then nextToken("=") gives "a",
 * nextToken(null) gives "1", then null.
 */
public final class Tokenizer {
    private int lastTokenSize;
    private int pos2;
    private String source;
    private int start;

    public Tokenizer(String str) {
        this.start = 0;
        this.pos2 = 0;
        this.lastTokenSize = 0;
        this.source = str;
    }

    public final String nextToken(String delim) {
        String result = null;
        if (this.start < this.pos2) {
            if (delim == null) {
                result = this.source.substring(this.start, this.pos2);
                this.start = this.pos2;
            } else {
                int pos = this.source.indexOf(delim, this.start);
                if (pos < 0 || pos >= this.pos2) {
                    result = this.source.substring(this.start, this.pos2);
                    this.start = this.pos2;
                } else {
                    result = this.source.substring(this.start, pos);
                    this.start = pos + delim.length();
                }
            }
        }
        return result;
    }

    public final boolean advance(String delim) {
        boolean nextToken = false;
        // Skips the previous segment and the delimiter that ended it; lastTokenSize is 0 after a
        // segment that ran to the end.
        this.start = this.lastTokenSize + this.pos2;
        if (this.start < this.source.length()) {
            if (delim == null) {
                this.pos2 = this.source.length();
                nextToken = true;
            } else {
                int pos = this.source.indexOf(delim, this.start);
                if (pos > 0) {
                    this.pos2 = pos;
                    this.lastTokenSize = delim.length();
                } else {
                    this.pos2 = this.source.length();
                    this.lastTokenSize = 0;
                }
                nextToken = true;
            }
        }
        return nextToken;
    }
}
