#!/bin/bash
# Dev helper (not part of the build): runs `mvn test` on a private copy of the tree, with the left-out list that
# tools/check.sh finds for it, so that several people can test at once.   tools/test.sh [-Dtest=Name ...]
cd "$(dirname "$0")/.."
T=$(mktemp -d /tmp/mvntest.XXXXXX)
cp -r pom.xml src tools "$T/"; [ -d stubs ] && cp -r stubs "$T/"; ln -s "$PWD/.aar" "$T/.aar"
mkdir -p "$T/target"; cp target/cp.txt "$T/target/" 2>/dev/null; cp -r target/r-good "$T/target/" 2>/dev/null
cd "$T" && OUT="$T/left.txt" bash tools/check.sh | grep -E 'left out|WARNING|stubs' ; python3 tools/excludes.py "$T/left.txt" >/dev/null
mvn -o -q test "$@" 2>&1 | grep -vE 'WARN: Android SDK 3[67]' | tail -60
cat target/surefire-reports/*.txt 2>/dev/null | grep -E 'Tests run|FAIL' ; echo "(tree copy: $T)"
