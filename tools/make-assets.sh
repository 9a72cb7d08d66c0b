#!/usr/bin/env bash
# Makes the placeholder assets under src/main/assets (and the sticker control icons under
# src/main/res/mipmap-xhdpi) with Debian's ffmpeg: each image is one solid shape in a colour of its
# own on a transparent ground (never that of the ground it is shown on: the editors' panels are
# #212121, their list items #424242), animated GIF/WebP ones pulse over 4 frames of 200 ms, and each
# bundled track is a two-tone sound of its own, as long as the time MusicManager gives it. Nothing
# is drawn by hand or fetched.
# Run from the project root: bash tools/make-assets.sh
set -euo pipefail
cd "$(dirname "$0")/.."
A=src/main/assets

# Shapes over U, V in [-1, 1] (V down); each is 1 inside the shape.
declare -A SHAPE=(
  [circle]='lte(hypot(U,V),0.95)'
  [square]='lte(max(abs(U),abs(V)),0.8)'
  [rect]='lte(max(abs(U),abs(V)),1)'
  [diamond]='lte(abs(U)+abs(V),0.95)'
  [triangle]='lte(abs(U),(V+0.9)/2)*lte(V,0.9)'
  [heart]='lte(pow(1.44*U*U+(0.12-1.15*V)*(0.12-1.15*V)-1,3)-1.44*U*U*pow(0.12-1.15*V,3),0)'
  [ring]='between(hypot(U,V),0.6,0.95)'
  [border]='gte(max(abs(U),abs(V)),0.8)'
  [play]='lte(abs(V),(0.9-U)/2)*gte(U,-0.9)'
)

# img PATH SHAPE RRGGBB [WxH] [FRAMES]
img() {
  local out=$1 col=$3 size=${4:-64x64} n=${5:-1} s=1 e
  [ "$n" -gt 1 ] && s='(1-0.1*mod(N,4))'
  e=${SHAPE[$2]}
  e=${e//U/((X-W/2+0.5)/(W/2)/$s)}
  e=${e//V/((Y-H/2+0.5)/(H/2)/$s)}
  mkdir -p "$(dirname "$out")"
  local src="color=c=0x$col:s=$size:r=5:d=$((n * 200))ms,format=rgba,geq=r='r(X,Y)':g='g(X,Y)':b='b(X,Y)':a='255*($e)'"
  local enc=(-frames:v 1 -update 1)
  case "$out" in
    *.webp) if [ "$n" -gt 1 ]; then enc=(-c:v libwebp_anim -lossless 1 -loop 0); else enc=(-c:v libwebp -lossless 1 -frames:v 1); fi ;;
    *.gif) src="$src,split[a][b];[a]palettegen=max_colors=4:reserve_transparent=1[p];[b][p]paletteuse"; enc=(-loop 0) ;;
  esac
  ffmpeg -nostdin -v error -y -f lavfi -i "$src" -map_metadata -1 -fflags +bitexact -flags:v +bitexact "${enc[@]}" "$out"
}

# images DIR NAME SHAPE WxH RRGGBB... : DIR/img_NAME_01.png, _02.png, ... one per colour
images() {
  local dir=$1 name=$2 shape=$3 size=$4 i=1; shift 4
  for col in "$@"; do img "$A/$dir/img_${name}_$(printf %02d $i).png" "$shape" "$col" "$size"; i=$((i + 1)); done
}

# Touch animations: their images, and their menu icons (shape and first colour of the part).
while read -r name shape size icon cols; do
  images "touchanim/$name" "$name" "$shape" "$size" $cols
  [ "$icon" != - ] && img "$A/touchanim/icons/$icon.png" "$shape" "${cols%% *}"
