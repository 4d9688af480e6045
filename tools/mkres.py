#!/usr/bin/env python3
# mkres.py: writes placeholder game resources into src/main/resources.
# All art is blank (single-colour or transparent RGBA PNGs) and all texts are short
# Russian placeholders. Each file has the layout that this repository's loader of it reads:
# GameCanvas.loadData for the /dat tables (loadDialogue for talks and faces, DataTables for
# recipes, MenuScreen.loadFrames for open.ani), GameCanvas.loadImages, loadImageFile and
# loadDataFile for the image packs, ResourceLoader for the maps and GameCanvas.readSaveFile
# for the start saves. Ints are big-endian, as StorageUtil reads them.
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

# Item table: id -> (code, price, attack, defense, grade, level); other ids: code 200000 (a
# stackable material) at price 10 and grade 1, which keeps them out of the shops. Code digits:
# kind (0 potion, 1 equipment, 2 material, 3 craft ingredient), bracket (class range for
# equipment: <20 warrior, 20-39 mage, 40-59 hunter), slot type (DataTables.typeNames), icon.
# The shop pages list fixed id ranges (GameCanvas.buildMenuItems): 3..48 goods, 144.. blades,
# 187.. staves, 230.. firearms, 273.. helmets, 295.. clothes, 361.. gloves, 383.. boots, 405.. shields.
N_ITEMS = 480
ITEMS = {i: (i - 3, 20, 0, 0, 0, 0) for i in range(3, 15)}                          # potions: 3..8 health, 9..14 mana
ITEMS.update({20: (200000, 5, 0, 0, 0, 0),                                             # herb
              27: (200001, 30, 0, 0, 0, 0), 28: (200002, 30, 0, 0, 0, 0),               # upgrade stones: weapon, armour
              32: (200003, 50, 0, 0, 0, 0), 33: (200004, 30, 0, 0, 0, 0),               # smithy runes: add, remove a property
              50: (303000, 8, 0, 0, 0, 0), 51: (209000, 8, 0, 0, 0, 0),                 # craft inputs 0 and 1
              52: (300000, 8, 0, 0, 0, 0), 53: (300001, 8, 0, 0, 0, 0),                 # cliches: right and wrong
              60: (2, 40, 0, 0, 0, 0),                                                  # elixir, the recipe's result
              144: (101601, 90, 10, 0, 0, 1), 187: (125601, 90, 8, 0, 0, 1),            # sword; staff
              230: (145601, 90, 9, 0, 0, 1),                                            # rifle
              273: (100101, 60, 0, 3, 0, 1), 274: (100102, 200, 0, 8, 1, 5),            # helmet; great helmet (level 5)
              295: (125201, 80, 0, 4, 0, 1), 361: (100801, 50, 0, 2, 0, 1),             # mage's robe; gloves
              383: (100301, 50, 0, 2, 0, 1), 405: (100701, 70, 0, 5, 0, 1)})            # boots; shield

# Dialogues: id -> [(speaker, code, [str, str]), ...] in talk{id//250}.gtr entry id%250;
# speaker 255 is none, code id*10+amount hands out an item (0: none).
TALKS = {
    1: [(1, 52, ['Возьми эти зелья,', 'в пути пригодятся.']),
        (0, 0, ['Спасибо!', 'Я их сберегу.'])],
    2: [(2, 0, ['Собери три травы', 'за воротами деревни.']),
        (0, 0, ['Хорошо,', 'я принесу.'])],
    3: [(3, 0, ['Добро пожаловать', 'в наш трактир!'])],
    4: [(4, 0, ['Деревня к северу.', 'Иди по тропе.'])],
    97: [(0, 0, ['Вот и начало пути.', 'Где же деревня?']),
         (4, 0, ['Добро пожаловать, путник!', 'Деревня к северу.']),
         (0, 0, ['Спасибо,', 'так и сделаю.'])],
    964: [(255, 0, ['Давным-давно...', 'мир жил в покое.']),
          (255, 0, ['Но пришла тьма,', 'и покой исчез.']),
          (255, 0, ['Юный герой', 'отправляется в путь.'])],
}
TALK_SIZES = [250, 250, 250, 226]

