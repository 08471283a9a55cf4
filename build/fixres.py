#!/usr/bin/env python3
"""Copies an AAR's res/ to another folder, rewriting what only aapt2 reads into
the form Debian's aapt (v1) reads: <id name=x/> becomes <item type="id">, each
@macro/x is replaced by the macro's value, an attr listed twice in one
declare-styleable is listed once, and layouts may name an id before it is made.
Usage: fixres.py <res dir> <out dir>"""
import os, re, shutil, sys

src, out = sys.argv[1], sys.argv[2]
shutil.rmtree(out, ignore_errors=True)
shutil.copytree(src, out)

MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)
macros = {}
files = [os.path.join(root, name) for root, _, names in os.walk(out) for name in names if name.endswith('.xml')]
for path in files:
    if os.path.basename(os.path.dirname(path)).startswith('values'):
        macros.update((m.group(1), m.group(2).strip()) for m in MACRO.finditer(open(path, encoding='utf-8').read()))


def resolve(value, depth=0):
    m = re.fullmatch(r'@macro/(\S+)', value)
    return resolve(macros[m.group(1)], depth + 1) if m and m.group(1) in macros and depth < 10 else value


def dedupe(block):
    seen = set()

    def keep(m):
        if m.group(1) in seen:
            return ''
        seen.add(m.group(1))
        return m.group(0)
    block = re.sub(r'<attr\b[^>]*?name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', keep, block.group(0), flags=re.S)
    return re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', block)


for path in files:
    text = open(path, encoding='utf-8').read()
    fixed = MACRO.sub('', text)
    fixed = re.sub(r'@macro/[A-Za-z0-9_.]+', lambda m: resolve(m.group(0)), fixed)
    if os.path.basename(os.path.dirname(path)).startswith('values'):
        fixed = re.sub(r'<id\s+name=', '<item type="id" name=', fixed)
        fixed = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', fixed)
        fixed = re.sub(r'<declare-styleable\b.*?</declare-styleable>', dedupe, fixed, flags=re.S)
    else:
        fixed = fixed.replace('"@id/', '"@+id/')
    if fixed != text:
        open(path, 'w', encoding='utf-8').write(fixed)
