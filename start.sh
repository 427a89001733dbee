#!/usr/bin/env bash
# Starts the app: the promo server stand-in of stubs/, then MainActivity under Robolectric
# (launcher/java/.../Launcher.java), which prints the texts on screen and writes app/target/start.png.
set -euo pipefail
cd "$(dirname "$0")"
java stubs/promo-server/promo/PromoServer.java 8765 stubs/promo-server/promo.json &
server=$!
trap 'kill $server 2>/dev/null' EXIT
mvn -q -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
