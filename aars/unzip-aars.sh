#!/usr/bin/env bash
# Unzips each copied AAR into its own folder and its classes.jar into the module's classes
# (the test AARs into test-aars/classes). An AAR already unzipped is left as it is.
set -euo pipefail
target=$1
unzip_all() {
    local from=$1 classes=$2
    mkdir -p "$classes"
    for aar in "$from"/*.aar; do
        dir=${aar%.aar}
        [ -f "$dir/.unzipped" ] && continue
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then unzip -qq -o "$dir/classes.jar" -d "$classes"; fi
        touch "$dir/.unzipped"
    done
}
unzip_all "$target/aars" "$target/classes"
unzip_all "$target/test-aars" "$target/test-aars/classes"
