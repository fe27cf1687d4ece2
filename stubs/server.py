#!/usr/bin/env python3
"""Local stand-in for the operator's TV-listing and remote-DVR web service.

It answers the client's requests (package com.zentano.rdvr) in local runs and tests. Sign-in,
recording times, DVR lists and changes, search, programme details and the listing databases are
all worked out from stubs/data.json and this process's own state. Recordings and box names/order
are kept in memory only, so a restart resets them. Airings are generated, not stored: each channel
repeats its daily grid from 05:00, so every listing day has a full schedule.

    python3 stubs/server.py [port]        # 127.0.0.1 only, default port 8642

Endpoints (all GET). src/main/res/values/urls.xml points the client here.
  /sso?deviceId=D                                   device sign-in           -> sign-in reply
  /login?username=U&password=P&deviceId=D           password sign-in         -> sign-in reply
  /loginToken?v=1&AuthToken&optimum_id&deviceId     stored-token sign-in     -> sign-in reply
  /schedule?v=1&home_id&serial_number&AuthToken&optimum_id&deviceId  recording times (ProgramTimes)
  /dvr/recorded?v=1&... /dvr/scheduled?v=1&...      (same parameters)        -> Recording lists
  /dvr/erase?v=1&...&call_sign&start_time&end_time  delete/cancel from the DVR screens
  /dvr/rename?v=1&AuthToken&optimum_id&deviceId&box1=<serial>%7C<name>  (admin only)
  /dvr/default?v=1&AuthToken&optimum_id&serial_number&deviceId          (moves the box first)
  /dvr/memory?v=1&home_id&serial_number&...         -> FreeMemory (percent free)
  /record?  /recordAll?  /delete?                   D + channel_num, call_sign, start_time, ...
  /search?v=1&...                                   w | os=vp:br:G<n> | os=sr:<SH id> | fid=<STID>
  /details?name=<EVENT_ID>&hubId=...                programme details
  /db/<hub>/<yyyyMMdd>.sqlite.gz  (also /data/...)  gzip'd SQLite listing of one listing day

DOM replies carry Code (0 = success) and Message. Codes used: 1 bad or missing parameter,
2 wrong user name or password, 3 unknown token / not signed in, 4 device not registered,
5 DVR not on the account, 6 no such channel or programme, 7 not a series, 8 already scheduled,
9 DVR full, 10 no matching recording, 11 not the account administrator, 12 no DVR service,
13 bad recording time, 14 tuner conflict.
"""
import copy
import gzip
import json
import os
import re
import sqlite3
import sys
import tempfile
import threading
import traceback
from datetime import date, datetime, time, timedelta
from functools import lru_cache
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, unquote_plus
from xml.sax.saxutils import escape

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json')))
DAY_START = 5        # a listing day, and one .sqlite file, runs from 05:00 to 05:00
AHEAD_DAYS = 7       # search and record-all look this far (from today 00:00), as the client records
DB_DAYS = (-2, 12)   # listing files served for today-2 .. today+12

CHANNELS = DATA['channels']
BY_CALL = {c['callsign'].upper(): c for c in CHANNELS}
BY_STID = {c['stid']: c for c in CHANNELS}
PROGS = DATA['programs']
for _pid, _p in PROGS.items():
    _p['id'] = _pid
RATING_ID = {(kind, name): i for i, kind, name in DATA['ratings']}
HUBS = DATA['hubs']
CAPACITY, TUNERS = DATA['dvr']['capacity_hours'], DATA['dvr']['tuners']

LOCK = threading.RLock()
USERS = {u['user'].lower(): u for u in copy.deepcopy(DATA['users'])}
RECS = []            # recordings of all boxes: dicts made by add_recording
SEQ = [0]


class Fail(Exception):
    """A refusal answered as <Code>code</Code><Message>msg</Message>."""
    def __init__(self, code, msg):
        super().__init__(msg)
        self.code, self.msg = code, msg


class NotFound(Exception):
    pass


# ---------------------------------------------------------------- schedule (generated airings)

