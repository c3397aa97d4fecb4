#!/usr/bin/env python3
# Writes the compiled drill rule files that the drill-around reads (com.lorrovia.ios.drill.rule.
# builder.BinaryRuleReader) for the sample product line PROD of src/main/lawdir:
#   prod/obj/OrMap      object rules: windows (OW), attachment windows (CMT/URL), views (OV)
#   prod/obj/AP.SrMap   form rules of system AP: select (SL), field exit (RL), detail (DT), view (KV)
# Layout as the reader reads it on a 64-bit JVM: big-endian numbers, texts in fixed fields padded
# with NULs, header of 3 pointers (8 bytes each) and the header fields, then the rule records and
# a text block (texts end with '~', offset 0 is empty). Field, index, relation and condition
# numbers are positions in the file's block of src/main/resources/datadict.txt.
# Usage: python3 stubs/rules/mkrules.py [lawdir]   (default src/main/lawdir)
import os, struct, sys

lawdir = sys.argv[1] if len(sys.argv) > 1 else 'src/main/lawdir'
STAMP = 0


def s(text, size):
    b = text.encode('latin-1')
    return b + b'\0' * (size - len(b))


class Texts:
    def __init__(self):
        self.buf = b'\0'

    def add(self, text):
        off = len(self.buf)
        self.buf += text.encode('latin-1') + b'~'
        return off


def dspfld(texts, fld, rel, label, wdt, dec=0):
    # fldNbr short, relNbr byte, filler byte, text offset int, width short, decimals short
    return struct.pack('>hbbihh', fld, rel, 0, texts.add(label), wdt, dec)


def objwin(texts, file, rid, title, flds, conds=(), ath=' ', athsub=' ', oneonly=False, scheme=''):
    # flds: (fldNbr, relNbr, lineNbr, label, width, decimals)
    r = s(file, 10) + b'\0' * 15 + struct.pack('>bb', len(flds), len(conds))
    r += ath.encode() + athsub.encode() + b'\0' * 3
    if ath == ' ':
        r += b'\0' * 54
    else:
        r += struct.pack('>i', 2 if oneonly else 0) + s(scheme, 50)
    r += b'\0' * 2 + struct.pack('>i', texts.add(title))
    r += b''.join(struct.pack('>h', c) for c in conds) + b'\0' * (2 * (3 - len(conds)))
    r += b'\0' * 2 + s(rid, 16)
    for fld, rel, line, label, wdt, dec in flds:
        r += struct.pack('>ihbbhh', texts.add(label), fld, rel, line, wdt, dec)
    r += b'\0' * (12 * (60 - len(flds)))
    assert len(r) == 836, len(r)
    return r


def objview(texts, file, rel, rid, title, dsp, fnd=()):
    r = s(file, 10) + struct.pack('>bbbbb', rel, len(dsp), len(dsp) + len(fnd), 0, 0) + b'\0'
    r += struct.pack('>i', texts.add(title)) + b'\0' * 2 + b'\0' * 6 + b'\0' * 6
    r += s(rid, 16) + b'\0' * 2
    for f in list(dsp) + list(fnd):
        r += dspfld(texts, *f)
    r += b'\0' * (12 * (15 - len(dsp) - len(fnd)))
    assert len(r) == 232, len(r)
    return r


SR_TYPES = {'SL': 0, 'FN': 1, 'RL': 2, 'DT': 3, 'KV': 3, 'N': 4}


def scrrule(texts, typ, rid, title, triggers, file, index, keys, dsp=(), rtn=(), conds=(), required=0):
    # keys: ('KN', name) a key number of the request, ('LIT', text) a literal, ('UNUSED',) blank
    r = struct.pack('>bb', SR_TYPES[typ], len(triggers)) + s(''.join('%-3s' % t for t in triggers), 15)
    r += s(file, 10) + struct.pack('>bbbbbbb', required, index, len(dsp), len(keys), len(rtn), len(conds), 0)
    r += b'\0' * 2 + struct.pack('>i', texts.add(title) if title else 0) + b'\0' * 3
    r += struct.pack('>b', len(dsp))
    r += b''.join(struct.pack('>h', c) for c in conds) + b'\0' * (2 * (3 - len(conds)))
    r += b'\0' * 6 + s(rid, 16)
    for f in dsp:
        r += dspfld(texts, *f)
    r += b'\0' * (12 * (15 - len(dsp)))
    for fld, target in rtn:
        r += struct.pack('>h', fld) + s(target, 3) + b'\0'
    r += b'\0' * (6 * (15 - len(rtn))) + b'\0' * 2
    for k in keys:
        if k[0] == 'KN':
            r += struct.pack('>ih', 0, 0) + s(k[1], 3) + struct.pack('>b', 1) + b'\0' * 2
        elif k[0] == 'LIT':
            r += struct.pack('>ih', texts.add(k[1]), 0) + b'\0' * 3 + struct.pack('>b', 0) + b'\0' * 2
        else:
            r += b'\0' * 12
    r += b'\0' * (12 * (13 - len(keys)))
    assert len(r) == 500, len(r)
    return r


