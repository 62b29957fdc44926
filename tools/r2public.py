#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and values/ids.xml) from R.java.

aapt v1 keeps the ids that public.xml pins, so the first commit's R.java stays the R class.
Only what res/ defines is pinned (aapt refuses a pin for a resource it does not find);
ids that only layouts name with @+id are declared in ids.xml, since aapt reads public.xml first.
Run from the project root: python3 tools/r2public.py
"""
import os, re, glob

RES = 'src/main/res'
R_JAVA = 'src/main/java/com/eltalor/platform/R.java'

def defined():
    have = {}
    for f in glob.glob(RES + '/values*/*.xml'):
        if os.path.basename(f) in ('public.xml', 'ids.xml'):
            continue
        text = open(f, encoding='utf-8').read()
        for tag, name in re.findall(r'<(string-array|integer-array|array|string|color|dimen|style|attr|item|bool|integer|drawable)\b[^>]*?name="([^"]+)"', text):
            t = {'string-array': 'array', 'integer-array': 'array', 'item': None}.get(tag, tag)
            if tag == 'item':
                m = re.search(r'<item\b[^>]*name="%s"[^>]*type="(\w+)"|<item\b[^>]*type="(\w+)"[^>]*name="%s"' % (re.escape(name), re.escape(name)), text)
                if not m:
                    continue
                t = m.group(1) or m.group(2)
            have.setdefault(t, set()).add(name)
    for d in glob.glob(RES + '/*/'):
        t = os.path.basename(d.rstrip('/')).split('-')[0]
        if t == 'values':
            continue
        for f in os.listdir(d):
            have.setdefault(t, set()).add(f.split('.')[0])
    layout_ids = set()
    for f in glob.glob(RES + '/*/*.xml'):
        if '/values' not in f:
            layout_ids |= set(re.findall(r'@\+id/(\w+)', open(f, encoding='utf-8').read()))
    return have, layout_ids

def main():
    have, layout_ids = defined()
    pins, ids, t = [], [], None
    for line in open(R_JAVA, encoding='utf-8'):
        m = re.search(r'class\s+(\w+)', line)
        if m:
            t = m.group(1)
            continue
        m = re.search(r'int\s+(\w+)\s*=\s*(\d+|0x[0-9a-fA-F]+)\s*;', line)
        if not m or t == 'styleable':
            continue
        field, value = m.group(1), int(m.group(2), 0)
        names = have.get(t, set())
        name = next((n for n in names if n.replace('.', '_') == field), None)
        if name is None and t == 'id' and field in layout_ids:
            name = field
            ids.append(field)
        if name is None:
            continue
        pins.append('  <public type="%s" name="%s" id="0x%08x"/>' % (t, name, value))
    pinned = set((l.split('"')[1], l.split('"')[3]) for l in pins)
    for t in sorted(have):
        for n in sorted(have[t] - set(x[1] for x in pinned if x[0] == t)):
            if t not in ('attr',):
                print('not in R.java: %s/%s' % (t, n))
    with open(RES + '/values/public.xml', 'w', encoding='utf-8') as o:
        o.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % '\n'.join(pins))
    with open(RES + '/values/ids.xml', 'w', encoding='utf-8') as o:
        o.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s</resources>\n'
                % ''.join('  <item type="id" name="%s"/>\n' % i for i in ids))

main()