def listing_date(t):
    return (t - timedelta(hours=DAY_START)).date()


@lru_cache(maxsize=64)
def listing_day(day):
    """Every airing of listing day `day` (05:00 to 05:00 next day), by channel, then time."""
    out, day_end = [], datetime.combine(day + timedelta(days=1), time(DAY_START))
    for ch in CHANNELS:
        grid = BY_CALL[ch['grid_of']]['grid'] if 'grid_of' in ch else ch['grid']
        t, i, seen = datetime.combine(day, time(DAY_START)), 0, {}
        while t < day_end:
            pid, minutes, *flags = grid[i % len(grid)]
            i += 1
            end = min(t + timedelta(minutes=minutes), day_end)
            prog, occ = PROGS[pid], seen.get(pid, 0)
            seen[pid] = occ + 1
            eps = prog.get('episodes')
            out.append({'ch': ch, 'start': t, 'end': end, 'prog': prog,
                        'ep': eps[(day.toordinal() + occ) % len(eps)] if eps else None,
                        'new': 'new' in flags and i <= len(grid),   # first pass of the day only
                        'live': 'live' in flags,
                        'eid': int(ch['stid'] + t.strftime('%Y%m%d%H%M'))})
            t = end
    return out


def airings(t0, t1, hd=True):
    """Airings that overlap [t0, t1), by time then channel; hd=False leaves out HD-only channels."""
    d, out = listing_date(t0), []
    while d <= listing_date(t1):
        out += [a for a in listing_day(d) if a['end'] > t0 and a['start'] < t1
                and (hd or not a['ch'].get('hd_only'))]
        d += timedelta(days=1)
    return sorted(out, key=lambda a: (a['start'], a['ch']['num']))


def airing_at(ch, t):
    """The airing on channel ch that contains instant t, or None."""
    return next((a for a in listing_day(listing_date(t)) if a['ch'] is ch and a['start'] <= t < a['end']), None)


def airing_by_event(eid):
    m = re.fullmatch(r'(\d+)(\d{12})', eid or '')
    ch = m and BY_STID.get(m.group(1))
    if not ch:
        return None
    t = datetime.strptime(m.group(2), '%Y%m%d%H%M')
    a = airing_at(ch, t)
    return a if a and a['start'] == t else None


def is_series(prog):
    return prog['id'].startswith('SH')


def description(a):
    return (a['ep'] or {}).get('desc') or a['prog'].get('desc') or a['prog']['title']


def genre_names(prog):
    return [DATA['genres'][str(g)] for g in prog['genres'] if str(g) in DATA['genres']]


def rating_names(prog):
    return [r for r in (prog.get('tv'), prog.get('mpaa')) if r]


def chan_num(ch, hub):
    return ch['num'] + HUBS.get(str(hub), {}).get('offset', 0)


def today0():
    return datetime.combine(date.today(), time(0))


def t14(s, name):
    try:
        return datetime.strptime((s or '')[:14], '%Y%m%d%H%M%S')
    except ValueError:
        raise Fail(1, 'Bad %s: %s (expected yyyyMMddHHmmss).' % (name, s))


def f14(t):
    return t.strftime('%Y%m%d%H%M%S')


# ---------------------------------------------------------------- XML

def x(tag, val):
    return '<%s>%s</%s>' % (tag, escape(str(val)), tag)


def wrap(tag, val):
    """Search values the client reads one element deep: <T><v>Title</v></T>."""
    return '<%s><v>%s</v></%s>' % (tag, escape(str(val)), tag)


def doc(root, body):
    # ASCII only (the pull-parsed replies are read as ISO-8859-2), no whitespace between elements.
    return ('<?xml version="1.0" encoding="UTF-8"?><%s>%s</%s>' % (root, body, root)).encode('ascii', 'xmlcharrefreplace')


def reply(code=0, msg='SUCCESS', body='', root='Response'):
    return doc(root, x('Code', code) + x('Message', msg or 'SUCCESS') + body)


