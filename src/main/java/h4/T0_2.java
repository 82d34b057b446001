package h4;

import kotlin.reflect.KClass;

import serialization.d_2;

/**
 * Single-method shape that maps a class to a d_2 instance.
 */
public interface T0_2 {
    d_2 a(KClass kClass);
}
