/*
 * Holds chat settings in static fields that are changed in place. They start as a null format,
 * `NOBODY` for @everyone, and operator deletion off.
 */
package net.landano.chatreworked.client.chat;

import net.landano.chatreworked.config.CommonConfig;

public class ClientServerChatConfigHolder {
    public static String playerMessageFormat = null;
    public static CommonConfig.AtEveryonePermission atEveryonePermission = CommonConfig.AtEveryonePermission.NOBODY;
    public static boolean allowOperatorsDeletingOthersMessages = false;
}
