#!/usr/bin/env python3
"""Writes the data of program `adventurer` into res/adventurer/0, 1, 2, ... (4096 bytes each),
laid out as Game.readResource(from, length) reads it.

Art is a blank placeholder: every sprite and block is a solid box of its own size (image and mask
bits all set), backgrounds are plain. Sounds are placeholders of their lengths. The four stages are
real: blocks to stand on, targets to take, enemies that appear.

Stage coordinates are map pixels (224 x 208). The player is 16 x 16 and stands on a block whose top
is 16 below him; he starts at 104, 88 and moves in steps of 8, so blocks lie on multiples of 8 and
every target sits 16 above a block (or above the map's floor at 200), within a flight of 88 up.
"""
import os

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "adventurer")
blob = bytearray()


def put(offset, data):
    """Places data at offset; the layout leaves no gap and no overlap."""
    assert len(blob) == offset, (len(blob), offset)
    blob.extend(data)


def solid(size):
    return b"\xff" * size


def plain(size):
    return b"\x00" * size


def boxes(size):
    """Image and mask of a sprite whose image is `size` bytes."""
    return solid(size) + solid(size)


HELP = ("Take every target on the four stages; the blinking one scores most. "
        "Keep away from the enemies, they cost a life. Bonus items give points, "
        "lives or a stop to the enemies. "
        "Keys: 4 left, 6 right, 2 up (fly). "
        "Right soft key: pause. #: exit the game.")

# type, x, y of each block; x, y of each target; enemy limit, spawn budget, spawn type, a second
# spawn type (255: none), variant.
# Block types: 0 40x8, 1 48x8, 2 56x8, 3 72x8, 4 32x8, 5-7 8x32, 8 8x40. Spawn type 0 is a
# walker (falling in at x 48, or 48/128 with variant 1), 128-130 a monster that chases.
STAGES = [
    {"blocks": [(3, 80, 112), (0, 40, 64), (0, 128, 64), (2, 16, 152), (2, 152, 152)],
     "targets": [(120, 96), (56, 48), (144, 48), (24, 136), (184, 136)],
     "record": (2, 3, 0, 255, 1)},
    {"blocks": [(3, 80, 112), (4, 24, 144), (4, 168, 144), (1, 32, 72), (1, 136, 72),
                (5, 96, 168), (5, 128, 168)],
     "targets": [(88, 96), (40, 128), (184, 128), (48, 56), (160, 56), (112, 184)],
     "record": (3, 4, 128, 0, 1)},
    {"blocks": [(3, 80, 112), (0, 8, 160), (0, 176, 160), (2, 40, 64), (2, 128, 64),
                (8, 72, 160), (8, 144, 160), (4, 96, 24)],
     "targets": [(104, 96), (16, 144), (192, 144), (56, 48), (160, 48), (104, 8), (112, 184)],
     "record": (3, 4, 130, 255, 1)},
    {"blocks": [(3, 80, 112), (4, 8, 136), (4, 184, 136), (0, 40, 80), (0, 144, 80),
                (4, 96, 40), (6, 64, 104), (6, 152, 104), (2, 80, 168)],
     "targets": [(96, 96), (24, 120), (192, 120), (56, 64), (160, 64), (104, 24),
                 (96, 152), (16, 184)],
     "record": (4, 6, 129, 255, 1)},
]


def stage(s):
    table = bytearray()
    for b in s["blocks"]:
        table.extend(b)
    data = bytearray([len(table)]) + table + bytearray(s["record"])
    pairs = bytearray()
    for t in s["targets"]:
        pairs.extend(t)
    data += bytearray([len(pairs)]) + pairs
    return bytes(data)


levels = [stage(s) for s in STAGES]

put(0, solid(288))                         # intro picture 72x32 (the two panels are masked from it)
put(288, solid(96))                        # intro caption 96x8
put(384, boxes(192))                       # title logo 96x16
put(768, boxes(192))                       # title figure 24x32, two frames
put(1152, solid(16))                       # arrow 8x16
for i in range(5):
    put(1168 + 64 * i, solid(64))          # menu items 64x8: start, options, scores, help, quit
put(1488, boxes(192))                      # bouncing blob 32x24, two frames
put(1872, plain(63))                       # title sound
put(1935, HELP.encode("ascii").ljust(552))  # help text
put(2487, solid(55))                       # loading label 55x8
put(2542, bytes(len(d) for d in levels).ljust(15, b"\0"))  # stage sizes
put(2557, solid(360))                      # block sprite sheet
put(2917, plain(192))                      # HUD 96x16
put(3109, solid(40))                       # digits 0-9, 4x8 each
for i in range(4):
    put(3149 + 5824 * i, plain(5824))      # stage pictures 224x208
put(26445, b"".join(levels).ljust(27531 - 26445, b"\0"))  # level data
put(27531, boxes(256))                     # player 16x16, eight frames
for i in range(3):
    put(28043 + 256 * i, boxes(128))       # bonus items 16x16, four frames
put(28811, plain(18) + plain(19) + plain(155))  # sounds: target, hit, game over
put(29003, boxes(96))                      # target 16x16, three frames
put(29195, solid(16))                      # shot 16x8
put(29211, solid(16))                      # fire 16x8
put(29227, boxes(32))                      # effect 16x16
put(29291, boxes(64))                      # charge 16x16, two frames
put(29419, boxes(96))                      # walker 16x24, two frames
for i in range(3):
    put(29611 + 192 * i, boxes(96))        # monsters 16x16, three frames
assert len(blob) == 30187

os.makedirs(OUT, exist_ok=True)
for n in range(0, len(blob), 4096):
    with open(os.path.join(OUT, str(n >> 12)), "wb") as f:
        f.write(bytes(blob[n:n + 4096]).ljust(4096, b"\0"))
