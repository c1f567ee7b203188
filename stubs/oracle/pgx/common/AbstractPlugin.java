package oracle.pgx.common;

/**
 * Stand-in for the PGX runtime: the base class of a plug-in that the PGX host loads.
 */
public abstract class AbstractPlugin {
}
