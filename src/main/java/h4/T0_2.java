package h4;

import serialization.d_2;

/**
 * Single-method shape that maps a context to a d_2 instance.
 */
public interface T0_2 {
    d_2 a(N3.c_2 context);
}
