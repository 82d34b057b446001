package async.state;

import functions.TriFunction;

/**
 * Three-argument function that ignores all its arguments and always returns null.
 */
final class NoOpFunction implements TriFunction {
  public final static NoOpFunction INSTANCE = new NoOpFunction();

  @Override
  public final Void invoke(Object $deps, Object r, Object evt) {
    return null;
  }
}
