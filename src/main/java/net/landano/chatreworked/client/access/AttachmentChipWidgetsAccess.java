/*
 * Declares a hook for rebuilding chip widgets on whatever object implements it.
 */
package net.landano.chatreworked.client.access;

public interface AttachmentChipWidgetsAccess {
    void chatreworked$rebuildChipWidgets();
}
