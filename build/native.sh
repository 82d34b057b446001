#!/bin/bash
# Builds the native stand-ins in stubs/native (one shared library per C file) into target/native.
set -e
J=${1:-$JAVA_HOME}
mkdir -p target/native
for c in stubs/native/*.c; do
  n=$(basename $c .c)
  gcc -shared -fPIC -O1 -I"$J/include" -I"$J/include/linux" -o target/native/lib$n.so $c
done
