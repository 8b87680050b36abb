#!/usr/bin/env python3
"""Stand-in for the company server (the "Iriday" MES back end) that the app talks to.

Small working replacement, Python 3 standard library only, for tests and local runs:
    python3 stubs/server/server.py --port 8787 [--data stubs/server/data.json]
It listens on 127.0.0.1, keeps its data in memory seeded from data.json, stores what the device
sends and answers from what it holds. JSON keys are the Gson field names of the app's
`it.mimedex.iriday.serverquery.Models$*` classes. Other parts add their endpoints to ROUTES.
"""
import argparse, json, os, re, secrets, sys, threading, time, urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

LOCK = threading.RLock()
S = {}  # the server state, see load()

# Device output list -> the input list under which the server hands the records back.
OUT2IN = {"rejectedQuantities": "updatedRejectedQuantities", "attributeValuesSk": "updatedAttributeTicketValues",
          "attributeValues": "updatedAttributeArticleStageValues", "completedUserQuizzes": "completedUserQuizzes",
          "storeMovements": "updatedStoreMovements"}
# Device deletion list -> the input list the deleted records live in (default: the same name).
DEL2TABLE = {"deletedArticleStageProducedQuantities": "updatedProducedQuantities",
             "deletedArticleStageRejectedQuantities": "updatedRejectedQuantities"}
NOT_RECORDS = {"attendances", "syncDetails", "reopenedArticleStagesIds"}


def merge_pairs(pairs):
    """A table named twice in a seed (a test putting its own rows first) keeps the rows of both."""
    obj = {}
    for k, v in pairs:
        obj[k] = obj[k] + v if isinstance(v, list) and isinstance(obj.get(k), list) else v
    return obj


def load(path):
    """Seeds the state from the data file: its "tables" are served; "heldTables" (rows the app cannot store
    yet) are not."""
    with open(path, encoding="utf-8") as f:
        seed = json.load(f, object_pairs_hook=merge_pairs)
    S.clear()
    S.update(seed=seed, devices=dict(seed.get("devices", {})), tokens={}, clock=0, tables={}, deleted={},
             settings_ts=1, errors=[], files={}, received=[], next_id=100000)
    now = tick()
    for name, rows in seed.get("tables", {}).items():
        S["tables"][name] = [dict(r, _ts=now) for r in rows]


def tick():
    """Server time in ms, strictly growing: it is the serverSyncTime the device hands back."""
    S["clock"] = max(S["clock"] + 1, int(time.time() * 1000))
    return S["clock"]


def new_id():
    S["next_id"] += 1
    return S["next_id"]


def key_of(rec):
    for k in ("syncKey", "_id"):
        if rec.get(k) is not None:
            return (k, rec[k])
    return None


def upsert(table, rec, now, src=None):
    rows = S["tables"].setdefault(table, [])
    k = key_of(rec)
    rec = dict(rec, _ts=now, _src=src)
    for i, r in enumerate(rows):
        if k and key_of(r) == k:
            rows[i] = rec
            return rec
    rows.append(rec)
    return rec


def delete(table, del_name, key, now):
    rows = S["tables"].get(table, [])
    rows[:] = [r for r in rows if r.get("syncKey") != key and r.get("_id") != key]
    S["deleted"].setdefault(del_name, {})[key] = now


def public(rec):
    return {k: v for k, v in rec.items() if not k.startswith("_") or k == "_id"}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        if os.environ.get("STUB_SERVER_LOG"):
            sys.stderr.write("stub-server: " + fmt % args + "\n")

    def reply(self, code, body=b"", ctype="application/json; charset=utf-8"):
        if not isinstance(body, (bytes, bytearray)):
            body = (body if isinstance(body, str) else json.dumps(body)).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def body(self):
        n = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(n) if n else b""

    def device(self):
        """The registered device that the bearer token names, or None (answered 401)."""
        m = re.match(r"Bearer (.+)", self.headers.get("Authorization") or "")
        dev = S["tokens"].get(m.group(1)) if m else None
        if dev is None or dev not in S["devices"]:
            self.reply(401, {"message": "Authorization has been denied for this request."})
            return None
        return dev

    def route(self, method):
        path = urllib.parse.urlparse(self.path).path
        for (m, rx), fn in ROUTES.items():
            g = re.fullmatch(rx, path, re.I)
            if m == method and g:
                with LOCK:
                    return fn(self, *g.groups())
        self.reply(404, {"message": "No HTTP resource was found that matches the request URI."})

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")


