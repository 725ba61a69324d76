// Stand-in for Balm's net.blay09.mods.balm.core.BalmRegistrars: handed to a mod's initializer (the mod
// registers nothing through it).
package net.blay09.mods.balm.core;

public final class BalmRegistrars {
}
