package k.a.a.logging;

/**
 * Declares no members; only marks an implementing type.
 */
public interface LogMarker {

}
