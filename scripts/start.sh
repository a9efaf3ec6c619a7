#!/usr/bin/env bash
# The app on a phone: builds, then runs Phone, which reads steps from standard input
# (tap X, type X TEXT, row X N, touch, back, home, broadcast ACTION, wait MS, shot FILE) and
# prints each screen.
# With a class name instead, runs that main (the AdMob example).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
(cd "$root" && mvn -q -B test-compile) </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
    -cp "$root/target/test-classes:$root/target/classes:$(cat "$root/target/classpath.txt")" \
    "${1:-br.com.belvizo.superbebe.Phone}"
