// Stand-in for Minecraft 1.21.1's net.minecraft.util.FormattedCharSequence: styled code points fed to a sink.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);
}
