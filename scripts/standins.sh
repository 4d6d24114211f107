#!/usr/bin/env bash
# Starts the stand-ins of stubs/server (the web hosts on 127.0.0.1:80 and :443; the headset on
# 7003 and 8003) in JVMs of their own, in the background,
# and waits until their ports answer: `scripts/standins.sh [start]`; `scripts/standins.sh stop`
# ends them. Needs `mvn compile` first (classes, org.json, certificate); output in target/*.log.
set -euo pipefail
cd "$(dirname "$0")/.."
pids=target/standins.pid

if [ "${1:-start}" = stop ]; then
  [ -f "$pids" ] && xargs -r kill < "$pids" 2>/dev/null || true
  rm -f "$pids"
  exit 0
fi

answers() { for port in "$@"; do (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null || return 1; done; }

start() {
  local main=$1; shift
  [ -f "target/classes/${main//.//}.class" ] || return 0
  answers "$@" && return 0
  java -cp "target/classes:target/standin-lib/*" "$main" > "target/${main#standin.}.log" 2>&1 &
  echo $! >> "$pids"
  for _ in $(seq 300); do answers "$@" && return 0; sleep 0.1; done
  echo "$main did not start; see target/${main#standin.}.log" >&2
  return 1
}

start standin.WebStandIn 80 443
start standin.HeadsetStandIn 7003 8003