def token(h):
    """OAuth client_credentials: registration (company_code, username, password) or refresh."""
    f = {k: v[0] for k, v in urllib.parse.parse_qs(h.body().decode("utf-8")).items()}
    seed, cid = S["seed"], f.get("client_id")
    if f.get("grant_type") != "client_credentials" or not cid:
        return h.reply(400, {"error": "unsupported_grant_type", "error_description": "Richiesta non valida"})
    if "username" in f or "company_code" in f:
        acc = [a for a in seed["accounts"] if a["username"] == f.get("username") and a["password"] == f.get("password")]
        if f.get("company_code", "").upper() != seed["company"]["code"].upper():
            return h.reply(400, {"error": "invalid_client", "error_description": "Codice azienda non valido"})
        if not acc:
            return h.reply(400, {"error": "invalid_grant", "error_description": "Nome utente o password errati"})
        S["devices"][cid] = {"deviceName": "Device %d" % (len(S["devices"]) + 1), "deviceModel": f.get("device_model"),
                             "fcmToken": None}
    elif cid not in S["devices"]:
        return h.reply(400, {"error": "invalid_client", "error_description": "Dispositivo non registrato"})
    tok = secrets.token_hex(24)
    S["tokens"][tok] = cid
    h.reply(200, {"access_token": tok, "token_type": "bearer", "expires_in": seed.get("tokenLifetime", 86400),
                  "companyCode": seed["company"]["code"], "companyName": seed["company"]["name"],
                  "deviceName": S["devices"][cid]["deviceName"]})


def unixtime(h):
    if h.device():
        h.reply(200, str(int(time.time() * 1000)), "text/plain")


def sync(h):
    dev = h.device()
    if not dev:
        return
    try:
        out = json.loads(h.body().decode("utf-8") or "{}")
    except ValueError:
        return h.reply(400, {"message": "JSON non valido"})
    since, now = int(out.get("lastSyncTime") or 0), tick()
    S["received"].append({"device": dev, "time": now, "data": out})
    d = S["devices"][dev]
    d.update(fcmToken=out.get("fcmToken") or d.get("fcmToken"), deviceModel=out.get("deviceModel") or d.get("deviceModel"))
    for user_id, rows in (out.get("attendances") or {}).items():  # userId -> AttendanceOutput list
        for a in rows:
            old = next((r for r in S["tables"].get("attendances", []) if a.get("serverAttendanceId") is not None
                        and r["serverAttendanceId"] == a["serverAttendanceId"]), None)
            rec = dict(old or {}, userId=int(user_id), entryTimestamp=a.get("entryTimestamp"),
                       exitTimestamp=a.get("exitTimestamp"), serverAttendanceId=a.get("serverAttendanceId") or new_id())
            rec.pop("_ts", None)
            S["tables"].setdefault("attendances", [])
            if old:
                S["tables"]["attendances"].remove(old)
            S["tables"]["attendances"].append(dict(rec, _ts=now, _src=dev))
    for name, val in out.items():
        if name in NOT_RECORDS or not isinstance(val, list):
            continue
        if name.startswith("deleted"):
            target = name if name.endswith("SyncKeys") else name + "SyncKeys"
            table = DEL2TABLE.get(name) or "updated" + re.sub(r"^deleted|SyncKeys$", "", name)
            for k in val:
                delete(table, target, k.get("syncKey") if isinstance(k, dict) else k, now)
        else:
            table = OUT2IN.get(name) or "updated" + name[0].upper() + name[1:]
            for rec in val:
                if isinstance(rec, dict):
                    upsert(table, rec, now, dev)
    for sid in out.get("reopenedArticleStagesIds") or []:
        st = next((r for r in S["tables"].get("updatedArticleStages", []) if r.get("_id") == sid), None)
        if st:
            upsert("updatedArticleStages", dict(st, isDone=False), now)
    ans = {"serverSyncTime": now}
    for name, rows in S["tables"].items():  # attendances: the open ones (AttendanceInput has no exit time)
        sel = [public(r) for r in rows if r["_ts"] > since and not (name == "attendances" and r.get("exitTimestamp"))]
        if sel:
            ans[name] = sel
    for name, keys in S["deleted"].items():
        sel = [k for k, t in keys.items() if t > since]
        if sel:
            ans[name] = sel
    if since < S["settings_ts"] or out.get("resyncRemoteSettings"):
        ans["settings"] = S["seed"].get("settings", {})
        ans["updatedDeviceSettings"] = S["seed"].get("deviceSettings", {})
    h.reply(200, ans)


