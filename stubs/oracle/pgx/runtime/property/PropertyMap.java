package oracle.pgx.runtime.property;

import java.util.LinkedHashMap;

/**
 * Stand-in for the PGX runtime: properties by name.
 */
public class PropertyMap extends LinkedHashMap<String, GmProperty<?>> {
}
