// Stand-in for the Permissions plug-in: answers from its grants (name=node,node) alone.
package com.nijikokun.bukkit.Permissions;

import com.nijiko.permissions.PermissionHandler;

import java.util.List;
import java.util.Properties;

import org.bukkit.plugin.Plugin;

public record Permissions(Properties grants) implements Plugin {

    public PermissionHandler getHandler() {
        return (player, node) -> List.of(grants.getProperty(player.getName(), "").split(",")).contains(node);
    }
}