class Query:
    """The query string, split by hand: repeated names (os) are kept and raw values stay available."""
    def __init__(self, qs):
        self.raw = {}
        for part in qs.split('&'):
            if part:
                k, _, v = part.partition('=')
                self.raw.setdefault(unquote_plus(k), []).append(v)

    def all(self, k):
        return [unquote_plus(v) for v in self.raw.get(k, [])]

    def get(self, k, default=None):
        v = self.all(k)
        return v[0].strip() if v else default

    def need(self, k):
        v = self.get(k)
        if v in (None, '', 'null'):
            raise Fail(1, 'Missing parameter: %s.' % k)
        return v

    def int(self, k, default):
        v = self.get(k)
        if v in (None, '', 'null'):
            return default
        if not re.fullmatch(r'-?\d+', v):
            raise Fail(1, 'Bad %s: %s.' % (k, v))
        return int(v)


# ---------------------------------------------------------------- accounts

def signed_user(q):
    u = USERS.get((q.get('optimum_id') or '').lower())
    if not u or q.get('AuthToken') != u['token']:
        raise Fail(3, 'Your session has expired. Please sign in again.')
    return u


def dvr_user(q):
    u = signed_user(q)
    if u['dvr'] != 'Y':
        raise Fail(12, 'Your account does not include the remote DVR service.')
    return u


def user_box(u, q):
    if q.get('home_id') not in (None, str(u['home_id'])):
        raise Fail(5, 'This DVR does not belong to your home.')
    serial = q.need('serial_number')
    box = next((b for b in u['boxes'] if b['serial'] == serial), None)
    if not box:
        raise Fail(5, 'DVR %s is not on this account.' % serial)
    return box


def signin_reply(u):
    boxes = ''.join('<Box>%s%s%s</Box>' % (x('SerialNumber', b['serial']), x('Alias', b['alias']),
                                           x('BoxType', b['type'])) for b in u['boxes'])
    body = (x('OptimumId', u['user']) + x('AuthToken', u['token']) + x('HomeId', u['home_id'])
            + x('HubId', u['hub_id']) + x('EnhancedHubId', u['enhanced_hub_id']) + x('Admin', u['admin'])
            + x('DVREntitlementFlag', u['dvr']) + x('OOLServiceFlag', u['ool'])
            + x('OptedInFlag', u['opted_in']) + '<Boxes>' + boxes + '</Boxes>')
    return reply(0, 'SUCCESS', body, 'LoginResponse')


def h_sso(q):
    dev = q.get('deviceId') or ''
    u = next((u for u in USERS.values() if dev and dev in u.get('devices', [])), None)
    if not u:
        raise Fail(4, 'This device is not registered for automatic sign-in. Please sign in.')
    return signin_reply(u)


def h_login(q):
    u = USERS.get(q.need('username').lower())
    if not u or q.all('password')[:1] != [u['password']]:
        raise Fail(2, 'The user name or password you entered is incorrect.')
    return signin_reply(u)


def h_login_token(q):
    return signin_reply(signed_user(q))


# ---------------------------------------------------------------- recordings

def add_recording(box, a, start, end, series=0, group=None, save_days=0, keep=0):
    """Checks a recording of airing a from start to end on box and adds it, or raises Fail."""
    recs = [r for r in RECS if r['serial'] == box['serial']]
    if any(r['ch'] is a['ch'] and r['start'] < end and start < r['end'] for r in recs):
        raise Fail(8, '%s is already scheduled to record on %s.' % (a['prog']['title'], box['alias']))
    if sum(1 for r in recs if r['start'] < end and start < r['end']) >= TUNERS:
        raise Fail(14, '%s is already recording %d programs at that time.' % (box['alias'], TUNERS))
    if used_minutes(box) + (end - start).total_seconds() / 60 > CAPACITY[box['type'].upper()] * 60:
        raise Fail(9, '%s is full. Delete some recordings and try again.' % box['alias'])
    SEQ[0] += 1
    RECS.append({'id': SEQ[0], 'serial': box['serial'], 'ch': a['ch'], 'a': a, 'start': start, 'end': end,
                 'series': series, 'group': group, 'save_days': save_days, 'keep': keep})


