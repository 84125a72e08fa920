// Stand-in for Minecraft 1.21.1's Component (text resolved from the mod's en_us.json on the class path), written for this project from its calls.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's Component is an interface whose builders return MutableComponent; here one class
 * holds text, key, arguments and siblings, without style.
 */
public class Component {
    private static Map<String, String> language;

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    private Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null, new Object[0]);
    }

    public static Component empty() {
        return literal("");
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, key, args);
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public Component append(String literal) {
        return append(literal(literal));
    }

    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? text : translate());
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /** Each %s takes the next argument; an unknown key is shown as is. */
    private String translate() {
        String pattern = language().getOrDefault(key, key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        int from = 0;
        // Only plain %s is filled; numbered %1$s and the %% escape, which the game's translations
        // accept, stay as written here.
        for (int at = pattern.indexOf("%s"); at >= 0; at = pattern.indexOf("%s", from)) {
            out.append(pattern, from, at);
            Object arg = next < args.length ? args[next++] : "";
            out.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
            from = at + 2;
        }
        return out.append(pattern.substring(from)).toString();
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            try (InputStream in = Component.class.getResourceAsStream("/assets/tacz_pip/lang/en_us.json")) {
                if (in != null) {
                    JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    root.entrySet().forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read the language file", e);
            }
        }
        return language;
    }
}