def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


# PROD VENDOR: fields 0 VENDOR-GROUP, 1 VENDOR, 2 VENDOR-VNAME, 3 VENDOR-STATUS, 4 L_INDEX;
# indexes 0 VENSET1, 1 VENSET2, 2 L_ATVEN; relations 0 VENGROUP, 1 INVOICES; condition 0 ACTIVE.
# APINVOICE: 0 VENDOR-GROUP, 1 VENDOR, 2 INVOICE, 3 INVOICE-DTE, 4 TRAN-INV-AMT. VENGROUP: 1 DESCRIPTION.
t = Texts()
wins = [
    objwin(t, 'VENDOR', 'VEN-MAIN', 'Vendor', [
        (0, -1, 0, 'Group', 4, 0), (1, -1, 0, 'Vendor', 9, 0), (2, -1, 1, 'Name', 30, 0),
        (3, -1, 2, 'Status', 8, 0), (1, 0, 3, 'Group name', 30, 0)]),
    objwin(t, 'VENDOR', 'VEN-ACTIVE', 'Active vendor', [(2, -1, 0, 'Name', 30, 0)], conds=[0]),
    objwin(t, 'VENDOR', 'VEN-NOTES', 'Vendor notes', [], ath='0', athsub='N'),
    objwin(t, 'VENDOR', 'VEN-LINKS', 'Vendor links', [], ath='1', athsub='W', scheme='http'),
]
views = [
    objview(t, 'VENDOR', 1, 'VEN-INVOICES', 'Invoices', [
        (2, -1, 'Invoice', 22), (3, -1, 'Date', 8), (4, -1, 'Amount', 13, 2)]),
]
head = struct.pack('>iiii', 0, 0, STAMP, 0) + s('PROD', 14) + struct.pack('>hh', len(wins), len(views))
head += b'\0' * (64 - len(head))
write(os.path.join(lawdir, 'prod/obj/OrMap'), head + b''.join(wins) + b''.join(views) + t.buf)

# Key numbers (GEN CFKEYNBR of PROD): 100 VENDOR-GROUP, 101 VENDOR.
t = Texts()
rules = [
    scrrule(t, 'SL', 'AP-VENSEL1', 'Vendors by number', ['101'], 'VENDOR', 0, [('KN', '100')],
            dsp=[(1, -1, 'Vendor', 9), (2, -1, 'Name', 30)], rtn=[(1, '101')]),
    scrrule(t, 'SL', 'AP-VENSEL2', 'Vendors by name', ['101'], 'VENDOR', 1, [('KN', '100')],
            dsp=[(2, -1, 'Name', 30), (1, -1, 'Vendor', 9)], rtn=[(1, '101')]),
    scrrule(t, 'SL', 'AP-VGRSEL', 'Vendor groups', ['100'], 'VENGROUP', 0, [],
            dsp=[(0, -1, 'Group', 4), (1, -1, 'Description', 30)], rtn=[(0, '100')]),
    scrrule(t, 'SL', 'AP-MYVEN', 'Vendors of my groups', ['101'], 'VENDOR', 0, [('LIT', '@user.VendorGroup')],
            dsp=[(0, -1, 'Group', 4), (1, -1, 'Vendor', 9), (2, -1, 'Name', 30)], rtn=[(1, '101')]),
    scrrule(t, 'RL', 'AP-VENEXIT', None, ['101'], 'VENDOR', 0, [('KN', '100'), ('KN', '101')],
            rtn=[(2, '')], required=1),
    scrrule(t, 'DT', 'AP-VENDTL', 'Vendor detail', ['101'], 'VENDOR', 0, [('KN', '100'), ('KN', '101')]),
    scrrule(t, 'KV', 'AP-VENKV', 'Vendors of the group', ['100'], 'VENDOR', 0, [('KN', '100')],
            dsp=[(1, -1, 'Vendor', 9), (2, -1, 'Name', 30), (3, -1, 'Status', 8)]),
]
head = struct.pack('>iiii', 0, 0, STAMP, 500 * len(rules)) + s('AP', 2) + struct.pack('>hh', 0, len(rules))
head += b'\0' * (48 - len(head))
write(os.path.join(lawdir, 'prod/obj/AP.SrMap'), head + b''.join(rules) + t.buf)