def record_series(box, a, start, end, mode, keep, save_days):
    """Records a and each later airing of its series up to today + AHEAD_DAYS. mode (all_episodes):
    1 = new episodes on this channel, 3 = new and repeats on this channel, 4 = every channel (as the
    app's saveAllEpisodes labels say). Returns the count."""
    SEQ[0] += 1
    group, count, first_fail = SEQ[0], 0, None
    for b in airings(a['start'], today0() + timedelta(days=AHEAD_DAYS), box['type'].upper() == 'HD'):
        this = b['eid'] == a['eid']
        if not this and (b['prog'] is not a['prog'] or (mode != 4 and b['ch'] is not a['ch'])
                           or (mode == 1 and not b['new'])):
            continue
        try:
            add_recording(box, b, start if this else b['start'], end if this else b['end'],
                          1, group, save_days, keep)
            count += 1
        except Fail as f:
            first_fail = first_fail or f
    if not count:
        raise first_fail or Fail(6, 'No upcoming episodes of %s were found.' % a['prog']['title'])
    return count


def used_minutes(box):
    return box.get('preloaded_hours', 0) * 60 + sum(
        (r['end'] - r['start']).total_seconds() / 60 for r in RECS if r['serial'] == box['serial'])


def purge():
    """Drops recordings past their saveDays and series episodes beyond save_episodes."""
    now, kept = datetime.now(), {}
    for r in sorted(RECS, key=lambda r: r['start'], reverse=True):
        if r['end'] > now:
            continue
        if r['save_days'] and r['end'] + timedelta(days=r['save_days']) < now:
            RECS.remove(r)
        elif r['keep'] and r['group']:
            kept[r['group']] = kept.get(r['group'], 0) + 1
            if kept[r['group']] > r['keep']:
                RECS.remove(r)


def find_recording(box, ch, start, end):
    """The recording on box and channel ch that the client means: same start, else the one that
    overlaps [start, end) (or contains start) nearest to start. The client may send its adjusted
    start (>= now + 5 min), a ProgramTimes value or the search RECST."""
    cands = [r for r in RECS if r['serial'] == box['serial'] and r['ch'] is ch]
    exact = [r for r in cands if r['start'] == start]
    near = [r for r in cands if r['start'] < max(end, start + timedelta(minutes=1)) and start < r['end']
            or r['a']['start'] <= start < r['a']['end']]
    pick = exact or sorted(near, key=lambda r: abs((r['start'] - start).total_seconds()))
    if not pick:
        raise Fail(10, 'No recording on %s matches that channel and time.' % box['alias'])
    return pick[0]


def channel_of(q, u):
    ch = BY_CALL.get((q.get('call_sign') or '').upper())
    num = q.get('channel_num') or ''
    if not ch and num.isdigit():
        ch = next((c for c in CHANNELS if chan_num(c, u['hub_id']) == int(num)), None)
    if not ch:
        raise Fail(6, 'Unknown channel %s %s.' % (num, q.get('call_sign') or ''))
    return ch


def recording_xml(r, u):
    a = r['a']
    title = a['prog']['title']
    desc = ('"%s" %s' % (a['ep']['title'], description(a))) if a['ep'] else description(a)
    return '<Recording>%s%s%s%s%s%s%s</Recording>' % (
        x('CallSign', r['ch']['callsign']), x('ChannelNum', chan_num(r['ch'], u['hub_id'])),
        x('ShowName', title), x('Series', r['series']), x('Description', desc),
        x('StartTime', f14(r['start'])), x('EndTime', f14(r['end'])))


def box_list(q, recorded, root):
    u = dvr_user(q)
    box = user_box(u, q)
    with LOCK:
        purge()
        now = datetime.now()
        recs = [r for r in RECS if r['serial'] == box['serial'] and (r['end'] <= now) == recorded]
        recs.sort(key=lambda r: r['start'], reverse=recorded)
        return reply(0, 'SUCCESS', ''.join(recording_xml(r, u) for r in recs), root)


