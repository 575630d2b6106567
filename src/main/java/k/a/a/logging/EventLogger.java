/*
 * Single-method interface taking a text and any number of arguments.
 */
package k.a.a.logging;

public interface EventLogger {

    void log(String text, Object... args);
}
