#!/usr/bin/env bash
# Runs the real Apache Pulsar broker (org.apache.pulsar:pulsar-broker from Maven Central, see pom.xml here) as
# Pulsar standalone in its own JVM on 127.0.0.1: 6650 for clients, 8080 for admin. Not a rewrite, not a mock.
#   pulsar.sh              run the broker in the foreground until stopped
#   pulsar.sh COMMAND...   start it in the background, wait until it answers, run COMMAND, stop the broker
#                          and return COMMAND's status
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
work="$here/target"
mkdir -p "$work"
mvn -B -q -f "$here/pom.xml" dependency:build-classpath -Dmdep.outputFile="$work/classpath.txt"
broker=(java -Xms256m -Xmx1g -XX:MaxDirectMemorySize=1g
  --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.io=ALL-UNNAMED
  --add-opens java.base/java.util.zip=ALL-UNNAMED --add-opens java.base/sun.net=ALL-UNNAMED
  --add-opens java.base/jdk.internal.misc=ALL-UNNAMED --add-opens java.management/sun.management=ALL-UNNAMED
  --add-opens jdk.management/com.sun.management.internal=ALL-UNNAMED -Dio.netty.tryReflectionSetAccessible=true
  -cp "$(cat "$work/classpath.txt")" org.apache.pulsar.PulsarStandaloneStarter
  --config "$here/standalone.conf" -nfw -nss --wipe-data
  --metadata-dir "$work/data/metadata" --bookkeeper-dir "$work/data/bookkeeper")

if [ $# -eq 0 ]; then
  exec "${broker[@]}"
fi

"${broker[@]}" > "$work/pulsar.log" 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null; wait $pid 2>/dev/null || true' EXIT
answers() { curl -sf http://127.0.0.1:8080/admin/v2/namespaces/public 2>/dev/null | grep -q 'public/default'; }
for _ in $(seq 1 120); do
  answers && break
  kill -0 $pid 2>/dev/null || { echo "pulsar.sh: the broker stopped, see $work/pulsar.log" >&2; exit 1; }
  sleep 1
done
answers || { echo "pulsar.sh: the broker did not answer in 120 s, see $work/pulsar.log" >&2; exit 1; }
echo "pulsar.sh: broker up on pulsar://127.0.0.1:6650"
"$@"
