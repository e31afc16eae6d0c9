// Stand-in for Bukkit's YamlConfiguration: a configuration read with snakeyaml.
package org.bukkit.configuration.file;

import java.io.Reader;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration configuration = new YamlConfiguration();
        // Bad YAML throws here; Bukkit logs it instead.
        Map<String, Object> loaded = new Yaml().load(reader);
        if (loaded != null) {
            configuration.values.putAll(loaded);
        }
        return configuration;
    }
}
