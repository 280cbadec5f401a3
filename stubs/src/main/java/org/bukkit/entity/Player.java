// Stand-in for Bukkit's Player: a named sender, whose messages print as "[NAME] text".
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.command.CommandSender;

public record Player(String name, boolean op, PrintStream out) implements CommandSender {

    public String getName() {
        return name;
    }

    public void sendMessage(String text) {
        out.println("[" + name + "] " + text);
    }

    // Bukkit's default for a permission that no plug-in declares: operators only.
    public boolean hasPermission(String node) {
        return op;
    }
}
