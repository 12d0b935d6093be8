#!/usr/bin/env bash
# Builds target/libgojni.so and target/gobind/java: gobind's Java runtime and
# JNI glue for the Go package in src/main/go, compiled for this machine's JVM.
set -euo pipefail
cd "$(dirname "$0")"
out=target/gobind
rm -rf "$out"
mkdir -p target
go tool gobind -lang=go,java -outdir="$out" ./src/main/go
# Only go/*.java is kept: the committed src/main/java/pubsub is the binding.
rm -rf "$out/java/pubsub"
# The glue is written for Android: its _android suffix keeps Go from building it here.
for f in "$out"/src/gobind/*_android.c "$out"/src/gobind/*_android.go; do
	mv "$f" "${f%_android.*}_jni.${f##*.}"
done
# Android's liblog, which the glue links, comes from stubs/.
cc -fPIC -c -Istubs stubs/log.c -o target/log.o
ar rcs target/liblog.a target/log.o
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
export CGO_ENABLED=1
# OpenJDK's jni.h types AttachCurrentThread's env as void**, Android's as JNIEnv**.
export CGO_CFLAGS="-D__GOBIND_ANDROID__ -Wno-incompatible-pointer-types -I$PWD/stubs -I$java_home/include -I$java_home/include/linux"
export CGO_LDFLAGS="-L$PWD/target"
go build -buildvcs=false -buildmode=c-shared -o target/libgojni.so "./$out/src/gobind"