# ---- packing helpers ----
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
it = [ITEMS.get(i, (200000, 10, 0, 0, 1, 0)) for i in range(N_ITEMS)]
put('/dat/item.git', I(N_ITEMS) + b''.join(I(r[0]) for r in it) + b''.join(I(r[1]) for r in it)
    + b''.join(bytes([r[c] for r in it]) for c in (2, 3, 4, 5)))
put('/dat/help.giu', ofs([text('Помощь %d' % (k + 1), ['Строка %d справки' % (j + 1) for j in range(9 if k == 12 else 7)]) for k in range(13)]))
put('/img/u/li.ida', ida([png(194, 12, GREY), png(64, 16, GREY)] + sq(2, 8) + sq(4, 16) + [png(60, 144, GREY)] + sq(5, 16) + [png(240, 6, GREY)] * 2 + sq(4, 6)))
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

# Maps /dat/m<chapter>.gmp (ResourceLoader): tiles are tile.ida images with a solid flag.
TILES = [(0, 0), (1, 0), (2, 1), (3, 1), (4, 0), (5, 1), (6, 0), (7, 0)]   # grass dirt WATER WALL floor TREE exit sand
def gmp(rows, exits, entrances, actors):
    w, h = len(rows[0]), len(rows)
    out = bytes([w, h, len(TILES)]) + b''.join(bytes(t) for t in TILES)
    out += b''.join(bytes('.:~#_T>s'.index(c) for c in r) for r in rows)
    out += bytes([len(exits)]) + b''.join(bytes(e) for e in exits)
    out += bytes([len(entrances)]) + b''.join(bytes(e) for e in entrances)
    return out + bytes([len(actors)]) + b''.join(bytes(a[:6]) + H(a[6]) for a in actors)
# start map: open grass to the edges, a path north to the village exit
put('/dat/m184.gmp', gmp(['.......>........',
                          '.......:........',
                          '..T....:....T...',
                          '.......:........',
                          '.......:........',
                          '...T...:........',
                          '.......:.....~~.',
                          '.......:.....~~.',
                          '.......:........',
                          '.......:........',
                          '.......:........',
                          '..T....:.....T..',
                          '.......:........',
                          '.......:........',
                          '................',
                          '................',
                          '................',
                          '................',
                          '................',
                          '................'],
                         [(7, 0, 10, 0)], [(7, 10), (7, 2)], [(10, 10, 7, 0, 0, 0, 4)]))
# the village (chapter 10): a talker, a quest giver, the inn and four shop keepers
put('/dat/m10.gmp', gmp(['####################',
                         '#__________________#',
                         '#__________________#',
                         '#__________________#',
                         '#__________________#',
                         '#__________________#',
                         '#__________________#',
                         '#__________________#',
                         '#__________________#',
                         '#__________________#',
                         '#__________________#',
                         '#__________________#',
                         '#__________________#',
                         '#__________________#',
                         '#__________________#',
                         '#__________________#',
                         '#__________________#',
                         '#__________________#',
                         '#_________>________#',
                         '####################'],
                        [(10, 18, 184, 1)], [(10, 16)],
                        [(10, 5, 5, 0, 0, 0, 1), (11, 8, 5, 3, 0, 0, 2), (12, 11, 5, 20, 0, 0, 3),
                         (13, 5, 10, 30, 0, 1, 0), (13, 8, 10, 30, 0, 2, 0), (13, 11, 10, 30, 0, 11, 0), (13, 14, 10, 30, 0, 12, 0)]))
for t in (0, 1, 2, 10, 11, 12, 13):                 # actor sprites, level 0: c/<type>.idc and .idb
    put('/img/c/%d.idc' % t, idc([0], [0], [16], [16]))
    put('/img/c/%d.idb' % t, idb(png(16, 16, col(t + 3))))
put('/dat/minimapinfo.giu', ofs([text('Деревня', ['Трактир: север', 'Лавки: центр', 'Ворота: юг', 'Колодец: запад',
                                                  'Кузня: восток', 'Староста: север', 'Тропа: юг'])
                                 if k == 10 else text('Карта', ['Нет заметок.']) for k in range(196)]))
