#!/bin/bash
# Starts the Eclipse 4.23 IDE with the GalroTo Desktop plug-in and the stand-ins from stubs/.
#   ./run.sh [WORKSPACE]   builds when needed, starts the feed stand-in and the IDE (default workspace: target/ws)
#   ./run.sh -test         used by `mvn verify`: runs the test fragment's tests inside the started IDE
# Under `xvfb-run -a` when no DISPLAY is set.
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
ECL="$HERE/target/eclipse"
if [ -z "${DISPLAY:-}" ]; then exec xvfb-run -a -s "-screen 0 1280x1024x24" "$0" "$@"; fi
TEST=""; [ "${1:-}" = "-test" ] && { TEST=1; shift; }
if [ -z "$TEST" ] && [ ! -f "$ECL/plugins/com.galroto.desktop-1.0.0.jar" ]; then
  (cd "$HERE" && mvn -B -q package)
fi
if [ -n "$TEST" ]; then
  CONF="$HERE/target/test-config"; WS="$HERE/target/test-ws"; EXTRA="$HERE/target/test-plugins"
  rm -rf "$CONF" "$WS" "$HERE/target/test-result.txt"
else
  CONF="$ECL/configuration"; WS="${1:-$HERE/target/ws}"; EXTRA=""
fi

# configuration/config.ini: every bundle installed, 4 started eagerly, the rest lazily
mkdir -p "$CONF/.settings"
list=""
for f in "$ECL"/plugins/*.jar "$HERE"/target/stubs/*.jar ${EXTRA:+"$EXTRA"/*.jar}; do
  n="reference:file:$f"
  case "$(basename "$f")" in
    org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;;
    org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) n="$n@2:start" ;;
    org.eclipse.core.runtime-*) n="$n@start" ;;
  esac
  list="${list:+$list,}$n"
done
cat > "$CONF/config.ini" <<INI
osgi.bundles=$list
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
eclipse.ignoreApp=false
INI

# the blog feed stand-in on 127.0.0.1, reached through the platform's manual HTTP proxy setting
FEED="$HERE/stubs/feed-server/feed.json"
if [ -n "$TEST" ]; then cp "$FEED" "$HERE/target/test-feed.json"; FEED="$HERE/target/test-feed.json"; fi
LOG="$CONF/feed-server.log"
java "$HERE/stubs/feed-server/FeedServer.java" 0 "$FEED" > "$LOG" 2>&1 &
FEEDPID=$!
trap 'kill $FEEDPID 2>/dev/null || true' EXIT
for i in $(seq 1 100); do grep -q 'listening on' "$LOG" && break; sleep 0.2; done
PORT=$(sed -n 's/.*listening on \([0-9]*\).*/\1/p' "$LOG")
cat > "$CONF/.settings/org.eclipse.core.net.prefs" <<PREFS
eclipse.preferences.version=1
proxiesEnabled=true
systemProxiesEnabled=false
proxyData/HTTP/host=127.0.0.1
proxyData/HTTP/port=$PORT
proxyData/HTTP/hasAuth=false
PREFS

# the secure storage's master password, given in a file instead of a prompt
[ -f "$CONF/secure-password" ] || head -c 24 /dev/urandom | base64 > "$CONF/secure-password"
# the desktop web browser stand-in
export PATH="$HERE/stubs/browser:$PATH"
export GALROTO_BROWSER_LOG="${GALROTO_BROWSER_LOG:-$HERE/target/browser.log}"
[ -n "$TEST" ] && export GALROTO_BROWSER_LOG="$HERE/target/test-browser.log"

LAUNCH=(java -Dosgi.framework="file:$(ls "$ECL"/plugins/org.eclipse.osgi-*.jar)")
ARGS=(-jar "$(ls "$ECL"/plugins/org.eclipse.equinox.launcher-*.jar)" -configuration "$CONF" -data "$WS" -clean -consoleLog
      -eclipse.keyring "$CONF/secure_storage" -eclipse.password "$CONF/secure-password")
if [ -z "$TEST" ]; then
  echo "feed stand-in on 127.0.0.1:$PORT; browser stand-in writes to $GALROTO_BROWSER_LOG"
  "${LAUNCH[@]}" "${ARGS[@]}"
  exit
fi
rm -f "$GALROTO_BROWSER_LOG"
# the plain start's configuration in target/eclipse is not the test run's shared parent
timeout 1200 "${LAUNCH[@]}" -Dosgi.sharedConfiguration.area="$CONF" -Dgalroto.test.result="$HERE/target/test-result.txt" -Dgalroto.test.feed="$FEED" \
  "${ARGS[@]}" > "$HERE/target/test-eclipse.log" 2>&1 || true
grep -v ' passed, .* failed' "$HERE/target/test-eclipse.log" | tail -n 300
if [ ! -f "$HERE/target/test-result.txt" ]; then echo "the workbench did not run the tests"; exit 1; fi
cat "$HERE/target/test-result.txt"
grep -q ', 0 failed' "$HERE/target/test-result.txt"
