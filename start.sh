#!/usr/bin/env bash
# The start: runs the app in Robolectric as a phone would and saves a PNG of each screen it reaches.
#   bash start.sh                                   the manifest's launcher activity
#   bash start.sh COMPONENT [ACTION] [k=v,k=v]      another entry point
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false \
  "-Dstart.component=${1:-}" "-Dstart.action=${2:-}" "-Dstart.extras=${3:-}" \
  -Dsurefire.printSummary=false -DtrimStackTrace=true 2>&1 | grep -E '^START|ERROR|Exception' || true
