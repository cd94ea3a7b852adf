#!/usr/bin/env python3
"""Writes the resource files of program `app.game` into res/app.game/, each of the length and
layout that GameMidlet's loaders read it with (loadBytes / loadShorts take a length in bytes).

Art is a blank placeholder: every sprite is a solid box of its own size and colour, 16-bit pixels
big-endian in format 4444 (alpha, red, green, blue; the game draws with tint 4444), each frame a
little darker than the one before. Sounds are silent placeholders of their lengths. The 16 stages
are real: platforms drawn in the tile map and the same platforms as blocks, pieces to take,
walkers and roamers that appear.
"""
import os
import struct
from itertools import groupby

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "app.game")


def put(name, data, size):
    assert len(data) == size, (name, len(data), size)
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


def box(w, h, rgb, frames=1, spare=0):
    """frames solid w x h images of colour rgb (0xRGB), then `spare` unused pixels."""
    out = b""
    for f in range(frames):
        c = [max(0, (rgb >> s & 15) - f) for s in (8, 4, 0)]
        out += struct.pack(">H", 0xF000 | c[0] << 8 | c[1] << 4 | c[2]) * (w * h)
    return out + struct.pack(">H", 0xF000 | rgb) * spare


def wav(size):
    """Silent 8 kHz 8-bit mono WAV of size bytes (Sound format 5)."""
    n = size - 44
    return (b"RIFF" + struct.pack("<I", size - 8) + b"WAVEfmt " + struct.pack("<IHHIIHH", 16, 1, 1, 8000, 8000, 1, 8)
            + b"data" + struct.pack("<I", n) + b"\x80" * n)


def tone(size):
    """Nokia ringing tone (Sound format 1) of one whole rest, padded with zeros to size bytes."""
    fields = [(0x02, 8), (0x25, 7), (0, 1), (0x1D, 7), (1, 3), (0, 4),  # programming, sound, basic song, no title
              (1, 8), (0, 3), (0, 2), (0, 4), (1, 8),  # one pattern: header, part A, no loop, one instruction
              (1, 3), (0, 4), (0, 3), (0, 2)]  # note instruction: rest, whole
    bits = "".join(format(v, "0%db" % n) for v, n in fields)
    bits += "0" * (-len(bits) % 8) + "00000000"  # align, command end
    return bytes(int(bits[i:i + 8], 2) for i in range(0, len(bits), 8)).ljust(size, b"\0")


# About text (AboutForm, 552 bytes): the keys as GameCanvas.initKeyCodes sets them.
ABOUT = """Take every piece on the stage to clear it; the blinking piece scores double. Walkers drop in from the top and become chasers at the bottom; an enemy that touches you costs a life. Bonus items give 1000 points, lives, or stop the enemies so you can catch them. 16 stages.

Keys
Left arrow: walk left
Right arrow: walk right
Up arrow: jump
Left soft key: pause
*: end the game
Keys can be set under OPTIONS.

Title: press a number key.
Menu: left and right arrows choose, the centre key selects."""

# Tile images (/30../32, 16x16 each, tile n drawn for map cell n; cells 6 and 20 draw tiles 5 and 19
# mirrored). 1..4 backgrounds, 7..12 platforms, 13 floor top, 14 earth, 15 wall; the rest unused.
TILES = [0x113, 0x131, 0x311, 0x133, 0x975, 0x579, 0xB74, 0x7B4, 0x58D, 0xC6A, 0xBB4, 0x4BB,
         0x963, 0x642, 0x555, 0x8F8, 0xF88, 0x88F, 0x6D6, 0xD66, 0xD6D, 0xDD6, 0x6DD, 0xAAA]

# Stage pictures: the 14 x 12 play area (map columns 4..17, rows 4..15; the player keeps to it).
# '#' platform, 'a' piece (cell 25, 15x15), 'b' big piece (cell 26, 15x16), '.' background.
# The floor (row 16) needs no block: Player stands at its lowest y, 176, and walkers that fall
# there turn into roamers. A block lies 8 px left of its tiles, as Board places it, because Player
# probes the ground under the left edge of his 16 px body. He walks in steps of 8 and rises 88 px
# in a jump (11 ticks of 8), bumping his head on any block above; platforms lie 3 rows apart, each
# with room beside it to jump past its end and steer onto it. He starts at 104, 104 (columns 10-11,
# rows 10-11), which stay clear.
LAYOUTS = [
    ["..............",
     "..............",
     "..a........b..",
     ".####....####.",
     "..............",
     "..a.......a...",
     "..####..####..",
     "..............",
     "a............b",
     "####......####",
     "..............",
     "...b..aa..a..."],
    ["..............",
     "..............",
     "......ab......",
     ".....####.....",
     "..............",
     ".b..........a.",
     "####......####",
     "..............",
     "....a....a....",
     "...###..###...",
     "..............",
     "a..........b.a"],
    ["..............",
     "..............",
     "a.............",
     "###...........",
     "..............",
     "...a......b...",
     "..###....####.",
     "..............",
     ".....a.....a..",
     "....####.#####",
     "..............",
     "b.a.......a..b"],
    ["..............",
     "..............",
     "..........ab..",
     ".........####.",
     "..............",
     ".b.a..........",
     "####..........",
     "..............",
     ".......a.b....",
     "......#####...",
     "..............",
     "a..b.......a.b"],
    ["..............",
     "..............",
     ".........a.b..",
     "........#####.",
     "..............",
     "..b.a.........",
     ".#####......##",
     "..............",
     "......a.b.....",
     ".....######...",
     "..............",
     "a.a.......a..a"],
    ["..............",
     "..............",
     ".a..........b.",
     "###........###",
     "..............",
     "....a....a....",
     "...###..###...",
     "..............",
     "b............b",
     "###...##...###",
     "..............",
     "....a....a...."],
    ["..............",
     "..............",
     "....a.b.......",
     "...#####......",
     "..............",
     "a.........a.b.",
     "##.......#####",
     "..............",
     "....b.a.......",
     "...#####....##",
     "..............",
     ".a.....a....b."],
    ["..............",
     "b............a",
     "##..........##",
     "..............",
     "...a.b..a.b...",
     "..##########..",
     "..............",
     "..............",
     "a.....a.......",
     "###..####...##",
     "..............",
     "..b.......b..."],
]

