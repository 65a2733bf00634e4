#!/usr/bin/env bash
# The start: runs the stub feedback server (stubs/server) on loopback, at the port of the server
# host setting in src/main/assets/faq_config.json, then opens ServiceActivity under Robolectric
# against it (stubs/host/host/ServiceActivityHost.java) and stops the server again.
set -euo pipefail
cd "$(dirname "$0")/.."
port=$(sed -n 's/.*"serverHost": *"[^"]*:\([0-9]*\)".*/\1/p' src/main/assets/faq_config.json)
java stubs/server/feedbackserver/FeedbackServer.java "$port" stubs/server/faq.json &
server=$!
trap 'kill $server' EXIT
mvn -B -q -Pstart test
