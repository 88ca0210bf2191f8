#!/usr/bin/env bash
# Makes the stub server's self-signed TLS key (target/stub-tls.p12) and the run's trust store
# holding its certificate (target/stub-trust.p12), once per build folder and again whenever the
# hosts file changes, so that the certificate names every host the run routes to the stub.
set -euo pipefail
target=$1
hostsfile="$(dirname "$0")/../stubs/server/hosts"
[ -f "$target/stub-trust.p12" ] && cmp -s "$hostsfile" "$target/stub-hosts" && exit 0
mkdir -p "$target"; rm -f "$target/stub-tls.p12" "$target/stub.crt" "$target/stub-trust.p12"
hosts=$(tr ' ' '\n' < "$hostsfile" | grep -v '^127' | grep . | sed 's/^/dns:/' | paste -sd,)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=127.0.0.1 \
  -ext "SAN=ip:127.0.0.1,$hosts" -keystore "$target/stub-tls.p12" -storetype PKCS12 \
  -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -alias stub -keystore "$target/stub-tls.p12" -storepass changeit -file "$target/stub.crt" >/dev/null 2>&1
keytool -importcert -noprompt -alias stub -file "$target/stub.crt" -keystore "$target/stub-trust.p12" \
  -storetype PKCS12 -storepass changeit >/dev/null 2>&1
cp "$hostsfile" "$target/stub-hosts"
