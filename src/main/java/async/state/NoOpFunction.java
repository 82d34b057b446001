/*
 * Stateless Function3 singleton whose invoke ignores all three arguments and returns null.
 */
package async.state;

import kotlin.jvm.functions.Function3;

final class NoOpFunction implements Function3 {
  public final static NoOpFunction INSTANCE = new NoOpFunction();

  @Override
  public final Void invoke(Object $deps, Object r, Object evt) {
    return null;
  }
}
