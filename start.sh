#!/usr/bin/env bash
# The start: builds the app, then runs it in Robolectric from its launcher (README: "Start").
# Usage: bash start.sh [FILE]   (page messages from FILE, else from standard input)
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.excludeTypes=aar
exec java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
    com.lormelio.leiniu.gonghui2401.AppStart "$@"