def h_record(q, every):
    u = dvr_user(q)
    box = user_box(u, q)
    ch = channel_of(q, u)
    start, end = t14(q.need('start_time'), 'start_time'), t14(q.need('end_time'), 'end_time')
    if end <= start:
        raise Fail(13, 'The end time must be after the start time.')
    if end <= datetime.now():
        raise Fail(13, 'The program has already aired and cannot be recorded.')
    if ch.get('hd_only') and box['type'].upper() != 'HD':
        raise Fail(6, '%s is not available on %s.' % (ch['callsign'], box['alias']))
    a = airing_at(ch, start)
    if not a:
        raise Fail(6, 'No program is scheduled on %s at that time.' % ch['callsign'])
    with LOCK:
        if not every:
            add_recording(box, a, start, end, 0, None, q.int('saveDays', 0))
            return reply(0, '%s will be recorded on %s.' % (a['prog']['title'], box['alias']))
        if not is_series(a['prog']):
            raise Fail(7, '%s is not a series. Record this episode instead.' % a['prog']['title'])
        mode = q.int('all_episodes', 1)
        if mode not in (1, 3, 4):
            raise Fail(1, 'Bad all_episodes: %s.' % mode)
        n = record_series(box, a, start, end, mode, q.int('save_episodes', 0), q.int('saveDays', 0))
        return reply(0, '%d episode%s of %s will be recorded on %s.' % (n, 's'[:n != 1], a['prog']['title'], box['alias']))


def remove_recording(q, u, box):
    ch = channel_of(q, u)
    start = t14(q.need('start_time'), 'start_time')
    end = t14(q.get('end_time'), 'end_time') if q.get('end_time') not in (None, '', 'null') else start
    with LOCK:
        r = find_recording(box, ch, start, end)
        RECS.remove(r)
        done = 'deleted' if r['end'] <= datetime.now() else 'cancelled'
        return reply(0, 'The recording of %s has been %s.' % (r['a']['prog']['title'], done))


def h_delete(q):
    """Delete_Episode_url (cancel from lists/details) and dvr/erase (DVR screens): same rule."""
    u = dvr_user(q)
    return remove_recording(q, u, user_box(u, q))


def h_rename(q):
    u = dvr_user(q)
    if u['admin'] != 'Y':
        raise Fail(11, 'Only the account administrator can rename DVRs.')
    # box1 = <serial>%7C<name>; the name comes unencoded, so '+' is kept as it is.
    serial, _, name = unquote((q.raw.get('box1') or [''])[0]).partition('|')
    name = name.strip()
    box = next((b for b in u['boxes'] if b['serial'] == serial.strip()), None)
    if not box:
        raise Fail(5, 'DVR %s is not on this account.' % serial)
    if not 1 <= len(name) <= 32:
        raise Fail(1, 'A DVR name must have 1 to 32 characters.')
    with LOCK:
        box['alias'] = name
    return reply(0, 'The DVR has been renamed to %s.' % name)


def h_default(q):
    u = dvr_user(q)
    box = user_box(u, q)
    with LOCK:
        u['boxes'].remove(box)
        u['boxes'].insert(0, box)
    return reply(0, '%s is now your default DVR.' % box['alias'])


def h_memory(q):
    u = dvr_user(q)
    box = user_box(u, q)
    with LOCK:
        purge()
        free = 100 - round(100 * used_minutes(box) / (CAPACITY[box['type'].upper()] * 60))
    return reply(0, 'SUCCESS', x('FreeMemory', max(0, min(100, free))))


def h_schedule(q):
    """Recording times of a box (the client's ProgramTimes): upcoming and running recordings."""
    u = dvr_user(q)
    box = user_box(u, q)
    with LOCK:
        recs = sorted((r for r in RECS if r['serial'] == box['serial'] and r['end'] > datetime.now()),
                      key=lambda r: r['start'])
        return reply(0, 'SUCCESS', ''.join(recording_xml(r, u) for r in recs), 'ScheduleResponse')