# Spawn record per stage (Board.peek*): enemies at once (peekOpcode), spawns from table A before
# only walkers come (peekArg1), table A's type (peekArgs: 0..127 walker, 128..130 roamer kind 0..2),
# byte 3 a second type for table A (255: none), walker drop (peekArg4: 0 at x 40, else x 40 or 120), byte 5 unused.
SPAWNS = [(2, 0, 0, 128, 0, 0), (2, 0, 0, 255, 1, 0), (3, 1, 130, 255, 1, 0), (3, 1, 128, 255, 1, 0),
          (3, 2, 130, 255, 1, 0), (4, 1, 129, 255, 1, 0), (4, 2, 128, 255, 1, 0), (4, 2, 130, 255, 1, 0),
          (4, 2, 129, 255, 1, 0), (5, 2, 128, 255, 1, 0), (5, 3, 130, 255, 1, 0), (5, 2, 129, 255, 1, 0),
          (5, 3, 128, 255, 1, 0), (6, 3, 130, 255, 1, 0), (6, 3, 129, 255, 1, 0), (6, 4, 129, 255, 1, 0)]


def stage(n):
    """Tile map (20 x 22 cells) and script (spawn record, then blocks x, y, w in 16 px, h in 8 px)
    of stage n; stages 8..15 are stages 0..7 mirrored, in other colours."""
    pic = LAYOUTS[n % 8] if n < 8 else [row[::-1] for row in LAYOUTS[n % 8]]
    back, plat = 1 + (n + n // 8) % 4, 7 + n % 6
    cells = [[15] * 22 for _ in range(4)]
    for row in pic:
        cells.append([15] * 4 + [{"#": plat, "a": 25, "b": 26}.get(c, back) for c in row] + [15] * 4)
    cells += [[13] * 22] + [[14] * 22 for _ in range(3)]
    script = bytes(SPAWNS[n])
    for r, row in enumerate(pic):
        c = 0
        for ch, run in groupby(row):
            w = len(list(run))
            if ch == "#":  # one block per run of platform cells, a whole tile high
                script += bytes([c + 4, r + 4, w, 2])
            c += w
    return bytes(sum(cells, [])), script


def main():
    os.makedirs(OUT, exist_ok=True)
    put("1", ABOUT.encode("ascii").ljust(552), 552)
    maps, scripts = zip(*[stage(n) for n in range(16)])
    put("2", b"".join(scripts), sum(map(len, scripts)))
    put("3", bytes(map(len, scripts)), 16)
    put("8", b"".join(maps), 16 * 440)
    put("7", wav(5752), 5752)  # sound 0: piece or catch
    put("4", wav(12564), 12564)  # sound 1: life lost
    put("5", tone(55), 55)  # sound 2: game over
    put("6", tone(63), 63)  # menu music
    put("9", box(117, 20, 0xE60), 4680)  # menu logo
    put("11", box(6, 11, 0xFF8), 132)  # menu arrow
    put("100", box(112, 26, 0x8CF), 5824)  # menu subtitle, 112 x 77 in strips of 26, 26, 25 rows
    put("101", box(112, 26, 0x8CF), 5824)
    put("102", box(112, 25, 0x8CF), 5600)
    put("12", box(16, 16, 0x0FF, 4), 2048)  # bonus: freeze
    put("13", box(16, 16, 0xF90, 4), 2048)  # bonus: 1000 points
    put("14", box(16, 16, 0xF4A, 4), 2048)  # bonus: lives
    put("15", box(17, 7, 0xFCC, 1, 17), 272)  # piece effect, 17 x 7 drawn of 17 x 8
    put("16", box(16, 16, 0xAFF), 512)  # marker of a frozen enemy
    put("17", box(16, 16, 0xF0F, 2, 16), 1056)  # pop-up, 2 frames and a spare row
    put("18", box(14, 18, 0xF00, 2), 1008)  # walker
    put("19", box(16, 16, 0xF60, 3), 1536)  # roamer kind 0
    put("21", box(16, 16, 0xB0F, 3), 1536)  # roamer kind 1
    put("20", box(16, 16, 0x9F0, 3), 1536)  # roamer kind 2
    put("22", box(15, 15, 0xFF0, 3), 1350)  # piece
    put("23", box(15, 16, 0x0F8, 3), 1440)  # big piece
    put("24", box(16, 16, 0xFFF, 8), 4096)  # player
    put("25", box(119, 46, 0xFC0), 10948)  # title
    put("26", box(26, 8, 0x888), 416)  # HUD left
    put("27", box(26, 8, 0x8A8), 416)  # HUD right
    put("28", b"".join(box(8, 8, (6 + d) * 0x111) for d in range(10)), 1280)  # digits 0..9
    put("29", box(3, 6, 0xF44), 36)  # life icon
    for i, name in enumerate(("30", "31", "32")):
        put(name, b"".join(box(16, 16, c) for c in TILES[8 * i:8 * i + 8]), 4096)


if __name__ == "__main__":
    main()
