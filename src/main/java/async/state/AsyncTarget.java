package async.state;

import context.ThrowableInfo;

import events.Event;

/**
 * Receives the value or the event that an asynchronous step produces.
 */
public interface AsyncTarget {
  ThrowableInfo getContext();

  void setValue(Object value);

  void handleEvent(Event event);
}
