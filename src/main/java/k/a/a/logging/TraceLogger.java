/*
 * Single-method interface that logs a text with any number of arguments.
 */
package k.a.a.logging;

public interface TraceLogger {

    void log(String text, Object... args);
}
