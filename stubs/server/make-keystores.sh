#!/bin/bash
# Stand-in for the bank's server, TLS part: regenerates its two keystores (run once; both are kept in the tree).
#   stubs/server/server.p12   PKCS12, the stand-in's own key + self-signed certificate (CN/SAN c2p.example, ip 127.0.0.1)
#   src/main/assets/eldenia.bks  BKS for the app, ONLY a trusted-certificate entry for that certificate (no private key),
#                                store password = Constantes.keystore
set -euo pipefail
base=$(cd "$(dirname "$0")/../.." && pwd)
BC=$(ls ~/.m2/repository/org/bouncycastle/bcprov-jdk18on/*/bcprov-jdk18on-*.jar | tail -1)
P12=$base/stubs/server/server.p12; BKS=$base/src/main/assets/eldenia.bks
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
rm -f "$P12" "$BKS"; mkdir -p "$(dirname "$BKS")"
keytool -genkeypair -alias c2p-server -keyalg RSA -keysize 2048 -validity 36500 \
  -dname CN=c2p.example -ext san=dns:c2p.example,ip:127.0.0.1 \
  -storetype PKCS12 -keystore "$P12" -storepass SERVER_STORE_PASSWORD
keytool -exportcert -rfc -alias c2p-server -storetype PKCS12 -keystore "$P12" \
  -storepass SERVER_STORE_PASSWORD -file "$tmp/server.crt"
keytool -importcert -noprompt -alias c2p -file "$tmp/server.crt" \
  -storetype BKS -providerclass org.bouncycastle.jce.provider.BouncyCastleProvider -providerpath "$BC" \
  -keystore "$BKS" -storepass KEYSTORE_PASSWORD_PLACEHOLDER
keytool -list -storetype BKS -providerclass org.bouncycastle.jce.provider.BouncyCastleProvider -providerpath "$BC" \
  -keystore "$BKS" -storepass KEYSTORE_PASSWORD_PLACEHOLDER
