// Stand-in for a Minecraft server, not a rebuilt one: it loads one plug-in by its plugin.yml, keeps one flat
// world, its players and their view, ticks the scheduler and passes commands typed on standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final World world = new World();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<?, ?> commands;
    private final JavaPlugin plugin;
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            System.out.println(ChatColor.stripColor(message));
        }
    };

    /** Loads the plug-in (a jar or a folder of classes), gives it the data folder pluginsFolder/NAME and enables it. */
    public Server(File pluginFile, File pluginsFolder) throws Exception {
        Bukkit.setServer(this);
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<?, ?> declared = (Map<?, ?>) description.get("commands");
        commands = declared == null ? Map.of() : declared;
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(pluginsFolder, name));
        plugin.setEnabled(true);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args[0]), new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                server.run(line.trim());
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
        server.stop();
    }

    /** Runs one console line: join, quit, op, gamemode, tp, tick, look, /COMMAND or NAME /COMMAND. */
    public void run(String line) {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            // Joining fires no PlayerJoinEvent here, unlike a real server.
            case "join" -> players.put(words[1], new Player(words[1], new Location(world, 0, 1, 0)));
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(getPlayer(words[1])));
                players.remove(words[1]);
            }
            case "op" -> getPlayer(words[1]).setOp(true);
            case "gamemode" -> getPlayer(words[1]).setGameMode(GameMode.valueOf(words[2].toUpperCase()));
            case "tp" -> getPlayer(words[1]).teleport(location(words));
            case "tick" -> {
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    scheduler.tick();
                }
            }
            case "look" -> {
                Player player = getPlayer(words[1]);
                System.out.println(words[1] + " sees " + player.getSeenType(location(words)) + "; "
                        + player.getViewDifferences() + " blocks differ from the world");
            }
            default -> {
                if (line.startsWith("/")) {
                    dispatch(console, line.substring(1));
                } else if (words.length > 1 && words[1].startsWith("/")) {
                    dispatch(getPlayer(words[0]), line.substring(line.indexOf('/') + 1));
                } else {
                    System.out.println("Unknown console command: " + line);
                }
            }
        }
    }

    private Location location(String[] words) {
        return new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split("\\s+");
        // Only commands declared in plugin.yml reach the plug-in. The stub then skips two things
        // Bukkit's PluginCommand does: it checks no declared permission and ignores a false result
        // from onCommand, where Bukkit would send the usage message.
        if (commands.containsKey(words[0])) {
            plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
        } else {
            sender.sendMessage("Unknown command: /" + words[0]);
        }
    }

    /**
     * Stopping neither cancels the plug-in's scheduled tasks nor unregisters its listeners, both
     * of which Bukkit does when it disables a plug-in.
     */
    public void stop() {
        plugin.onDisable();
        plugin.setEnabled(false);
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public Player getPlayer(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name);
        }
        return player;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
