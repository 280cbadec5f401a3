// Stand-in for the Permissions plug-in's handler: whether a player holds a node.
package com.nijiko.permissions;

import org.bukkit.entity.Player;

public interface PermissionHandler {

    boolean has(Player player, String node);
}
