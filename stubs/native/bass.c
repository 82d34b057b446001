/*
 * Stand-in for the BASS audio library (libbass.so, loaded by app.util.BassNativeLoader with
 * System.loadLibrary("bass")): the game calls it only from native code, so an empty library that
 * loads is all the Java side needs.
 */
int bass_stand_in_loaded = 1;
