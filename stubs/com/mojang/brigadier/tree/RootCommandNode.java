// Stand-in for Brigadier's com.mojang.brigadier.tree.RootCommandNode: the tree's nameless root.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public Object parse(StringReader reader) {
        // Returns null here, whereas Brigadier's root parse also takes a context builder, returns
        // nothing and does nothing.
        return null;
    }
}
