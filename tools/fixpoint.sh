#!/bin/bash
# Dev helper (not part of the build): finds the largest set of src/main/java files that compiles, printing the left-out ones.
cd "$(dirname "$0")/.."
find src/main/java -name '*.java' | sort > /tmp/fp_in.txt
: > /tmp/fp_out.txt
R=$(find target/generated-sources/r -name R.java)
for i in $(seq 1 30); do
  comm -23 /tmp/fp_in.txt /tmp/fp_out.txt > /tmp/fp_try.txt
  rm -rf /tmp/fp_cls; mkdir -p /tmp/fp_cls
  javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -proc:none -d /tmp/fp_cls -cp "$(cat /tmp/cp.txt)" @/tmp/fp_try.txt $R > /tmp/fp.log 2>&1 && break
  grep -oE '^src/main/java/[^:]+\.java' /tmp/fp.log | sort -u > /tmp/fp_bad.txt
  [ -s /tmp/fp_bad.txt ] || { cat /tmp/fp.log | head; break; }
  sort -u /tmp/fp_out.txt /tmp/fp_bad.txt -o /tmp/fp_out.txt
done
wc -l < /tmp/fp_out.txt
