#!/usr/bin/env bash
# Builds the app and starts it under Robolectric; the game's script lines come on standard input.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
  com.norvilix.tomokidsPororoAbc.AppStart
