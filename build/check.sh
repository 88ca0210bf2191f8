#!/usr/bin/env bash
# Developer check (not part of the Maven build): links the resources with aapt and compiles every
# main source that is not an A.N.java part, all at once, into a scratch folder, so that each
# person can read the errors of the files they work on:  bash build/check.sh /tmp/mine [file-filter]
# Needs one `mvn -q generate-sources` first (the unzipped AARs and target/cp.txt).
set -uo pipefail
base=$(cd "$(dirname "$0")/.." && pwd); out=${1:?scratch dir}; filter=${2:-}
mkdir -p "$out/gen" "$out/classes"
[ -f "$base/target/cp.txt" ] || (cd "$base" && mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null)
res=(); pkgs=()
for d in "$base"/target/aar/x/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$out/gen"; mkdir -p "$out/gen"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/gen" -F "$out/res.ap_" > "$out/aapt.log" 2>&1 \
  || { echo "aapt failed:"; cat "$out/aapt.log"; exit 1; }
find "$base/src/main/java" "$base/stubs/android" -name '*.java' | grep -vE '\.[0-9]+\.java$' > "$out/files.txt"
find "$out/gen" -name R.java >> "$out/files.txt"
javac -d "$out/classes" -nowarn -Xmaxerrs 100000 -encoding UTF-8 \
  -cp "$base/target/classes:$(cat "$base/target/cp.txt")" @"$out/files.txt" > "$out/javac.log" 2>&1
echo "errors: $(grep -c ': error:' "$out/javac.log")  (full log: $out/javac.log)"
if [ -n "$filter" ]; then
  grep -E ': error:' "$out/javac.log" | grep -E "$filter" | sed "s|$base/||" | sort | uniq -c | sort -rn | head -200
fi
