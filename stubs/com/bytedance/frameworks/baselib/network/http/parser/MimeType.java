// Stand-in for the outside com.bytedance.frameworks.baselib network library: parses a Content-Type value.
package com.bytedance.frameworks.baselib.network.http.parser;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class MimeType {

    private final String baseType;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    /** Parses "type/subtype; name=value; …"; throws IllegalArgumentException when there is no type/subtype. */
    public MimeType(String value) {
        String[] parts = value.split(";");
        String base = parts[0].trim().toLowerCase(Locale.US);
        int slash = base.indexOf('/');
        if (slash <= 0 || slash == base.length() - 1) {
            throw new IllegalArgumentException("Not a MIME type: " + value);
        }
        baseType = base;
        for (int k = 1; k < parts.length; k++) {
            int eq = parts[k].indexOf('=');
            if (eq > 0) {
                String name = parts[k].substring(0, eq).trim().toLowerCase(Locale.US);
                String v = parts[k].substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                parameters.put(name, v);
            }
        }
    }

    public String getBaseType() {
        return baseType;
    }

    /** The value of the named parameter, or null. */
    public String getParameter(String name) {
        return name == null ? null : parameters.get(name.toLowerCase(Locale.US));
    }
}
