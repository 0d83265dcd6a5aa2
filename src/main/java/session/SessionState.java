/*
 * Keeps a single process-wide counter that starts at 0 in every new process and is held only in
 * memory.
 */
package session;

/**
 * State kept for the running process.
 */
public final class SessionState {
    public static int counter = 0;

    private SessionState() {
    }
}
