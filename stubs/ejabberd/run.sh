#!/bin/bash
# Starts Debian's ejabberd (the real XMPP server, not a stand-in) for the in-app messenger, with
# the configuration beside this script (ejabberd.yml: domain localhost on 127.0.0.1:5222, plain
# connections, in-band registration from 127.0.0.1, group chats on conference.localhost, file
# transfer proxy on 127.0.0.1:7625). It runs as the current user, detached, with its database and
# logs in a private directory, and this script returns once 127.0.0.1:5222 accepts connections.
# Each start begins with an empty account database, like the backend replacement's fresh state;
# EJABBERD_KEEP_DATA=1 keeps the accounts of the last run. Installs the ejabberd package first
# when it is missing (needs root).
#
# usage: stubs/ejabberd/run.sh [DIR]   DIR defaults to $EJABBERD_DIR, then target/ejabberd
# stop:  stubs/ejabberd/stop.sh [DIR]
set -eu

here=$(cd "$(dirname "$0")" && pwd)
root=$(cd "$here/../.." && pwd)
dir=${1:-${EJABBERD_DIR:-$root/target/ejabberd}}
mkdir -p "$dir"
dir=$(cd "$dir" && pwd)
pidfile=$dir/ejabberd.pid

port_open() {
    (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null
}

if [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; then
    echo "ejabberd: already running (pid $(cat "$pidfile"), $dir)"
    exit 0
fi

lib=$(ls -d /usr/lib/*/ejabberd-[0-9]* 2>/dev/null | sort -V | tail -1 || true)
if [ -z "$lib" ] || ! command -v erl >/dev/null; then
    if [ "$(id -u)" != 0 ]; then
        echo "ejabberd: not installed; run: apt-get install ejabberd" >&2
        exit 1
    fi
    echo "ejabberd: installing the Debian package"
    # keep the package from starting its own server on 5222
    policy_made=
    if [ ! -e /usr/sbin/policy-rc.d ]; then
        printf '#!/bin/sh\nexit 101\n' > /usr/sbin/policy-rc.d
        chmod +x /usr/sbin/policy-rc.d
        policy_made=1
    fi
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq ejabberd >/dev/null
    [ -n "$policy_made" ] && rm -f /usr/sbin/policy-rc.d
    lib=$(ls -d /usr/lib/*/ejabberd-[0-9]* | sort -V | tail -1)
fi

if port_open; then
    echo "ejabberd: another server already listens on 127.0.0.1:5222; stop it first" >&2
    exit 1
fi

if [ "${EJABBERD_KEEP_DATA:-}" != 1 ]; then
    rm -rf "$dir/database"
fi

cd "$dir"
EJABBERD_CONFIG_PATH=$here/ejabberd.yml \
EJABBERD_LOG_PATH=$dir/ejabberd.log \
ERL_LIBS=$(dirname "$lib") \
ERL_CRASH_DUMP=$dir/erl_crash.dump \
ERL_CRASH_DUMP_BYTES=0 \
    setsid erl -noinput -noshell +K true -mnesia dir "\"$dir/database\"" -s ejabberd \
    > "$dir/erl.out" 2>&1 < /dev/null &
echo $! > "$pidfile"

for _ in $(seq 1 120); do
    if port_open; then
        echo "ejabberd: listening on 127.0.0.1:5222 (pid $(cat "$pidfile"), logs in $dir)"
        exit 0
    fi
    if ! kill -0 "$(cat "$pidfile")" 2>/dev/null; then
        break
    fi
    sleep 0.5
done
echo "ejabberd: did not start; see $dir/ejabberd.log and $dir/erl.out" >&2
tail -n 20 "$dir/erl.out" "$dir/ejabberd.log" >&2 2>/dev/null || true
exit 1
