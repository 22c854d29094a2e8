#!/bin/bash
# Run by Maven in generate-sources (pom.xml): unpacks the AARs that copy-dependencies put into
# target/aar and target/aar-test, puts their classes on the class path, and compiles the app's and
# the libraries' resources with aapt into R.java (the folder given as $1) and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
r_dir=$1
res=() packages=()

unpack() { # unpack <aar> <classes folder>
  local dir=${1%.aar}
  rm -rf "$dir"
  unzip -qo "$1" -d "$dir"
  if [[ -f $dir/classes.jar ]]; then unzip -qqo "$dir/classes.jar" -d "$2"; fi
}

for aar in target/aar/*.aar; do
  unpack "$aar" target/classes
  dir=${aar%.aar}
  [[ -d $dir/res ]] || continue
  # aapt 1 rejects three things that newer tools accept: <id> elements, a format on an android:
  # attribute, and a reference to an id that no file declares with @+id.
  find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g; s#</id>#</item>#g' \
    -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g; s/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
  find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/="@id\//="@+id\//g' {} +
  res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

mkdir -p target/test-classes
for aar in target/aar-test/*.aar; do # the test scope's own AARs: those that the app lacks
  [[ -e target/aar/${aar##*/} ]] || unpack "$aar" target/test-classes
done

mkdir -p "$r_dir"
# The app's resources come first: where two folders hold the same resource, the first -S wins.
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$r_dir" -F target/resources.ap_