# ---------------------------------------------------------------- search and details

def search_results(key, text, hd):
    """('CF', prog) folders and ('CI', airing) items for a search key."""
    now = datetime.now()
    ahead = airings(now, today0() + timedelta(days=AHEAD_DAYS), hd)
    if key.startswith('sr:'):
        return [('CI', a) for a in ahead if a['prog']['id'] == key[3:]]
    if key.startswith('fid:'):
        return [('CI', a) for a in ahead if a['ch']['stid'] == key[4:]]
    if key.startswith('vp:br:SynWhatsOnNow'):
        return [('CI', a) for a in sorted(ahead, key=lambda a: a['ch']['num']) if a['start'] <= now]
    if key == 'w':
        text = (text or '').strip().lower()
        match = (lambda p: text in p['title'].lower()) if text else (lambda p: False)
    elif re.fullmatch(r'vp:br:G\d+', key):
        match = lambda p: int(key[7:]) in p['genres']
    else:
        return []
    progs = {a['prog']['id']: a['prog'] for a in ahead if match(a['prog'])}
    folders = sorted((p for p in progs.values() if is_series(p)), key=lambda p: p['title'])
    return [('CF', p) for p in folders] + [('CI', a) for a in ahead if a['prog']['id'] in progs
                                           and not is_series(a['prog'])]


def ci_xml(a, hub, rec, sc):
    p, ch, s = a['prog'], a['ch'], a['start']
    attrs = [f for f, on in (('NEW', a['new']), ('LIVE', a['live']), ('TBR', rec)) if on]
    return ''.join([
        '<CI>', wrap('T', p['title']), wrap('D', description(a)),
        wrap('EPT', a['ep']['title']) if a['ep'] else '',
        ''.join(wrap('C', ' '.join(c)) for c in p.get('cast', [])),
        wrap('VC', chan_num(ch, hub)), wrap('CS', ch['callsign']),
        ''.join(wrap('GN', g) for g in genre_names(p)),
        x('ATTR', ','.join(attrs)) if attrs else '',
        x('RECST', f14(rec['start'])) + x('RECET', f14(rec['end'])) if rec else '',
        x('RA', ', '.join(rating_names(p))), x('SHID', a['ep']['id'] if a['ep'] else p['id']),
        x('STID', ch['stid']), x('SC', sc) if sc else '',
        x('os', '%s:%s:%04d:%02d:%02d:%02d:%02d:%d' % (ch['stid'], chan_num(ch, hub), s.year, s.day, s.month,
                                                     s.hour, s.minute, (a['end'] - s).total_seconds())),
        '</CI>'])


def cf_xml(p, sc):
    return ''.join(['<CF>', wrap('T', p['title']), wrap('D', p['desc']),
                    ''.join(wrap('GN', g) for g in genre_names(p)),
                    x('SC', sc) if sc else '', x('os', 'sr:' + p['id']), '</CF>'])


def h_search(q):
    """Predictive (w), category (os=vp:br:G<n>), series (os=sr:<id>) and channel (fid) searches.
    Pages: RPR items each; od = pg:<next offset>:<key>, sent back as the last os."""
    u = USERS.get((q.get('username') or '').lower())
    hub = (re.search(r'@(\d+)\.', q.get('XPID') or '') or [None, None])[1]
    size = max(1, min(100, q.int('RPR', 10)))
    oses = q.all('os')
    pages = [o for o in oses if o.startswith('pg:')]
    keys = [o for o in oses if o and not o.startswith('pg:')]
    _, off, pkey = (pages[-1].split(':', 2) + ['', ''])[:3] if pages else ('', '0', '')
    off = int(off) if off.isdigit() else 0
    sc = q.get('sc')
    key = ('w' if q.get('w') is not None else 'fid:' + q.get('fid') if q.get('fid') else keys[0] if keys
           else pkey or (sc if sc not in (None, '', 'null') else ''))
    with LOCK:
        box = u['boxes'][0] if u else None
        recs = [r for r in RECS if box and r['serial'] == box['serial'] and r['end'] > datetime.now()]
        items = search_results(key, q.get('w'), q.get('PN') == '4')
        body = []
        for kind, it in items[off:off + size]:
            if kind == 'CF':
                body.append(cf_xml(it, key if key != 'w' else None))
            else:
                rec = next((r for r in recs if r['ch'] is it['ch'] and r['start'] < it['end']
                            and it['start'] < r['end']), None)
                body.append(ci_xml(it, hub, rec, key if key != 'w' else None))
    more = off + size < len(items)
    return doc('SearchResults', x('Count', len(items)) + ''.join(body)
               + (x('od', 'pg:%d:%s' % (off + size, key)) if more else ''))


