/*
 * Callback through which dispatch code reports an event name such as "OnFailure" with its payload.
 */
package k.a.a.logging;

public interface ErrorLogger {
    void report(String msg, Object... args);
}