done <<'T'
balloon circle 48x64 img_touch_icon_01 ff3b30 3b82f6
heart heart 64x64 img_touch_icon_04 ff4f8b ff8fb3
fire triangle 64x64 img_touch_icon_03 ff9500 ffcc00 ff3b00
bluefire triangle 64x64 img_touch_icon_19 1e90ff 00d0ff 3050ff
purplefire triangle 64x64 img_touch_icon_18 a040ff d070ff 7020d0
petal circle 40x64 img_touch_icon_06 ff9ec4 ffc0d8
tickertape rect 16x64 img_touch_icon_08 ff3b30 34c759 007aff
bubble ring 64x64 img_touch_icon_02 8fd8ff
mouth circle 64x40 img_touch_icon_05 e0115f
star diamond 64x64 img_touch_icon_07 ffd60a
bone rect 64x24 img_touch_icon_11 f0e0c0
colorheart heart 64x64 img_touch_icon_16 ff2d55 5ac8fa ffcc00
glass rect 64x24 img_touch_icon_13 b0bec5
feather circle 24x64 - f8f8f8
hazelnut circle 64x64 - 8b5a2b
leaf diamond 40x64 - 34a853 9acd32
redheart heart 64x64 img_touch_icon_20 e00000
eighteen circle 64x64 img_touch_icon_21 ff6a00
colorstar diamond 64x64 img_touch_icon_24 ff375f 30d158 64d2ff
goldsnow diamond 64x64 img_touch_icon_22 ffd700 e6be32
golddot circle 64x64 img_touch_icon_23 f5c542
rose circle 64x64 img_touch_icon_26 c8102e e0405a
mouthcolor circle 64x40 img_touch_icon_25 ff2d95 ff9500 af52de
gift square 64x64 - e53935 43a047
emojis circle 64x64 img_touch_icon_27 ffb300 ffd60a ffe066
carrot triangle 64x64 img_touch_28 ff7f00
coloregg circle 48x64 - ff6f91 6fc3ff b5e550
flower diamond 64x64 img_touch_30 ff69b4 ffa500
good square 64x64 img_touch_31 ffcc00
motherflower diamond 64x64 - ff4d6d ff8fa3
musicnote circle 40x64 img_touch_icon_30 5e35b1 1e88e5
textmom rect 96x40 - ff5c8a
T

# Frames drawn by their classes.
while read -r name shape size cols; do images "frame/$name" "$name" "$shape" "$size" $cols; done <<'T'
turkey circle 64x64 8b4513 c0662b d2691e
gold diamond 64x64 ffd700 ffec80
pumpkin circle 64x56 ff7518 e0601a
santaclaus rect 96x48 d01010
deer circle 80x56 8b4513 a0522d
snow diamond 64x64 ffffff e0f0ff
mosaic square 64x64 5856d6 ff9f0a 30b0c7
barrage rect 96x24 ffffff ffe066 7fdbff
snowman circle 48x64 f0f8ff
goldheart heart 64x64 ffc300
purpleheart heart 64x64 9b30ff
egg circle 48x64 ffb6c1 add8e6 fff380
grass triangle 64x64 2e8b57 4caf50
motherlove heart 64x64 ff6f91 ffb3c6
rain rect 8x48 a0c8ff
star diamond 64x64 fff6a0
light circle 64x64 fff2b3 ffd1dc
hat triangle 64x64 7b2ff7
mom rect 96x40 ff4d88
rabbit circle 64x56 f5f5f5 dcdcdc
T

# Animated frames (a pulsing border, drawn over the whole picture) and the frame menu icons.
while read -r n col; do img "$A/frame/gif/$n.webp" border "$col" 72x128 4; done <<'T'
02 e91e63
03 9c27b0
05 3f51b5
06 03a9f4
07 009688
08 8bc34a
09 ffc107
10 ff5722
11 9e9e9e
12 2196f3
13 00bcd4
14 cddc39
15 f44336
T
while read -r f col; do img "$A/frame/icon/$f" border "$col"; done <<'T'
img_frame_icon_02.webp e91e63
img_frame_icon_03.webp 9c27b0
img_frame_icon_05.webp 3f51b5
img_frame_icon_06.webp 03a9f4
img_frame_icon_07.webp 009688
img_frame_icon_08.webp 8bc34a
img_frame_icon_09.webp ffc107
img_frame_icon_10.webp ff5722
img_frame_icon_11.webp a0c8ff
img_frame_icon_12.webp ffd700
img_frame_icon_13.webp 9e9e9e
img_frame_icon_20.webp 5856d6
img_frame_icon_24.webp 7b2ff7
img_frame_icon_26.webp 00bcd4
img_frame_icon_27.webp cddc39
img_frame_icon_28.webp 2196f3
img_frame_icon_29.webp fff2b3
img_frame_icon_30.webp f44336
img_frame_icon_31.webp ffc300
img_frame_icon_32.webp 9b30ff
img_frame_icon_34.webp ff6f91
img_frame_33.png 2e8b57
img_frame_35.png ffb6c1
T

# Sticker sets: each file of the folder is a sticker.
while read -r dir shape files; do
  for f in $files; do img "$A/stickers/$dir/${f%%:*}" "$shape" "${f##*:}"; done
done <<'T'
emoji circle 01.png:ffd60a 02.png:ffb300 03.png:ffe066
fire triangle 01.png:ff5722 02.png:ff9800
loveday_1 heart 01.webp:e91e63 02.webp:f06292 03.webp:ad1457
loveday_2 heart 01.webp:ff4081 02.webp:ff80ab
pmoji circle 01.png:ffcc80 02.png:ffab91
rainbow ring 18.webp:f44336 19.webp:4caf50 20.webp:2196f3
unicorn triangle 14.webp:ce93d8 15.webp:80deea 16.webp:f48fb1
sunglasses rect 01.png:4fc3f7 02.png:a1887f
mothersday_1 diamond 01.png:ec407a 02.png:f8bbd0
mothersday_2 heart 01.png:d81b60 02.png:ff80ab
T
# Animated sticker sets: icon/ and gif/ paired by name; .gif sets decode as GIF, .webp as WebP.
while read -r dir shape iext ext cols; do
  i=1
  for col in $cols; do
    img "$A/stickers/$dir/icon/img_0$i.$iext" "$shape" "$col"
    img "$A/stickers/$dir/gif/img_0$i.$ext" "$shape" "$col" 64x64 4
    i=$((i + 1))
  done
