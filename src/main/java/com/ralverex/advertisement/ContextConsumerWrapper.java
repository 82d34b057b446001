/*
 * Consumer that casts each accepted value to String and passes it, with the stored context and
 * wrapped consumer, to AdHelper.fetchAdvertisingId; andThen delegates to the Consumer$_CC default
 * composition.
 */
package com.ralverex.advertisement;

import android.content.Context;

import j$.util.function.Consumer$_CC;

import java.util.function.Consumer;

public final class ContextConsumerWrapper implements Consumer
{

	public final Context context;

	public final java.util.function.Consumer consumer;

	public ContextConsumerWrapper(Context context, java.util.function.Consumer consumer)
	{
		this.context = context;
		this.consumer = consumer;
	}

	@Override
	public final void accept(Object value)
	{
		AdHelper.fetchAdvertisingId(context, consumer, (String)value);
	}

	public Consumer andThen(Consumer after)
	{
		return Consumer$_CC.$default$andThen(this, after);
	}
}
