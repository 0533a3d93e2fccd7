package com.lanreza.eletube.utils;

/**
 * advance() selects the next segment [start, end) ending at a delimiter, and nextToken() splits
 * that segment further. For "a=1&b=2", advance("&") selects "a=1". Then nextToken("=") gives "a",
 * nextToken(null) gives "1", then null.
 */
public final class Tokenizer {
    private int delimiterLength;
    private int end;
    private String source;
    private int start;

    public Tokenizer(String str) {
        this.start = 0;
        this.end = 0;
        this.delimiterLength = 0;
        this.source = str;
    }

    public final String nextToken(String delim) {
        String result = null;
        if (this.start < this.end) {
            if (delim == null) {
                result = this.source.substring(this.start, this.end);
                this.start = this.end;
            } else {
                int pos = this.source.indexOf(delim, this.start);
                if (pos < 0 || pos >= this.end) {
                    result = this.source.substring(this.start, this.end);
                    this.start = this.end;
                } else {
                    result = this.source.substring(this.start, pos);
                    this.start = pos + delim.length();
                }
            }
        }
        return result;
    }

    public final boolean advance(String delim) {
        boolean found = false;
        // Skips the previous segment and the delimiter that ended it; delimiterLength is 0 after a
        // segment that ran to the end.
        this.start = this.delimiterLength + this.end;
        if (this.start < this.source.length()) {
            if (delim == null) {
                this.end = this.source.length();
                found = true;
            } else {
                int pos = this.source.indexOf(delim, this.start);
                if (pos > 0) {
                    this.end = pos;
                    this.delimiterLength = delim.length();
                } else {
                    this.end = this.source.length();
                    this.delimiterLength = 0;
                }
                found = true;
            }
        }
        return found;
    }
}
