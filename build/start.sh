#!/usr/bin/env bash
# Starts the program: the backend stand-in on this machine, then the launcher under Robolectric,
# through to the main screen, whose texts are printed and whose picture is saved to target/main-screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
# Robolectric's native graphics (needed for the picture) exist for x86_64 Linux only
mode=LEGACY; [ "$(uname -m)" = x86_64 ] && mode=NATIVE
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.graphicsMode=$mode
