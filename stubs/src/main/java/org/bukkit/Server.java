// Stand-in for the Bukkit server, also its plugin manager and scheduler (see the README).
package org.bukkit;

import com.nijikokun.bukkit.Permissions.Permissions;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;

import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private record Task(Plugin plugin, Runnable runnable, long first, long period) {
    }

    private final World world = new World("world", new HashSet<>(), new HashSet<>());
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final PrintStream out;
    private JavaPlugin plugin;
    private long tick;
    private int lastId;

    public Server(PrintStream out, Properties grants) {
        this.out = out;
        if (grants != null) {
            plugins.put("Permissions", new Permissions(grants));
        }
    }

    public World getWorld(String name) {
        return world.name().equals(name) ? world : null;
    }

    public Server getPluginManager() {
        return this;
    }

    public Server getScheduler() {
        return this;
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    // The task runs first delay ticks later (0: the next tick), then every period ticks.
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable runnable, long delay, long period) {
        tasks.add(new Task(plugin, runnable, tick + Math.max(delay, 1), period));
        return ++lastId;
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    // Runs the tasks due, but none cancelled meanwhile.
    public void tick() {
        tick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (tasks.contains(task) && tick >= task.first && (tick - task.first) % task.period == 0) {
                task.runnable.run();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> yml = new Yaml().load(loader.findResource("plugin.yml").openStream());
        plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        ((Map<String, Map<String, Object>>) yml.get("commands")).forEach((name, keys) -> {
            // Only usage and aliases are read, so a permission key in plugin.yml is never checked
            // here, whereas Bukkit refuses a sender who lacks a command's declared permission
            // before onCommand runs.
            Command command = new Command(name, (String) keys.get("usage"));
            commands.put(name, command);
            for (String alias : (List<String>) keys.getOrDefault("aliases", List.of())) {
                commands.put(alias, command);
            }
        });
        plugin.init(this);
        plugins.put((String) yml.get("name"), plugin);
        // Bukkit calls onLoad before onEnable, but this stub has no onLoad and enables the plug-in
        // straight away.
        plugin.onEnable();
    }

    // One console line: "op NAME", "NAME /LABEL ARGS..." typed by a player, or "LABEL ARGS...".
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("op")) {
            ops.add(words[1]);
            return;
        }
        boolean typed = words.length > 1 && words[1].startsWith("/");
        CommandSender sender = typed ? new Player(words[0], ops.contains(words[0]), out) : out::println;
        String label = typed ? words[1].substring(1) : words[0];
        Command command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command");
        } else if (!plugin.onCommand(sender, command, label, Arrays.copyOfRange(words, typed ? 2 : 1, words.length))) {
            sender.sendMessage(command.usage().replace("<command>", label));
        }
    }

    // Arguments: PLUGIN_JAR [GRANTS_FILE]
    public static void main(String[] args) throws Exception {
        Properties grants = null;
        if (args.length > 1) {
            grants = new Properties();
            grants.load(new FileReader(args[1]));
        }
        Server server = new Server(System.out, grants);
        server.load(new File(args[0]));
        // Console lines run on the tick thread, between ticks.
        var tickThread = Executors.newSingleThreadScheduledExecutor();
        tickThread.scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
        new BufferedReader(new InputStreamReader(System.in)).lines().takeWhile(line -> !line.trim().equals("stop"))
                .forEach(line -> tickThread.execute(() -> server.run(line)));
        tickThread.submit(() -> {
            server.plugin.onDisable();
            System.out.println("world: " + server.world.generated().size() + " chunks generated, "
                    + server.world.loaded().size() + " loaded");
        }).get();
        tickThread.shutdownNow();
    }
}
