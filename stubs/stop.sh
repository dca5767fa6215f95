#!/usr/bin/env bash
# Ends the stand-in servers that stubs/start.sh started.
cd "$(dirname "$0")/.."
[ -f target/stubs/pids ] && kill $(cat target/stubs/pids) 2>/dev/null
rm -f target/stubs/pids
exit 0