# list quests: N, N x 4-byte header ([0] 1 = collect), N x 11 ints ([6] the item counted)
put('/dat/quest1.gqt', bytes([1]) + bytes([1, 0, 0, 0]) + I(0) * 6 + I(20) + I(3) + I(0) * 3)
# start saves: one 491-byte saveBlob half and one 1461-byte globalBuffer half, in every half
bag = [(3, 5, 0), (9, 3, 0), (273, 0, 0), (295, 0, 0), (274, 0, 0), (144, 0, 0), (27, 2, 0), (50, 3, 0), (51, 2, 0),
       (52, 1, 0), (53, 1, 0), (32, 2, 0)] + [(-1, 0, 0)] * 48
half2 = bytes([1, 0, 0, 255]) + I(1) + bytes([0, 0]) + I(500) + I(0) + I(0) \
    + b''.join(I(i) + bytes([n]) + H(v) for i, n, v in bag) + (I(-1) + bytes([0]) + H(0)) * 7
half1 = I(7) + I(10) + I(0) + I(0) + I(184) + I(100) + I(100) + I(30) + I(30) + I(0) + I(0) + I(100) + I(1) \
    + I(-1) * 3 + (I(-1) + bytes([0])) * 3 + I(5) + I(0) + I(30) + I(100) + I(0) * 5 + I(5) * 6 \
    + b''.join(I(1 if l in (0, 1, 10, 21) else 0) + I(0) + I(0) for l in range(22)) \
    + bytes([0, 255, 0, 0]) * 10 + bytes(200) + bytes(5) + I(0) + bytes([1, 0]) + I(0) + bytes(7) + I(0) + bytes(1) \
    + H(0) * 6 + H(0) * 10
assert len(half2) == 491 and len(half1) == 702, (len(half2), len(half1))
put('/save/2.db', bytes(64) + half2 * 6)
put('/save/1.db', bytes(64) + (half1 + bytes(1461 - len(half1))) * 6)

# GameScreen (field menu and shops): icon packs, panel images and the item texts
for k, n in ((0, 18), (1, 11), (2, 9), (3, 2), (4, 4)):
    put('/img/u/i_%d.ida' % k, ida([png(20, 20, col(k * 20 + j)) for j in range(n)]))
put('/img/u/i_6.ida', ida([png(77, 6, GREY)]))
put('/img/u/p.png', png(174, 200, DARK))
put('/img/u/s.png', png(24, 24, GREY))
ITEM_TEXTS = {3: 'Малое зелье', 9: 'Эфир', 20: 'Трава', 27: 'Камень оружия', 28: 'Камень брони', 32: 'Руна свойства',
              33: 'Руна очищения', 50: 'Минерал', 51: 'Сырьё', 52: 'Клише', 53: 'Старое клише', 60: 'Эликсир',
              144: 'Меч', 187: 'Посох', 230: 'Ружьё', 273: 'Шлем', 274: 'Большой шлем', 295: 'Мантия мага',
              361: 'Перчатки', 383: 'Сапоги', 405: 'Щит'}
put('/dat/item.giu', ofs([text(ITEM_TEXTS.get(i, 'Предмет %d' % i), ['Описание предмета.']) for i in range(N_ITEMS)]))

# texts of the field menu: quests, skills, attribute points; the recipe table
put('/dat/quest0.giu', ofs([text('Глава %d' % (k + 1), ['Найдите деревню', 'к северу от поляны.']) for k in range(13)]))
put('/dat/quest1.giu', ofs([text('Три травы', ['Соберите три травы', 'для знахаря.'])]))
put('/dat/cskill.giu', ofs([text('Навык %d' % (k + 1), ['Описание навыка.']) for k in range(16)]))
put('/dat/hskill.giu', ofs([text('Умение %d' % (k + 1), ['Описание умения.']) for k in range(39)]))
put('/dat/point.giu', ofs([text(n, ['Описание характеристики.']) for n in ('СИЛ', 'ТЕЛ', 'ЛОВ', 'ДУХ', 'УДЧ', 'IQ')]))
# recipes: 4 doctrines x 11 x {input 0 item, its cost, input 1 cost, input 2 item, result} as shorts
RECIPES = {(0, 1): (50, 2, 1, 52, 60)}
put('/dat/recipe.gre', b''.join(struct.pack('>5h', *RECIPES.get((d, r), (0, 0, 0, 0, 0))) for d in range(4) for r in range(11)))
