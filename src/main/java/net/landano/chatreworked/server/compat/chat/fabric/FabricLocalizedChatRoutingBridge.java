/*
 * Decides chat delivery from Localized Chat's settings, and registers itself with
 * ChatRoutingCompat when constructed. prepare refreshes ConfigCache, whose talkRange and
 * opAsPlayer values canReceive reads.
 */
package net.landano.chatreworked.server.compat.chat.fabric;

import com.kreezcraft.localizedchat.CommonClass;
import com.kreezcraft.localizedchat.ConfigCache;

import net.landano.chatreworked.server.compat.chat.ChatRoutingBridge;
import net.landano.chatreworked.server.compat.chat.ChatRoutingCompat;
import net.minecraft.class_3222;

public final class FabricLocalizedChatRoutingBridge implements ChatRoutingBridge {

    public FabricLocalizedChatRoutingBridge() {
        ChatRoutingCompat.setBridge(this);
    }

    @Override
    public void prepare(class_3222 sender) {
        ConfigCache.updateCache();
    }

    @Override
    public boolean canReceive(class_3222 sender, class_3222 recipient) {
        // Results are compared by reference, and a mismatch blocks delivery before any other rule.
        if (sender.method_51469() != recipient.method_51469()) {
            return false;
        }
        // Once method_51469 matches, senders always receive their own messages, whatever the
        // distance.
        if (sender.method_5667().equals(recipient.method_5667())) {
            return true;
        }

        boolean senderIsOperator = sender.field_13995.method_3760().method_14603().method_14640(sender.method_7334()) != null;
        // Operators reach everyone unless opAsPlayer is set, in which case the range applies to
        // them too.
        if (!ConfigCache.opAsPlayer && senderIsOperator) {
            return true;
        }

        // The limit is inclusive, so a distance equal to talkRange still delivers.
        return CommonClass.compareCoordinatesDistance(sender.method_24515(), recipient.method_24515()) <= ConfigCache.talkRange;
    }

    @Override
    public String name() {
        return "Localized Chat";
    }
}
