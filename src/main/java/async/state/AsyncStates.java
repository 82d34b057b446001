/*
 * Holds private named kotlinx Symbol markers and a shared three-argument function that ignores its
 * arguments and returns null, exposed through getNoOpFunction.
 */
package async.state;

import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.internal.Symbol;

public abstract class AsyncStates {
  private static final Symbol stateReg = new Symbol("STATE_REG");
  private static final Symbol stateCompleted = new Symbol("STATE_COMPLETED");

  private static final Symbol stateCancelled = new Symbol("STATE_CANCELLED");
  private static final Symbol noResult = new Symbol("NO_RESULT");

  private static final Symbol paramClause0 =
      new Symbol("PARAM_CLAUSE_0");

  /**
   * A shared singleton, so every caller gets the same instance.
   */
  private static final Function3 noOpFunction = NoOpFunction.INSTANCE;

  public static final Function3 getNoOpFunction() {
    return AsyncStates.noOpFunction;
  }
}