def h_details(q):
    a = airing_by_event(q.get('name'))
    if not a:
        raise NotFound('No programme with EVENT_ID %s.' % q.get('name'))
    p, hub = a['prog'], q.get('hubId')
    later = [b for b in airings(a['end'], today0() + timedelta(days=AHEAD_DAYS), True) if b['prog'] is p][:5]
    return doc('ProgramDetails', ''.join([
        x('PROGRAM_TYPE', 'Series') if is_series(p) else '', x('TITLE', p['title']),
        x('EPISODE_TITLE', a['ep']['title']) if a['ep'] else '', x('DESCRIPTION', description(a)),
        ''.join(x('GENRE', g) for g in genre_names(p)),
        '<CAST>' + ''.join('<MEMBER>%s%s</MEMBER>' % (x('FIRST', f), x('LAST', l)) for f, l in p.get('cast', [])) + '</CAST>',
        x('HOST', p['host']) if p.get('host') else '', x('RATING', ', '.join(rating_names(p))),
        '<MORE_AIRING_DATES>' + ''.join('<AIRING>%s%s%s</AIRING>' % (
            x('CALLSIGN', b['ch']['callsign']), x('CHANNEL', chan_num(b['ch'], hub)), x('START', f14(b['start'])))
            for b in later) + '</MORE_AIRING_DATES>']))


# ---------------------------------------------------------------- listing database

