#!/usr/bin/env bash
# Builds the service and runs it from an install root of its own, run/:
#   run/confsvr/classes, run/confsvr/lib   the service, started with run/confsvr as working folder
#   run/redis/redis.conf, run/Resource      stand-ins for the rest of the whiteboard system (stubs/root)
#   run/mariadb                            MariaDB's data folder (scripts/mariadb.sh), on 127.0.0.1:3310
# and the SGS and FTS ports 9050 and 9060 (stubs/ServicePorts.java).
# ./start.sh lays run/ out anew, with a fresh MariaDB; ./start.sh --keep starts again on the run/ there is.
set -e
cd "$(dirname "$0")"
ROOT=$PWD/run
if [ "$1" != "--keep" ] || [ ! -d "$ROOT/confsvr" ]; then
	mvn -q -B -DskipTests compile dependency:copy-dependencies -DincludeScope=runtime
	scripts/mariadb.sh "$ROOT/mariadb" stop
	rm -rf "$ROOT"
	mkdir -p "$ROOT/confsvr" "$ROOT/Resource"
	cp -r target/classes "$ROOT/confsvr/classes"
	cp -r target/dependency "$ROOT/confsvr/lib"
	cp -r stubs/root/. "$ROOT/"
	FRESH=fresh
fi
scripts/mariadb.sh "$ROOT/mariadb" $FRESH
java stubs/ServicePorts.java 9050 9060 &
PORTS=$!
trap 'kill $PORTS; scripts/mariadb.sh "$ROOT/mariadb" stop' EXIT
(cd "$ROOT/confsvr" && java -cp "classes:lib/*" com.velvara.wbs.config.web.ConfigWebApplication)
