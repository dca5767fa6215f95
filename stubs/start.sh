#!/usr/bin/env bash
# Starts the stand-in servers on this machine, each in the background, and waits for their ports:
#   - the app's web API (stubs/api/ApiServer.java) on 127.0.0.1:8090
#   - s3rver (npm) with the bucket pichappdata on 127.0.0.1:4569, files under target/s3
#   - GreenMail (Maven Central) with SMTP on 3025 and POP3 on 3110
# Their process ids go to target/stubs/pids; stubs/stop.sh ends them.
set -eu
cd "$(dirname "$0")/.."
dir=target/stubs
mkdir -p "$dir" target/s3
if [ ! -x target/s3rver/node_modules/.bin/s3rver ]; then
  mkdir -p target/s3rver
  (cd target/s3rver && npm install --no-save --no-audit --no-fund s3rver@3.7.1 >/dev/null)
fi
for artifact in com.icegreen:greenmail-standalone:2.1.3 com.google.code.gson:gson:2.8.9; do
  [ -f "$dir/$(echo "$artifact" | cut -d: -f2)-$(echo "$artifact" | cut -d: -f3).jar" ] ||
    mvn -B -q dependency:copy -Dartifact="$artifact" -DoutputDirectory="$dir"
done
java -cp "$dir/gson-2.8.9.jar" stubs/api/ApiServer.java 8090 > "$dir/api.log" 2>&1 &
echo $! > "$dir/pids"
# s3rver 3.7.1 leaves the Date header out of the V2 string it checks, so no V2 signature matches.
target/s3rver/node_modules/.bin/s3rver -d target/s3 -a 127.0.0.1 -p 4569 --configure-bucket pichappdata \
  --allow-mismatched-signatures > "$dir/s3rver.log" 2>&1 &
echo $! >> "$dir/pids"
java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.pop3 -Dgreenmail.hostname=127.0.0.1 \
  -Dgreenmail.auth.disabled -Dgreenmail.api.port=8091 -jar "$dir/greenmail-standalone-2.1.3.jar" > "$dir/greenmail.log" 2>&1 &
echo $! >> "$dir/pids"
for port in 8090 4569 3025 3110; do
  for _ in $(seq 1 120); do
    (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && break
    sleep 0.5
  done
  (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null || { echo "port $port did not open; see $dir/*.log" >&2; exit 1; }
done
echo "stand-ins running: API 8090, S3 4569, SMTP 3025, POP3 3110"
