// Stand-in for Minecraft 1.21.1's net.minecraft.client.User: the logged-in account, here only its name.
package net.minecraft.client;

public class User {
    private final String name;

    public User(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
