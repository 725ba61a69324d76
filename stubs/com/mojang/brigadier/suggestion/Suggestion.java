// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestion: a text to put over a range of the input.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

public class Suggestion {
    private final StringRange range;
    private final String text;

    public Suggestion(StringRange range, String text) {
        this.range = range;
        this.text = text;
    }

    public StringRange getRange() {
        return this.range;
    }

    public String getText() {
        return this.text;
    }

    public String apply(String input) {
        return input.substring(0, this.range.getStart()) + this.text + input.substring(Math.min(this.range.getEnd(), input.length()));
    }
}
