// Stand-in for Minecraft 1.21.1's net.minecraft.util.ArrayListDeque: a list that also adds and removes at both ends
// (the chat's sent-message history).
package net.minecraft.util;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public class ArrayListDeque<T> extends ArrayList<T> {
    public ArrayListDeque(int capacity) {
        super(capacity);
    }

    public void addLast(T element) {
        this.add(element);
    }

    public T removeFirst() {
        return this.remove(0);
    }

    @Nullable
    public T peekLast() {
        return this.isEmpty() ? null : this.get(this.size() - 1);
    }
}
