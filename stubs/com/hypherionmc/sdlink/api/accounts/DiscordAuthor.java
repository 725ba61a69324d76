// Stand-in for Simple Discord Link's com.hypherionmc.sdlink.api.accounts.DiscordAuthor: who a relayed
// message is shown as (display name with Discord markdown underscores escaped, username, avatar URL).
package com.hypherionmc.sdlink.api.accounts;

public final class DiscordAuthor {
    private final String displayName;
    private String username;
    private String avatar = "";

    private DiscordAuthor(String displayName, String username) {
        this.displayName = displayName.replace("_", "\\_");
        this.username = username;
    }

    public static DiscordAuthor of(String displayName, String uuid, String username) {
        return new DiscordAuthor(displayName, username);
    }

    public DiscordAuthor setPlayerName(String playerName) {
        this.username = playerName;
        return this;
    }

    public DiscordAuthor setPlayerAvatar(String username, String uuid) {
        this.avatar = "https://mc-heads.net/avatar/" + uuid + "/512"; // only sent as text, never fetched
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }
}
