/*
 * Single-method interface passing an event text plus optional variadic arguments.
 */
package k.a.a.logging;

public interface LogMarker {

    void onEvent(String text, Object... args);
}
