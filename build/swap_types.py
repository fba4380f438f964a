#!/usr/bin/env python3
"""Swaps two resource type ids of package 0x7f after aapt v1 has linked the resources.

usage: swap_types.py <resources.ap_> <R.txt> <typeA> <typeB>      (e.g. 1 3: attr -> 0x7f03....)

aapt v1 always gives `attr` type id 1; this rewrites, in place and consistently:
  * resources.arsc: typeSpec/type chunk ids (chunks re-sorted by id, each type after its spec),
    the type-name string pool, reference/attribute values, bag parents and bag keys
    (bags re-sorted by key);
  * every binary XML in the .ap_: the attribute resource map and the typed attribute values;
  * R.txt: every 0x7fAA..../0x7fBB.... id.
Other zip entries are copied byte for byte, in the same order.
Formats: AOSP frameworks/base/libs/androidfw/include/androidfw/ResourceTypes.h.
"""
import os, re, struct, sys, zlib

U16, U32 = struct.Struct('<H'), struct.Struct('<I')
REF_TYPES = (0x01, 0x02, 0x07, 0x08)  # TYPE_REFERENCE, _ATTRIBUTE, _DYNAMIC_REFERENCE, _DYNAMIC_ATTRIBUTE


class Swapper:
    def __init__(self, a, b):
        self.a, self.b = a, b

    def id(self, x):
        if x >> 24 == 0x7f and (x >> 16) & 0xff in (self.a, self.b):
            t = self.b if (x >> 16) & 0xff == self.a else self.a
            return (x & 0xff00ffff) | t << 16
        return x

    def u32(self, buf, off):  # returns whether the id changed
        x = U32.unpack_from(buf, off)[0]
        y = self.id(x)
        U32.pack_into(buf, off, y)
        return y != x

    def value(self, buf, off):  # Res_value {size u16, res0 u8, dataType u8, data u32}
        if buf[off + 3] in REF_TYPES:
            self.u32(buf, off + 4)

    # ---- resources.arsc ------------------------------------------------------------------
    def arsc(self, buf):
        typ, hsize, size = struct.unpack_from('<HHI', buf, 0)
        assert typ == 0x0002 and size == len(buf), 'not a resource table'
        pos = hsize
        while pos < size:
            ctyp, chs, csize = struct.unpack_from('<HHI', buf, pos)
            if ctyp == 0x0200 and U32.unpack_from(buf, pos + 8)[0] == 0x7f:
                self.package(buf, pos, chs, csize)
            pos += csize

    def package(self, buf, start, hsize, size):
        type_strings = start + U32.unpack_from(buf, start + 8 + 4 + 256)[0]
        self.type_pool(buf, type_strings)
        chunks, pos, end = [], start + hsize, start + size
        while pos < end:
            ctyp, chs, csize = struct.unpack_from('<HHI', buf, pos)
            assert csize >= 8 and pos + csize <= end, 'bad chunk in package'
            if ctyp in (0x0202, 0x0201):  # RES_TABLE_TYPE_SPEC_TYPE / RES_TABLE_TYPE_TYPE
                old = buf[pos + 8]
                if old in (self.a, self.b):
                    buf[pos + 8] = self.b if old == self.a else self.a
                if ctyp == 0x0201:
                    self.type_chunk(buf, pos, chs)
            chunks.append((ctyp, pos, csize))
            pos += csize
        # Re-emit the typeSpec/type chunks by ascending (new) id, each spec before its types.
        typed = [i for i, c in enumerate(chunks) if c[0] in (0x0201, 0x0202)] or [0, -1]
        block = chunks[typed[0]:typed[-1] + 1]
        assert all(c[0] in (0x0201, 0x0202) for c in block), 'unexpected chunk between types'
        key = lambda c: (buf[c[1] + 8], c[0] != 0x0202)  # id, then spec before types (stable)
        out = b''.join(bytes(buf[p:p + n]) for _, p, n in sorted(block, key=key))
        if block:
            buf[block[0][1]:block[0][1] + len(out)] = out

    def type_pool(self, buf, off):  # ResStringPool_header; swap string offsets a-1 and b-1
        typ, hs, _, count, styles, flags = struct.unpack_from('<HHIIII', buf, off)
        assert typ == 0x0001 and max(self.a, self.b) <= count, 'type string pool too small'
        for base, n in ((off + hs, count), (off + hs + 4 * count, styles)):
            if max(self.a, self.b) <= n:
                ia, ib = base + 4 * (self.a - 1), base + 4 * (self.b - 1)
                buf[ia:ia + 4], buf[ib:ib + 4] = buf[ib:ib + 4], buf[ia:ia + 4]
        U32.pack_into(buf, off + 16, flags & ~1)  # no longer SORTED

    def type_chunk(self, buf, pos, hsize):
        assert buf[pos + 9] & 0x03 == 0, 'sparse/offset16 type chunks are not supported (not aapt v1)'
        count, entries_start = struct.unpack_from('<II', buf, pos + 12)
        base, seen = pos + entries_start, set()
        for o in struct.unpack_from(f'<{count}I', buf, pos + hsize):
            if o == 0xffffffff or o in seen:  # shared entries must only be swapped once
                continue
            seen.add(o)
            e = base + o
            esize, eflags = struct.unpack_from('<HH', buf, e)
            assert eflags & 0x08 == 0, 'compact entries are not supported (not aapt v1)'
            if eflags & 0x01:  # FLAG_COMPLEX: ResTable_map_entry {.., parent, count} + maps
                self.u32(buf, e + 8)
                n = U32.unpack_from(buf, e + 12)[0]
                maps, keys_changed = e + esize, False
                for j in range(n):
                    keys_changed |= self.u32(buf, maps + 12 * j)  # ResTable_map.name
                    self.value(buf, maps + 12 * j + 4)
                if keys_changed:  # bag items must stay sorted by key (parent/child merging)
                    items = sorted((bytes(buf[m:m + 12]) for m in range(maps, maps + 12 * n, 12)),
                                   key=lambda it: U32.unpack_from(it)[0])
                    buf[maps:maps + 12 * n] = b''.join(items)
            else:
                self.value(buf, e + esize)

    # ---- binary XML ----------------------------------------------------------------------
    def xml(self, buf, name):
        _, hsize, size = struct.unpack_from('<HHI', buf, 0)
        pos, end = hsize, min(size, len(buf))
        while pos + 8 <= end:
            ctyp, chs, csize = struct.unpack_from('<HHI', buf, pos)
            if csize < 8:
                raise ValueError(f'{name}: bad chunk at {pos}')
            if ctyp == 0x0180:  # RES_XML_RESOURCE_MAP_TYPE
                for off in range(pos + chs, pos + csize, 4):
                    self.u32(buf, off)
            elif ctyp == 0x0102:  # RES_XML_START_ELEMENT_TYPE
                ext = pos + chs
                astart, asize, acount = struct.unpack_from('<HHH', buf, ext + 8)
                for k in range(acount):
                    self.value(buf, ext + astart + k * asize + 12)  # {ns, name, rawValue, value}
            elif ctyp == 0x0104:  # RES_XML_CDATA_TYPE {data, typedValue}
                self.value(buf, pos + chs + 4)
            pos += csize


