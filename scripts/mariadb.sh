#!/usr/bin/env bash
# The whiteboard system's MariaDB, as this service and its tests need it: Debian's mariadb-server
# (installed when missing), listening on 127.0.0.1:3310 with its data in the folder DIR.
#   scripts/mariadb.sh DIR fresh   stops the server of DIR, makes DIR anew, starts it and sets root's password
#   scripts/mariadb.sh DIR         starts the server of DIR unless it runs
#   scripts/mariadb.sh DIR stop    stops it
# root's password is the one that src/main/resources/application.properties holds encrypted.
set -e
ROOT_PASSWORD=Wbs3310root
DATA=$(realpath -m "$1")
stop() {
	local pid
	pid=$(cat "$DATA.pid" 2>/dev/null) && kill "$pid" 2>/dev/null || return 0
	while kill -0 "$pid" 2>/dev/null; do sleep 0.2; done
}
case "$2" in
	stop) stop; exit 0 ;;
	fresh) stop; rm -rf "$DATA" ;;
esac
if [ -f "$DATA.pid" ] && kill -0 "$(cat "$DATA.pid")" 2>/dev/null; then exit 0; fi
if ! command -v mariadbd >/dev/null; then
	apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server >/dev/null
fi
if [ ! -d "$DATA" ]; then
	mkdir -p "$(dirname "$DATA")"
	mariadb-install-db --user=root --datadir="$DATA" --skip-test-db >/dev/null 2>>"$DATA.err"
	NEW=1
fi
mariadbd --user=root --datadir="$DATA" --bind-address=127.0.0.1 --port=3310 \
	--socket="$DATA.sock" --pid-file="$DATA.pid" --log-error="$DATA.err" 2>>"$DATA.err" &
for i in $(seq 60); do
	mariadb-admin --socket="$DATA.sock" ping >/dev/null 2>&1 && break
	sleep 0.5
done
mariadb-admin --socket="$DATA.sock" ping >/dev/null || { echo "MariaDB did not start: see $DATA.err" >&2; exit 1; }
if [ -n "$NEW" ]; then
	# the anonymous accounts would hide 'mysql'@'%' from local logins
	mariadb --socket="$DATA.sock" -uroot -e "DELETE FROM mysql.global_priv WHERE User=''; FLUSH PRIVILEGES"
	mariadb-admin --socket="$DATA.sock" -uroot password "$ROOT_PASSWORD"
fi
