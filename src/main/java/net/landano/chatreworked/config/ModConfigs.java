/*
 * Declares two config holders, one per JSON5 file, each given its class, a constructor for
 * defaults and the matching validate method; initCommon and initClient load them from the folder
 * passed in.
 */
package net.landano.chatreworked.config;

import java.nio.file.Path;

public final class ModConfigs {

    public static final Json5Config<CommonConfig> COMMON = new Json5Config<>(
            "chatreworked-common.json5",
            CommonConfig.class,
            CommonConfig::new,
            CommonConfig::validate
    );

    public static final Json5Config<ClientConfig> CLIENT = new Json5Config<>(
            "chatreworked-client.json5",
            ClientConfig.class,
            ClientConfig::new,
            ClientConfig::validate
    );

    private ModConfigs() {
    }

    public static void initCommon(Path configFolder) {
        COMMON.load(configFolder);
    }

    public static void initClient(Path configFolder) {
        CLIENT.load(configFolder);
    }
}
