#!/usr/bin/env bash
# Starts the app under Robolectric against the backend stand-in; see README.md.
# Usage: bash start.sh ["click:btn_login;text:et_phone=13800000000;..."]
set -euo pipefail
cd "$(dirname "$0")"
# Robolectric's native graphics (real pixels in the screenshot) ships for x86_64 Linux only
graphics=LEGACY; [ "$(uname -m)" = x86_64 ] && graphics=NATIVE
mvn -B -q -ntp test -Dtest=AppStart -Drobolectric.graphicsMode=$graphics -Dsurefire.failIfNoSpecifiedTests=false -Dactions="${1:-}" \
  -Dsurefire.useFile=false -DtrimStackTrace=true
