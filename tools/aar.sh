# Unpack every .aar copied by maven-dependency-plugin:copy-dependencies into target/aar/<name>/
# and put its classes.jar (+ libs/*.jar) classes into the given classes dir.
set -euo pipefail
T="$1"; SRC="$2"; CLASSES="$3"
mkdir -p "$T/aar" "$CLASSES"
shopt -s nullglob
for f in "$SRC"/*.aar; do
  n=$(basename "$f" .aar)
  d="$T/aar/$n"
  if [ ! -f "$d/.done" ] || [ "$f" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    touch "$d/.done"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    rc=0; unzip -q -o "$j" -d "$CLASSES" -x 'META-INF/*' || rc=$?
    [ $rc -eq 0 ] || [ $rc -eq 11 ] || { echo "unzip $j failed: $rc" >&2; exit $rc; }
  done
done
echo "aar.sh: unpacked $(ls "$SRC"/*.aar 2>/dev/null | wc -l) AARs into $T/aar, classes into $CLASSES"
