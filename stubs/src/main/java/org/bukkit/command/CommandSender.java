// Stand-in for Bukkit's CommandSender: who types a command and gets its messages.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String text);
}
