#!/usr/bin/env bash
# Installs the Debian packages the build uses: aapt with the framework resources it links
# against, gcc for the stand-in native library, and glslang to check the compute shaders.
set -euo pipefail
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v gcc >/dev/null || need+=(gcc)
command -v glslangValidator >/dev/null || need+=(glslang-tools)
command -v mvn >/dev/null || need+=(maven)
if [ ${#need[@]} -gt 0 ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}" >/dev/null
fi
