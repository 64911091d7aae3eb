#!/usr/bin/env bash
# The app's start: the XMPP server (ejabberd), then the app under Robolectric as Android starts it,
# against the backend replacement; what the screen shows after each step goes to target/start/.
# usage: tools/start.sh ['step;step;...']   (steps: see src/test/java/com/talravik/app/AppStart.java)
#        START_USER='Ada,ada@example.com,+12025550123' tools/start.sh   (a stored, logged-in user)
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/ejabberd/run.sh
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  "-Dstart.steps=${1:-}" "-Dstart.user=${START_USER:-}" "-Dstart.dir=$PWD/target/start"
echo "what the screen showed: target/start/*.txt and *.png"
