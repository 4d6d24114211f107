#!/usr/bin/env bash
# Starts the program: compiles, starts the stand-ins (scripts/standins.sh), launches the app from
# its launcher activity under Robolectric (src/test/java/com/iqiyi/vr/assistant/StartApp.java),
# prints the screen it reached and its visible text, then stops the stand-ins. Log: target/start.log.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
rm -f target/start.txt target/start.log
run() { "$@" >> target/start.log 2>&1 || { tail -40 target/start.log >&2; exit 1; }; }
run mvn -q -B -DskipTests test-compile
trap 'scripts/standins.sh stop' EXIT
run scripts/standins.sh
run mvn -q -B surefire:test -Dtest=StartApp
cat target/start.txt
