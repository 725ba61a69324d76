// Stand-in for Brigadier's com.mojang.brigadier.context.StringRange: a start..end span of the input.
package com.mojang.brigadier.context;

/**
 * No equals here, unlike Brigadier: equal bounds don't make ranges equal.
 */
public class StringRange {
    private final int start;
    private final int end;

    public StringRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static StringRange at(int pos) {
        return new StringRange(pos, pos);
    }

    public static StringRange between(int start, int end) {
        return new StringRange(start, end);
    }

    public int getStart() {
        return this.start;
    }

    public int getEnd() {
        return this.end;
    }

    public boolean isEmpty() {
        return this.start == this.end;
    }
}