def app_errors(h):
    dev = h.device()
    if dev:
        data = json.loads(h.body().decode("utf-8") or "{}")
        S["errors"].extend(dict(e, _device=dev) for e in data.get("errors") or [])
        h.reply(200, {"received": len(data.get("errors") or [])})


def parse_multipart(h):
    b = re.search(r'boundary="?([^";]+)"?', h.headers.get("Content-Type", ""))
    parts = {}
    if not b:
        return parts
    for part in h.body().split(b"--" + b.group(1).encode())[1:-1]:
        head, _, content = part.partition(b"\r\n\r\n")
        name = re.search(rb'name="([^"]+)"', head)
        if name:
            parts[name.group(1).decode()] = (content[:-2] if content.endswith(b"\r\n") else content,
                                             (re.search(rb"Content-Type: *(\S+)", head) or [None, b""])[1].decode())
    return parts


def upload(h, kind):
    dev = h.device()
    if not dev:
        return
    parts = parse_multipart(h)
    if "data" not in parts or "file" not in parts:
        return h.reply(400, {"message": "Richiesta multipart non valida"})
    data = json.loads(parts["data"][0].decode("utf-8"))
    doc_id, now = new_id(), tick()
    S["files"][(kind.lower(), doc_id)] = (parts["file"][0], parts["file"][1] or "application/octet-stream", data)
    kind = kind.lower()
    if kind == "photo":
        upsert("photosData", {"userId": data.get("userId"), "documentId": doc_id, "syncKey": data.get("syncKey"),
                              "photoTimestamp": data.get("photoTimestamp")}, now, dev)
    elif kind == "articleimage":
        upsert("articleImagesData", {"refId": data.get("articleId"), "documentId": doc_id, "syncKey": data.get("syncKey"),
                                     "imageTimestamp": data.get("photoTimestamp")}, now, dev)
    else:
        upsert("updatedDocuments", dict(data, _id=doc_id), now, dev)
    h.reply(200, {"documentId": doc_id})


def download(h, kind, doc_id):
    if h.device():
        f = S["files"].get((kind.lower(), int(doc_id)))
        if f is None:
            return h.reply(404, {"message": "File non trovato"})
        h.reply(200, f[0], f[1])


NOTIF_PAGE = 10  # notifications per user handed out by the first notifications sync and by each prevsync page


def notif_targets(uid=None):
    """(notification, userId, read state) for each target user of the seed's notifications, newest first."""
    # (notificationId, userId) -> {isRead, readTimestamp, _ts}; a target first seen now counts as changed now
    reads = S.setdefault("notif_reads", {})
    rows = [(n, u, reads.setdefault((n["notificationId"], u), {"isRead": False, "readTimestamp": None, "_ts": S["clock"]}))
            for n in S["seed"].get("notifications", []) for u in n.get("userIds", []) if uid in (None, u)]
    return sorted(rows, key=lambda r: (r[0].get("showingTimestamp", 0), r[0]["notificationId"]), reverse=True)


def notif_pair(n, u, r, oldest):
    return ({k: n.get(k) for k in ("notificationId", "type", "alertType", "title", "message", "showingTimestamp")},
            {"notificationId": n["notificationId"], "userId": u, "isRead": r["isRead"],
             "readTimestamp": r["readTimestamp"], "isLast": n is oldest})


