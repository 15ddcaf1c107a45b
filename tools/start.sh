#!/bin/bash
# Starts the app as the host does: the backend stand-in (stubs/server) on a free local port, then the app in
# Robolectric through src/test/java/host/HostRunner.java (the real App and launcher activity of the manifest,
# nothing mocked), pointed at the stand-in through -Dhost.server.
#   [HOST_BRAND=<maker>] [HOST_DATA=<data file>] tools/start.sh ['step;step;...']     (default: start; README.md lists the steps)
# HOST_BRAND: the device's maker (Build.MANUFACTURER and BRAND); HOST_DATA: the stand-in's data file instead of stubs/server/data.json.
# After each step it prints the activity on top and the texts on its screen; screenshots go to target/host/ of the private copy it prints.
HERE=$PWD DATA=${HOST_DATA:+$(realpath "$HOST_DATA")}
cd "$(dirname "$0")/.."
[ -f .aar/aars.jar ] || mvn -q initialize || exit 1
PORT=$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
LOG=$(mktemp /tmp/backend.XXXXXX) OUT=$(mktemp /tmp/host.XXXXXX)
java stubs/server/BackendServer.java "$PORT" ${DATA:+"$DATA"} > "$LOG" 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null; rm -f "$LOG" "$OUT"' EXIT
for i in $(seq 1 100); do grep -q listening "$LOG" && break; kill -0 $SERVER 2>/dev/null || { cat "$LOG"; exit 1; }; sleep 0.2; done
echo "backend stand-in: http://127.0.0.1:$PORT/"
# The app runs from a private copy of the tree, so that several runs can go at once; screenshots stay in it.
T=$(mktemp -d /tmp/start.XXXXXX); cp -r pom.xml src tools stubs "$T/"; ln -s "$PWD/.aar" "$T/.aar"; cd "$T"
echo "screenshots: $T/target/host/"
mvn -o -q test -Dtest=HostRunner -Dsurefire.failIfNoSpecifiedTests=false -Dhost.steps="${*:-start}" \
  -Dhost.server="http://127.0.0.1:$PORT" -Dhost.brand="$HOST_BRAND" -Dhost.cwd="$HERE" 2>&1 | sed 's/\x1b\[[0-9;]*m//g' | grep -vE '^$|WARN: Android SDK 3[67]' | tee "$OUT"
# The push registrations and topics that the stand-in received while the app ran.
sed -n 's/^push /backend stand-in: push /p' "$LOG"
# A failed step or a failed build gives exit status 1.
! grep -qE '^!! step|^\[ERROR\]' "$OUT"
