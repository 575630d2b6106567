#!/bin/bash
# Unpacks the AndroidX/Material aars that Maven copied to target/aar-files, puts their classes on the
# class path (target/classes; androidx.test's on target/test-classes), and runs Debian's aapt to make R
# for the app and every library package, and the resource apk that Robolectric reads.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/r
res=() pkgs=()
for f in $T/aar-files/*.aar; do
    n=$(basename "$f" .aar)
    d=$T/aars/$n
    case $n in monitor-*) out=$T/test-classes ;; *) out=$T/classes ;; esac
    if [ ! -f "$out/.aar-$n" ] || [ "$f" -nt "$out/.aar-$n" ]; then
        rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../../../$f")
        if [ -f "$d/classes.jar" ]; then
            (cd "$out" && jar xf "$OLDPWD/$d/classes.jar" && rm -rf META-INF)
        fi
        touch "$out/.aar-$n"
    fi
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