def notif_sync(h):
    """/api/appnotifsync: stores the device's read marks and set-all-read requests, answers the changes."""
    if not h.device():
        return
    out, now = json.loads(h.body().decode("utf-8") or "{}"), tick()
    since = int(out.get("lastSyncTime") or 0)
    reads = S.setdefault("notif_reads", {})
    for m in out.get("notificationsRead") or []:
        reads[(m["notificationId"], m["userId"])] = {"isRead": m["isRead"], "readTimestamp": m.get("readTimestamp"), "_ts": now}
    for q in out.get("setAllReadRequests") or []:
        for n, u, r in notif_targets(q["userId"]):
            if not r["isRead"] and (n.get("showingTimestamp", 0), n["notificationId"]) <= (q["topShowingTimestamp"], q["topNotificationId"]):
                r.update(isRead=True, readTimestamp=now, _ts=now)
    ans = {"serverSyncTime": now, "isFirstSync": since == 0, "doAlignNotificationUserServerData": True,
           "maxNotificationsPerUser": NOTIF_PAGE, "updatedNotifications": [], "updatedNotificationTargetUsers": [],
           "updatedNotificationUserServerData": []}
    users = {u for n in S["seed"].get("notifications", []) for u in n.get("userIds", [])}
    for u in sorted(users):
        rows = notif_targets(u)
        sel = rows[:NOTIF_PAGE] if since == 0 else [t for t in rows if t[2]["_ts"] > since]
        for n, _, r in sel:
            notif, target = notif_pair(n, u, r, rows[-1][0])
            if notif not in ans["updatedNotifications"]:
                ans["updatedNotifications"].append(notif)
            ans["updatedNotificationTargetUsers"].append(target)
        ans["updatedNotificationUserServerData"].append({"userId": u, "unreads": sum(not r["isRead"] for _, _, r in rows)})
    h.reply(200, ans)


def notif_prev_sync(h):
    """/api/appnotifprevsync: the user's next page of notifications older than the last one the device holds."""
    if not h.device():
        return
    q = json.loads(h.body().decode("utf-8") or "{}")
    rows = notif_targets(q.get("userId"))
    top = (q.get("lastShowingTimestamp") or 0, q.get("lastNotificationId") or 0)
    older = [t for t in rows if (t[0].get("showingTimestamp", 0), t[0]["notificationId"]) < top][:NOTIF_PAGE]
    pairs = [notif_pair(n, u, r, rows[-1][0]) for n, u, r in older]
    h.reply(200, [dict(notif, **target) for notif, target in pairs])


def unavailabilities_ending(h):
    """/api/appMachineUnavailabilitiesEnding: ends the given unavailabilities now and answers with their machines'
    unavailabilities as the store holds them (the ended ones with their endTimestamp; the next sync sends them too)."""
    if not h.device():
        return
    q = json.loads(h.body().decode("utf-8") or "{}")
    ids, now, rows = set(q.get("machineUnavailabilitiesIds") or []), tick(), S["tables"].get("updatedMachineUnavailabilities", [])
    for r in rows:
        if r.get("_id") in ids and (r.get("endTimestamp") is None or r["endTimestamp"] > now):
            r.update(endTimestamp=now, _ts=now, _src=q.get("userId"))
    machines = {r.get("machineId") for r in rows if r.get("_id") in ids}
    h.reply(200, {"machineUnavailabilities": [public(r) for r in rows if r.get("machineId") in machines]})


def print_job(h, lcm=False):
    """/api/DevicePrint (/api/DevicePrintLcmLabels for LCM): the printer is a device behind the server. A job
    (PrintModels$PrintOutput) naming a known printer (and, for LCM, a known production order) is recorded in
    S["print_jobs"] and answered 200; otherwise 404 (the app shows NOT_FOUND), a bad body 400."""
    dev = h.device()
    if not dev:
        return
    try:
        q = json.loads(h.body().decode("utf-8") or "{}")
    except ValueError:
        return h.reply(400, {"message": "JSON non valido"})
    ids = lambda t: {r.get("_id") for r in S["tables"].get(t, [])}
    if q.get("printerId") not in ids("updatedPrinters") or (lcm and q.get("rootArticleId") not in ids("updatedRootArticles")):
        return h.reply(404, {"message": "Stampante o ordine non trovato"})
    S.setdefault("print_jobs", []).append(dict(q, _device=dev, _lcm=lcm, _time=tick()))
    h.reply(200, {"jobId": len(S["print_jobs"])})


def send_programs(h):
    """/api/appsendprogramstomachine: the machine is a device behind the server. Records the request in
    S["program_sends"] and answers SendProgramsModels$HttpInput {message, isError}: an unknown machine, one
    not enabled to receive programs or an unknown article stage is an error."""
    dev = h.device()
    if not dev:
        return
    q = json.loads(h.body().decode("utf-8") or "{}")
    m = next((r for r in S["tables"].get("updatedMachines", []) if r.get("_id") == q.get("machineId")), None)
    st = any(r.get("_id") == q.get("articleStageId") for r in S["tables"].get("updatedArticleStages", []))
    err = ("Macchina sconosciuta" if m is None else "Invio programmi non abilitato per %s" % m.get("code")
           if not m.get("isSendProgramsEnabled") else None if st else "Fase sconosciuta")
    S.setdefault("program_sends", []).append(dict(q, _device=dev, _time=tick(), _error=err))
    h.reply(200, {"message": err or "Programmi inviati a %s" % m.get("code"), "isError": err is not None})


