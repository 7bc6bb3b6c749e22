#!/bin/bash
# Builds the native stand-ins: each stubs/native/*.c is lib<name>.so,
# each name in stubs/native/empty.txt an empty library. Args: out-dir java-home
set -e
here=$(cd "$(dirname "$0")" && pwd); out=$1; jh=$2
mkdir -p "$out"
inc="-I$jh/include -I$jh/include/linux"
for c in "$here"/*.c; do
  [ -e "$c" ] || continue
  n=$(basename "$c" .c)
  [ "$out/lib$n.so" -nt "$c" ] || gcc -shared -fPIC -O2 $inc -o "$out/lib$n.so" "$c" -lpthread
done
echo 'void stub_empty(void) {}' > "$out/empty.c"
for n in $(grep -v '^#' "$here/empty.txt"); do
  [ -e "$out/lib$n.so" ] || gcc -shared -fPIC -o "$out/lib$n.so" "$out/empty.c"
done
