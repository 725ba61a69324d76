/*
 * Exposes Font's getFontSet so other code can look up the font set for a given resource location.
 */
package net.landano.chatreworked.mixin.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Font.class)
public interface FontInvoker {
    @Invoker("getFontSet")
    FontSet chatreworked$getFontSet(ResourceLocation location);
}