def add_raw_material(h):
    """/api/appaddrawmaterial: adds a raw material (a new component article made from the model article
    `modelId`) under the article `parentArticleId`, required by the stage `parentArticleStageId`. Answers
    Models$PickingListAddRawHttpInput; status as unnamed.ItemResult: 0 OK, 1 parent not found, 2 the model is
    already in the parent's bill of materials, 3 already required by the stage, 5 unknown or disabled model."""
    if not h.device():
        return
    q = json.loads(h.body().decode("utf-8") or "{}")
    T, now = S["tables"], tick()
    find = lambda t, i: next((r for r in T.get(t, []) if r.get("_id") == i), None)
    parent = next((find(t, q.get("parentArticleId")) for t in ("updatedRootArticles", "updatedOrderArticles",
                   "updatedComponentArticles") if find(t, q.get("parentArticleId"))), None)
    model = find("updatedModelArticles", q.get("modelId"))
    kids = [r for r in T.get("updatedComponentArticles", []) if r.get("modelArticleId") == q.get("modelId")]
    status = (1 if parent is None else 5 if model is None or model.get("isDisabled") else
              2 if any(p.get("articleId") == parent["_id"] for r in kids for p in r.get("parents") or []) else
              3 if any(r.get("articleStageId") == q.get("parentArticleStageId") and r.get("articleId") in
                       {k["_id"] for k in kids} for r in T.get("updatedArticleStageRequiredQuantities", [])) else 0)
    if status:
        return h.reply(200, {"status": status})
    order = 1 + sum(1 for r in T.get("updatedComponentArticles", []) for p in r.get("parents") or []
                    if p.get("articleId") == parent["_id"])
    art = upsert("updatedComponentArticles", {
        "_id": new_id(), "articleCode": model.get("articleCode"), "unitId": model.get("unitId"), "quantity": "0",
        "modelArticleId": model["_id"], "rootArticleId": parent.get("rootArticleId", parent["_id"]), "bomType": 2,
        "parents": [{"articleId": parent["_id"], "childQuantity": "1", "visualOrder": order,
                     "isChildUsageManual": True, "isAddedByApp": True}]}, now, q.get("userId"))
    descs = [dict(public(d), _id=art["_id"], _ts=now) for d in T.get("updatedArticleDescriptions", [])
             if d.get("_id") == model["_id"]]
    T["updatedArticleDescriptions"].extend(descs)
    upsert("updatedArticleStageRequiredQuantities", {"articleStageId": q.get("parentArticleStageId"),
           "articleId": art["_id"], "quantity": "1"}, now)
    h.reply(200, {"status": 0, "article": public(art), "articleDescriptions": [public(d) for d in descs],
                  "articleStageRequiredQuantity": "1", "bomChildQuantity": "1", "bomVisualOrder": order})


ROUTES = {
    ("POST", r"/token"): token,
    ("GET", r"/api/unixtime"): unixtime,
    ("POST", r"/api/raccoltadatisync2"): sync,
    ("POST", r"/api/raccoltadatiapperrors"): app_errors,
    ("POST", r"/api/raccoltadatifileupload/(photo|articleImage|document)"): upload,
    ("GET", r"/api/raccoltadatifiledownload/(photo|articleImage|document)/(\d+)"): download,
    ("POST", r"/api/appnotifsync"): notif_sync,
    ("POST", r"/api/appnotifprevsync"): notif_prev_sync,
    ("POST", r"/api/appMachineUnavailabilitiesEnding"): unavailabilities_ending,
    ("POST", r"/api/DevicePrint"): print_job,
    ("POST", r"/api/DevicePrintLcmLabels"): lambda h: print_job(h, True),
    ("POST", r"/api/appsendprogramstomachine"): send_programs,
    ("POST", r"/api/appaddrawmaterial"): add_raw_material,
}


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", type=int, default=int(os.environ.get("STUB_SERVER_PORT", 8787)))
    ap.add_argument("--data", default=os.path.join(here, "data.json"))
    a = ap.parse_args()
    load(a.data)
    srv = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    print("stub server listening on http://127.0.0.1:%d" % srv.server_address[1], flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
