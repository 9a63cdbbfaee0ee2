/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit;

public enum Sound { UI_BUTTON_CLICK, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_VILLAGER_NO }
