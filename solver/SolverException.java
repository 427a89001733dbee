package solver;
public class SolverException extends Exception { public SolverException(String m){super(m);} }
