#!/usr/bin/env python3
# mkres.py: writes placeholder game resources into src/main/resources.
# All art is blank (single-colour or transparent RGBA PNGs) and all texts are short
# Russian placeholders. Formats: /work/shared/notes/resources.md (all ints big-endian).
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

# Item table: id -> (code, price, attack, defense, type, level). Other ids: code 200000, rest 0.
N_ITEMS = 480
ITEMS = {i: (200000 + i, 10, 0, 0, 0, 0) for i in range(3, 15)}                    # potions (stackable, kind 2)
ITEMS.update({i: (100000 + 0 * 1000 + (i - 99) * 100, 50, 5, 0, 0, 1) for i in range(100, 106)})  # equipment: bracket 0, slot 1..6

# Dialogues: id -> [(speaker, code, [str, str]), ...]; stored in talk{id//250}.gtr entry id%250.
TALKS = {
    97: [(0, 0xFFFF, ['Вот и первая деревня.', 'Здесь можно отдохнуть.']),
         (1, 0xFFFF, ['Добро пожаловать, путник!', 'Загляни в лавку у ворот.']),
         (0, 0xFFFF, ['Спасибо, так и сделаю.', 'Пора осмотреться.'])],
    964: [(255, 0xFFFF, ['Давным-давно...', 'мир жил в покое.']),
          (255, 0xFFFF, ['Но пришла тьма,', 'и покой исчез.']),
          (255, 0xFFFF, ['Юный герой', 'отправляется в путь.'])],
}
TALK_SIZES = [250, 250, 250, 226]

# ---- packing helpers (notes §10) ----
I = lambda v: struct.pack('>i', v)
H = lambda v: struct.pack('>H', v)
def png(w=1, h=1, rgba=(0, 0, 0, 0)):
    ch = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    raw = b''.join(b'\x00' + bytes(rgba) * w for _ in range(h))
    return b'\x89PNG\r\n\x1a\n' + ch(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) + ch(b'IDAT', zlib.compress(raw)) + ch(b'IEND', b'')
def s(t): b = t.encode('utf-8'); assert len(b) < 128, t; return bytes([len(b)]) + b
def ida(imgs): return I(len(imgs)) + b''.join(I(len(p)) for p in imgs) + b''.join(imgs)
def idb(p): return I(len(p)) + p + I(0) + I(0)
def idc(a, b, c, d): return bytes([len(a)]) + bytes(a + b + c + d)
def ofs(entries):  # one record per entry; identical records are stored once and shared
    n, pos, body, starts = len(entries), {}, b'', []
    for r in entries:
        if r not in pos: pos[r] = 4 * n + len(body); body += r
        starts.append(pos[r])
    return b''.join(I(p - 4 * (k + 1)) for k, p in enumerate(starts)) + body
text = lambda title, lines: s(title) + bytes([len(lines)]) + b''.join(s(l) for l in lines)
talk = lambda lines: bytes([len(lines)]) + b''.join(bytes([sp]) + H(code) + bytes([len(p)]) + b''.join(s(x) for x in p) for sp, code, p in lines)
def put(path, data):
    f = os.path.join(OUT, path.lstrip('/')); os.makedirs(os.path.dirname(f), exist_ok=True)
    open(f, 'wb').write(data); print('%7d  %s' % (len(data), path))

GREY, BLUE, GREEN, RED, DARK = (128, 128, 128, 255), (0, 0, 96, 255), (0, 96, 0, 255), (96, 0, 0, 255), (16, 16, 32, 255)
sq = lambda n, size, c=GREY: [png(size, size, c) for _ in range(n)]
col = lambda k: ((k * 67) % 200 + 40, (k * 131) % 200 + 40, (k * 29) % 200 + 40, 255)   # distinct solid colours

# ---- files ----
put('/dat/tip.str', I(40) + b''.join(s('Совет %d: сохраняйтесь почаще.' % (i + 1)) for i in range(40)))
it = [ITEMS.get(i, (200000, 0, 0, 0, 0, 0)) for i in range(N_ITEMS)]
put('/dat/item.git', I(N_ITEMS) + b''.join(I(r[0]) for r in it) + b''.join(I(r[1]) for r in it)
    + b''.join(bytes([r[c] for r in it]) for c in (2, 3, 4, 5)))
put('/dat/help.giu', ofs([text('Помощь %d' % (k + 1), ['Строка %d справки' % (j + 1) for j in range(9 if k == 12 else 7)]) for k in range(13)]))
put('/img/u/li.ida', ida([png(194, 12, GREY), png(64, 16, GREY)] + sq(2, 8) + sq(10, 16) + [png(240, 6, GREY)] * 2 + sq(4, 6)))
put('/img/u/next.png', png(16, 16, GREY))
put('/img/u/skip.png', png(12, 12, GREY))
put('/img/u/update.png', png(16, 16, GREY))
for k, c in enumerate((BLUE, GREEN, RED)): put('/img/intro/%d.png' % k, png(120, 60, c))
put('/img/e/101.idc', idc([0, 0, 0] + [8 * k for k in range(8)], [0, 0, 0] + [8] * 8, [8] * 11, [8] * 11))
put('/img/title.ida', ida(sq(8, 5) + [png(48, 48, col(k)) for k in range(3)] + [png(8, 16, GREY)] * 9 + [png(100, 16, GREY), png(240, 320, DARK)]))
put('/img/u/ic.ida', ida([png(60, 60, col(k)) for k in range(12)]))
put('/snd/B0.mid', bytes.fromhex('4D546864000000060000000100604D54726B0000000C00903C4060803C4000FF2F00'))
put('/img/open.ida', ida(sq(16, 16)))
put('/dat/open.ani', b'\x00\x01\x0d' + I(0) * 39 + I(0) * 13)
put('/img/c/face.ida', ida([png(48, 48, col(k)) for k in range(11)]))
put('/dat/face.gfr', ofs([s('Герой' if k == 0 else 'Житель %d' % k) + bytes([k % 11]) for k in range(154)]))
DEFAULT_TALK = talk([(255, 0xFFFF, ['...', 'Здесь пока тихо.'])])
for f, n in enumerate(TALK_SIZES):
    put('/dat/talk%d.gtr' % f, ofs([talk(TALKS[f * 250 + e]) if f * 250 + e in TALKS else DEFAULT_TALK for e in range(n)]))
put('/dat/quest0.gqt', (bytes(4) + I(0) * 11) * 13)
put('/dat/scenario.gsn', ofs([b'\x01\xff\x00'] * 128))
put('/img/e/ce_0.idb', idb(png(32, 32, GREY)))
put('/img/e/ce_1_0.png', png(32, 32, GREY))
put('/img/e/ce_1_1.png', png(32, 32, GREY))
put('/img/u/mi.ida', ida(sq(8, 16)))
put('/img/u/pi.ida', ida(sq(3, 16) + [png(120, 12, GREY)] + sq(4, 16)))
put('/img/tile.ida', ida([png(16, 16, c + (255,)) for c in ((60, 170, 60), (130, 90, 50), (40, 90, 200), (120, 120, 120),
                                                          (220, 200, 160), (20, 80, 20), (200, 30, 30), (230, 210, 90))]))
