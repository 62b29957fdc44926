#!/usr/bin/env python3
"""Plain placeholder art: one solid shape per image, no drawing or fetching.
usage: python3 tools/png.py out.png WIDTH HEIGHT RRGGBB [rect|oval|round] [AARRGGBB-background]"""
import sys, zlib, struct

def png(path, w, h, rgb, shape='rect', bg='00000000'):
    fg = bytes.fromhex(rgb) + b'\xff'
    back = bytes.fromhex(bg)[1:] + bytes.fromhex(bg)[:1]
    rows = []
    for y in range(h):
        row = bytearray(b'\x00')
        for x in range(w):
            dx, dy = (x + .5 - w / 2) / (w / 2), (y + .5 - h / 2) / (h / 2)
            inside = {'oval': dx * dx + dy * dy <= 1,
                      'round': min(x, w - 1 - x, y, h - 1 - y) >= 2 or dx * dx + dy * dy <= 1.4}.get(shape, True)
            row += fg if inside else back
        rows.append(bytes(row))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    with open(path, 'wb') as o:
        o.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b''))

a = sys.argv[1:]
png(a[0], int(a[1]), int(a[2]), a[3], a[4] if len(a) > 4 else 'rect', a[5] if len(a) > 5 else '00000000')
