/*
 * A checked exception whose message names the failed check, as solve builds them.
 */
package solver;

/**
 * Thrown when no face mesh can be built from the given landmarks.
 */
public class SolverException extends Exception {
    public SolverException(String message) {
        super(message);
    }
}
