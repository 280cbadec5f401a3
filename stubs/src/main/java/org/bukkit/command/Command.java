// Stand-in for Bukkit's Command: a command of plugin.yml, with its usage.
package org.bukkit.command;

public record Command(String name, String usage) {

    public String getName() {
        return name;
    }
}
