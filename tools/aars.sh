#!/bin/bash
# Unpacks each AAR that `mvn initialize` copied to .aar/dl into .aar/<name>/ and merges their classes into .aar/aars.jar.
set -e
cd "$(dirname "$0")/../.aar"
rm -rf merged && mkdir merged
for a in dl/*.aar; do
  n=$(basename "$a" .aar)
  rm -rf "$n" && mkdir "$n" && (cd "$n" && unzip -qo "../$a")
  [ -f "$n/classes.jar" ] && (cd merged && unzip -qo "../$n/classes.jar" -x 'META-INF/*')
done
(cd merged && zip -qr ../aars.jar .)
rm -rf merged
# aapt v1 rejects <id name="x"/> in library values: rewrite to <item type="id" name="x"/>.
find . -path '*/res/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
