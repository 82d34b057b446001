/*
 * Consumer that casts each accepted value to String and passes it, with the wrapped consumer, to
 * AdHelper.checkTestDevice; andThen uses the Consumer$_CC default.
 */
package com.ralverex.advertisement;

import j$.util.function.Consumer$_CC;

import java.util.function.Consumer;

public final class StringConsumerWrapper implements Consumer
{

	public final java.util.function.Consumer consumer;

	public StringConsumerWrapper(java.util.function.Consumer consumer)
	{
		this.consumer = consumer;
	}

	@Override
	public final void accept(Object value)
	{
		AdHelper.checkTestDevice(consumer, (String)value);
	}

	public Consumer andThen(Consumer after)
	{
		return Consumer$_CC.$default$andThen(this, after);
	}
}
