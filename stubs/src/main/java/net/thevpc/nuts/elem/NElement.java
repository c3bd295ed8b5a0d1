// Stand-in for the maker's document element, over a Gson element.
package net.thevpc.nuts.elem;

import com.google.gson.JsonElement;
import net.thevpc.nuts.util.NOptional;

public class NElement {
    private final JsonElement json;
    private final String name;

    NElement(JsonElement json, String name) {
        this.json = json;
        this.name = name;
    }

    public NOptional<NElement> asObject() {
        return json.isJsonObject() ? NOptional.of(this) : NOptional.ofError(name + " is not an object");
    }

    public NOptional<NElement> get(String key) {
        JsonElement child = json.isJsonObject() ? json.getAsJsonObject().get(key) : null;
        return child == null ? NOptional.ofError(name + " has no " + key) : NOptional.of(new NElement(child, name + "." + key));
    }

    public NOptional<String> asStringValue() {
        return json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()
                ? NOptional.of(json.getAsString()) : NOptional.ofError(name + " is not a string");
    }
}
