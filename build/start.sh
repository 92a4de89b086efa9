#!/usr/bin/env bash
# Starts the program: the backend stand-in on this machine, then the launcher under Robolectric,
# through to the main screen, whose texts are printed and whose picture is saved to target/main-screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false
