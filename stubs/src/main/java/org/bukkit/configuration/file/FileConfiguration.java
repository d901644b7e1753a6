// Stand-in for the Bukkit API: settings read from a YAML file; a dotted path walks nested sections.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<?, ?> root;

    private FileConfiguration(Map<?, ?> root) {
        this.root = root == null ? Map.of() : root;
    }

    public static FileConfiguration loadConfiguration(File file) {
        if (!file.isFile()) {
            return new FileConfiguration(null);
        }
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return new FileConfiguration(new Yaml().load(reader));
        } catch (IOException e) {
            // A read error throws here, whereas Bukkit's loadConfiguration logs it and returns an
            // empty configuration.
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> section ? section.get(key) : null;
        }
        return value;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number value ? value.doubleValue() : def;
    }
}
