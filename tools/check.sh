#!/bin/bash
# Dev helper (not part of the build). Compiles src/main/java with stubs/sdk and the R classes of the current
# resources, in a private temp folder, and finds the largest set of first-commit files that compiles.
#   tools/check.sh [PATH_PREFIX ...]
# Prints the number of files left out, writes the left-out list to $OUT (default: <tmp>/left-out.txt) and prints
# the compile errors of the first round for files under the given prefixes (e.g. src/main/java/app/).
cd "$(dirname "$0")/.."
T=$(mktemp -d /tmp/check.XXXXXX)
[ -f target/cp.txt ] || mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
if bash tools/aapt.sh "$T/r" "$T/resources.ap_" > "$T/aapt.log" 2>&1; then
  mkdir -p target/r-good && rm -rf target/r-good.$$ && cp -r "$T/r" target/r-good.$$ && rm -rf target/r-good && mv target/r-good.$$ target/r-good
else
  echo "WARNING: aapt failed, using the last good R classes:"; head -20 "$T/aapt.log"; rm -rf "$T/r"; cp -r target/r-good "$T/r"
fi
find src/main/java -name '*.java' | sort > "$T/in.txt"
STUBS=$(find stubs/sdk -name '*.java' 2>/dev/null)
R=$(find "$T/r" -name R.java)
: > "$T/out.txt"
for i in $(seq 1 40); do
  comm -23 "$T/in.txt" "$T/out.txt" > "$T/try.txt"
  rm -rf "$T/cls"; mkdir "$T/cls"
  javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -proc:none -d "$T/cls" -cp "$(cat target/cp.txt)" @"$T/try.txt" $STUBS $R > "$T/log$i.txt" 2>&1 && break
  grep -oE '^(src/main/java|stubs/sdk)/[^:]+\.java' "$T/log$i.txt" | sort -u > "$T/bad.txt"
  [ -s "$T/bad.txt" ] || { echo "javac failed without file errors:"; head -20 "$T/log$i.txt"; break; }
  if grep -q '^stubs/' "$T/bad.txt"; then echo "stubs/sdk does not compile:"; grep -A3 '^stubs/' "$T/log$i.txt" | head -40; fi
  sort -u "$T/out.txt" "$T/bad.txt" -o "$T/out.txt"
done
grep -v '^stubs/' "$T/out.txt" > "${OUT:-$T/left-out.txt}"
echo "left out: $(wc -l < "${OUT:-$T/left-out.txt}") of $(wc -l < "$T/in.txt") files   (list: ${OUT:-$T/left-out.txt}; all first-round errors: $T/log1.txt)"
for p in "$@"; do
  awk -v p="$p" 'index($0,p)==1{show=1} /^(src|stubs)\//{if(index($0,p)!=1)show=0} show' "$T/log1.txt"
done
