// Stand-in for the Bukkit server API, not the real one: only what the plugin and its start call.
package org.bukkit.entity;

/** Any living entity; a plain instance stands for a mob. */
public class LivingEntity {
}