done <<'T'
gif_emoji circle webp gif ffca28 ffa000
gif_light circle png gif fff59d ffee58
gif_thug_life rect png gif e0e0e0 616161
gif_cmoji circle png webp ffb74d ff8a65
gif_loveday heart png webp e53935 ec407a
gif_qmoji square png webp 81c784 4db6ac
gif_mothersday diamond png webp f06292 ba68c8
T
while read -r f shape col; do img "$A/stickers/icon_group/$f" "$shape" "$col"; done <<'T'
img_diy_sticker.png square 607d8b
img_qmoji_icon.webp square 81c784
glass_icon.webp rect 4fc3f7
img_cmoji_icon.webp circle ffb74d
img_loveday_icon.webp heart e53935
img_light_icon.webp circle fff59d
img_thuglife_icon.webp rect e0e0e0
img_fire2_01.webp triangle ff5722
img_icon_sticker01.webp circle ffd60a
T

# Music: the list's icons and the ten bundled tracks (two alternating tones each, SECONDS long).
img "$A/music/icons/img_music_icon_none.png" ring 9e9e9e
img "$A/music/icons/img_music_icon_library.png" square 1976d2
while read -r name col f1 f2 seconds; do
  img "$A/music/icons/img_$(echo "$name" | tr A-Z a-z).png" circle "$col"
  ffmpeg -nostdin -v error -y -f lavfi -i "aevalsrc='0.3*sin(2*PI*if(lt(mod(t,0.5),0.25),$f1,$f2)*t)':s=22050:d=$seconds" \
    -map_metadata -1 -fflags +bitexact -ac 1 -c:a libmp3lame -b:a 16k "$A/music/$name.mp3"
done <<'T'
junebug e57373 262 330 28
fingers f06292 294 370 15
i_m_fly ba68c8 330 415 32
casey_dont_you_fret 9575cd 349 440 37
find_my_way_home 7986cb 392 494 24
here_if_you_re_going 64b5f6 440 554 37
corporate_mellow_groove 4dd0e1 494 622 26
stay 4db6ac 523 659 31
behind_closed_doors 81c784 587 740 30
Do_It_Right dce775 659 830 31
T

# The sticker's move, pin and delete controls.
img src/main/res/mipmap-xhdpi/img_sticker_move.png circle 2196f3 48x48
img src/main/res/mipmap-xhdpi/img_sticker_pin.png circle 4caf50 48x48
img src/main/res/mipmap-xhdpi/img_sticker_pin_del.png circle f44336 48x48

# The editors' play and pause (stop) buttons.
img src/main/res/mipmap-xhdpi/img_play.png play 4caf50 48x48
img src/main/res/mipmap-xhdpi/img_stop.png square f44336 48x48

# Cutout shapes: each outline shape/path/<n>.xml (SVG in mask pixels) gives its 200x200 white mask
# shape/mask/<n>.png and its coloured strip icon shape/icon/<n>.png; icon 0 is the freehand outline.
# svg IN OUT [OPTION...]
svg() { ffmpeg -nostdin -v error -y -f svg_pipe -i "$1" -map_metadata -1 -fflags +bitexact -flags:v +bitexact -frames:v 1 "${@:3}" "$2"; }
mkdir -p "$A/shape/mask" "$A/shape/icon"
img "$A/shape/icon/0.png" ring 9e9e9e
t=$(mktemp)
while read -r n col; do
  svg "$A/shape/path/$n.xml" "$A/shape/mask/$n.png"
  sed "s/#ffffff/#$col/" "$A/shape/path/$n.xml" > "$t"
  svg "$t" "$A/shape/icon/$n.png" -vf scale=64:64
done <<'T'
1 ff5252
2 e91e63
3 ffc107
4 4caf50
T
rm "$t"
img src/main/res/drawable-xhdpi/sticker_zoom.png diamond ff9800 48x48

# The share screen's ad area until an ad loads (indigo, red for the China build), and My Studio's ad cell ground.
img "$A/ad/img_share_ad_bg.jpg" rect 3f51b5 96x90
img "$A/ad/img_share_ad_bg_zh.jpg" rect e53935 96x90
img src/main/res/mipmap-xhdpi/img_studio_adbg.png rect cfd8dc 48x48