@lru_cache(maxsize=32)
def listing_db(hub, day):
    """gzip'd SQLite of one listing day for one hub: tables guide, channel_lineup, lookup."""
    lineup = [c for c in CHANNELS if HUBS[hub]['hd'] or not c.get('hd_only')]
    db = sqlite3.connect(':memory:')
    db.executescript('''
        CREATE TABLE guide (EVENT_ID INTEGER PRIMARY KEY, TMS_PRGSVC TEXT, START_TIME TEXT, DURATION TEXT,
                            TITLE TEXT, EPISODE_TITLE TEXT, GENRES TEXT, TV_RATING TEXT, MPAA_RATING TEXT);
        CREATE TABLE channel_lineup (CHANNEL_POS INTEGER, CALLSIGN TEXT, TRIB_ID TEXT);
        CREATE TABLE lookup (lookup_id INTEGER, type TEXT, name TEXT);''')
    db.executemany('INSERT INTO channel_lineup VALUES (?,?,?)',
                   [(chan_num(c, hub), c['callsign'], c['stid']) for c in lineup])
    db.executemany('INSERT INTO lookup VALUES (?,?,?)', DATA['ratings'])
    rows = []
    for a in listing_day(day):
        if a['ch'] in lineup:
            p = a['prog']
            tv, mpaa = RATING_ID.get(('TV-RATINGS', p.get('tv'))), RATING_ID.get(('MPAA-RATING', p.get('mpaa')))
            rows.append((a['eid'], a['ch']['stid'], a['start'].strftime('%Y-%m-%d %H:%M:%S.0'),
                         '%d ' % ((a['end'] - a['start']).total_seconds() // 60), p['title'],
                         a['ep']['title'] if a['ep'] else None,
                         ','.join([str(g) for g in p['genres']] + (['17'] if a['new'] else [])),
                         None if tv is None else str(tv), None if mpaa is None else str(mpaa)))
    db.executemany('INSERT INTO guide VALUES (?,?,?,?,?,?,?,?,?)', rows)
    db.commit()
    if hasattr(db, 'serialize'):                    # Python 3.11+
        data = db.serialize()
    else:
        with tempfile.TemporaryDirectory() as tmp:
            out = sqlite3.connect(os.path.join(tmp, 'l.sqlite'))
            db.backup(out)
            out.close()
            data = open(os.path.join(tmp, 'l.sqlite'), 'rb').read()
    db.close()
    return gzip.compress(data, mtime=0)


def h_listing(hub, ymd):
    try:
        day = datetime.strptime(ymd, '%Y%m%d').date()
    except ValueError:
        raise NotFound('Bad date %s.' % ymd)
    if hub not in HUBS:
        raise NotFound('No listings for hub %s.' % hub)
    if not DB_DAYS[0] <= (day - date.today()).days <= DB_DAYS[1]:
        raise NotFound('No listings for %s.' % ymd)
    return listing_db(hub, day)


# ---------------------------------------------------------------- HTTP

ROUTES = {
    '/sso': h_sso, '/login': h_login, '/loginToken': h_login_token, '/schedule': h_schedule,
    '/dvr/recorded': lambda q: box_list(q, True, 'RecordedResponse'),
    '/dvr/scheduled': lambda q: box_list(q, False, 'ScheduledResponse'),
    '/dvr/erase': h_delete,
    '/dvr/rename': h_rename, '/dvr/default': h_default, '/dvr/memory': h_memory,
    '/record': lambda q: h_record(q, False), '/recordAll': lambda q: h_record(q, True),
    '/delete': h_delete, '/search': h_search, '/details': h_details,
}
DB_PATH = re.compile(r'/(?:db|data)/(\d+)/(\d{8})\.sqlite\.gz')


class Handler(BaseHTTPRequestHandler):
    server_version = 'rdvr-stub/1.0'

    def parse_request(self):
        # The client sends some values (DVR names) unencoded: re-join a request line split by spaces.
        words = self.raw_requestline.decode('iso-8859-1').rstrip('\r\n').split(' ')
        if len(words) > 3 and words[-1].startswith('HTTP/'):
            line = ' '.join([words[0], '%20'.join(words[1:-1]), words[-1]])
            self.raw_requestline = line.encode('iso-8859-1') + b'\r\n'
        return super().parse_request()

    def do_GET(self):
        path, _, qs = self.path.partition('?')
        status, ctype = 200, 'text/xml; charset=UTF-8'
        try:
            m = DB_PATH.fullmatch(path)
            if m:
                body, ctype = h_listing(*m.groups()), 'application/x-gzip'
            elif path in ROUTES:
                body = ROUTES[path](Query(qs))
            else:
                raise NotFound('No such endpoint: %s' % path)
        except Fail as f:
            body = reply(f.code, f.msg)
        except NotFound as e:
            status, ctype, body = 404, 'text/plain; charset=UTF-8', str(e).encode()
        except Exception as e:
            traceback.print_exc()
            status, body = 500, reply(99, 'Server error: %s' % e)
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def seed():
    """Recordings from data.json, placed relative to today."""
    for s in DATA['recordings']:
        u = USERS[s['user']]
        box, ch = u['boxes'][s['box']], BY_CALL[s['call_sign'].upper()]
        a = airing_at(ch, datetime.combine(date.today() + timedelta(days=s['day']),
                                           datetime.strptime(s['at'], '%H:%M').time()))
        try:
            if s.get('series'):
                record_series(box, a, a['start'], a['end'], s.get('all_episodes', 1), 0, 0)
            else:
                add_recording(box, a, a['start'], a['end'])
        except Fail as f:
            print('seed %s skipped: %s' % (s, f.msg), file=sys.stderr)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8642
    seed()
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    server.daemon_threads = True
    print('rdvr stub service on http://127.0.0.1:%d/ (%d recordings seeded)' % (port, len(RECS)), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
