#!/bin/sh
# Stand-in launcher of the device framework compiler: runs sedonac.Compiler on each file given.
# SEDONA_CP must hold the module's built classes (e.g. target/classes).
exec java -Dsedona.home="$(cd "$(dirname "$0")/.." && pwd)" -cp "${SEDONA_CP:?set SEDONA_CP to the built classes}" sedonac.Compiler "$@"