def rewrite_zip(path, fix):
    """Rewrites the zip at `path`, replacing entries for which fix(name, data) returns bytes."""
    z = open(path, 'rb').read()
    eocd = z.rfind(b'PK\x05\x06')
    assert eocd >= 0, 'no zip end record'
    count, cd_size, cd_off = struct.unpack_from('<HII', z, eocd + 10)
    cds, p = [], cd_off
    for _ in range(count):
        assert z[p:p + 4] == b'PK\x01\x02', 'bad central directory'
        n, m, k = struct.unpack_from('<HHH', z, p + 28)
        cds.append((p, 46 + n + m + k, z[p + 46:p + 46 + n].decode('utf-8', 'replace')))
        p += 46 + n + m + k
    offs = sorted({U32.unpack_from(z, c[0] + 42)[0] for c in cds} | {cd_off})
    nxt = dict(zip(offs, offs[1:]))
    out, cd_out = bytearray(), bytearray()
    for p, clen, name in cds:
        cd = bytearray(z[p:p + clen])
        lo = U32.unpack_from(cd, 42)[0]
        method, csize, usize = U16.unpack_from(cd, 10)[0], *struct.unpack_from('<II', cd, 20)
        n, m = struct.unpack_from('<HH', z, lo + 26)
        dstart = lo + 30 + n + m
        raw = z[dstart:dstart + csize]
        data = raw if method == 0 else zlib.decompress(raw, -15) if method == 8 else None
        new = fix(name, data) if data is not None and len(data) == usize else None
        U32.pack_into(cd, 42, len(out))
        if new is None:
            out += z[lo:nxt[lo]]  # header, data and any data descriptor, untouched
        else:
            if method == 8:
                c = zlib.compressobj(9, zlib.DEFLATED, -15)
                comp = c.compress(new) + c.flush()
            else:
                comp = new
            hdr = bytearray(z[lo:dstart])
            for h, fo in ((hdr, 6), (cd, 8)):  # clear 'data descriptor' flag
                U16.pack_into(h, fo, U16.unpack_from(h, fo)[0] & ~0x08)
            for h, co in ((hdr, 14), (cd, 16)):
                struct.pack_into('<III', h, co, zlib.crc32(new), len(comp), len(new))
            out += hdr + comp
        cd_out += cd
    end = bytearray(z[eocd:])
    struct.pack_into('<II', end, 12, len(cd_out), len(out))
    write(path, bytes(out + cd_out + end))


def write(path, data):  # atomic: a failed run leaves the input as it was
    with open(path + '.tmp', 'wb') as f:
        f.write(data)
    os.replace(path + '.tmp', path)


def main():
    ap, rtxt, a, b = sys.argv[1], sys.argv[2], int(sys.argv[3], 0), int(sys.argv[4], 0)
    assert 1 <= a <= 0xff and 1 <= b <= 0xff and a != b, 'type ids must differ and be 1..255'
    if not os.path.isfile(rtxt):  # aapt v1 writes --output-text-symbols only together with -J
        sys.exit(f'swap_types: {rtxt} not found (did aapt run with -J <dir>?)')
    s = Swapper(a, b)

    def fix(name, data):
        if name == 'resources.arsc':
            buf = bytearray(data)
            s.arsc(buf)
            return bytes(buf)
        if (name.endswith('.xml') and data[:4] == b'\x03\x00\x08\x00'
                and not name.startswith(('res/raw', 'assets/'))):
            buf = bytearray(data)
            s.xml(buf, name)
            return bytes(buf) if buf != data else None
        return None

    rewrite_zip(ap, fix)
    pat = re.compile(r'0x7f([0-9a-fA-F]{2})([0-9a-fA-F]{4})\b')
    sub = lambda m: '0x%08x' % s.id(int(m.group(0), 16))
    write(rtxt, pat.sub(sub, open(rtxt, encoding='utf-8').read()).encode('utf-8'))


if __name__ == '__main__':
    main()
