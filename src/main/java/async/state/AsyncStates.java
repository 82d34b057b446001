package async.state;

import functions.TriFunction;

import markers.Symbol;

/**
 * Named marker symbols and a shared no-op function used by the async state code.
 */
public abstract class AsyncStates {
  private static final Symbol stateReg = new Symbol("STATE_REG");
  private static final Symbol stateCompleted = new Symbol("STATE_COMPLETED");

  private static final Symbol stateCancelled = new Symbol("STATE_CANCELLED");
  private static final Symbol noResult = new Symbol("NO_RESULT");

  private static final Symbol paramClause0 =
      new Symbol("PARAM_CLAUSE_0");

  private static final TriFunction noOpFunction = NoOpFunction.INSTANCE;

  /**
   * Returns the same shared instance on every call, so callers can compare it by reference.
   */
  public static final TriFunction getNoOpFunction() {
    return AsyncStates.noOpFunction;
  }
}
