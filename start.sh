#!/usr/bin/env bash
# Starts the errand module under Robolectric against the backend stand-in and prints what the
# screen shows:  bash start.sh [ErrandRootActivity | ErrandOrderListActivity | ErrandOrderDetailActivity <bill_num> <type>]
set -euo pipefail
cd "$(dirname "$0")"
exec mvn -q -B test -Dtest=ErrandStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.activity="${1:-ErrandRootActivity}" -Dstart.bill="${2:-}" -Dstart.type="${3:-0}"
