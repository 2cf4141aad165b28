#!/bin/bash
# Progress check: compiles every source file that is meant to be built (all of src/main/java and
# stubs/ but the "stay out" patterns in pom.xml), whether or not it is in the build yet, and
# prints javac's errors counted per file, with the total. It does not fail on errors.
# TARGET=dir builds in another folder than target/.
set -uo pipefail
cd "$(dirname "$0")/.."
target=$(realpath -m "${TARGET:-target}")
mvn -q -Dbuild.dir="$target" generate-sources dependency:build-classpath \
  -Dmdep.outputFile="$target/classpath.txt" || exit 1
stay=$(sed -n '/<!-- stay out/,/<!-- end of stay out/s:.*<exclude>\(.*\)</exclude>.*:\1:p' pom.xml)
list=$target/progress-files.txt
: > "$list"
for root in src/main/java stubs; do
  [ -d "$root" ] || continue
  while read -r file; do
    rel=${file#$root/}
    out=
    for pattern in $stay; do [[ $rel == ${pattern%%\*\*}* ]] && out=1 && break; done
    [ -z "$out" ] && echo "$file" >> "$list"
  done < <(find "$root" -name '*.java' | sort)
done
rm -rf "$target/progress-classes"
javac -d "$target/progress-classes" -cp "$(cat "$target/classpath.txt"):$target/classes" -encoding UTF-8 \
  --release 17 -nowarn -Xmaxerrs 1000000 -XDshould-stop.ifError=FLOW \
  $(find "$target/generated-sources/r" -name R.java) @"$list" > "$target/progress-errors.txt" 2>&1
grep -oE '^(src/main/java|stubs)/[^:]+\.java:[0-9]+: error:' "$target/progress-errors.txt" \
  | sed 's/:[0-9]*: error://' | sort | uniq -c | sort -k1,1nr -k2
echo "total: $(grep -cE '^(src/main/java|stubs)/[^:]+\.java:[0-9]+: error:' "$target/progress-errors.txt") errors in $(wc -l < "$list") files (details: $target/progress-errors.txt)"
