#!/bin/bash
# Stops the ejabberd that run.sh started (same DIR argument or $EJABBERD_DIR; default target/ejabberd).
set -eu

here=$(cd "$(dirname "$0")" && pwd)
root=$(cd "$here/../.." && pwd)
dir=${1:-${EJABBERD_DIR:-$root/target/ejabberd}}
pidfile=$dir/ejabberd.pid

if [ ! -f "$pidfile" ]; then
    echo "ejabberd: not running ($dir)"
    exit 0
fi
pid=$(cat "$pidfile")
if kill -0 "$pid" 2>/dev/null; then
    # the Erlang VM stops cleanly on SIGTERM
    kill -TERM "$pid"
    for _ in $(seq 1 40); do
        kill -0 "$pid" 2>/dev/null || break
        sleep 0.5
    done
    if kill -0 "$pid" 2>/dev/null; then
        kill -KILL "$pid"
    fi
fi
rm -f "$pidfile"
echo "ejabberd: stopped"
