#!/usr/bin/env python3
"""Stand-in for the school's server, which can't be had here.

Answers the app's POST pages from school.json beside it, per account and child, and serves the
files that its notices and homework attach from files/. Passwords changed through
update-password.php are kept for later sign-ins while it runs.

    python3 stubs/server/school_server.py PORT     (binds 127.0.0.1:PORT, prints "ready")
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = int(sys.argv[1])
SERVER = "http://127.0.0.1:%d/" % PORT

with open(os.path.join(HERE, "school.json"), encoding="utf-8") as f:
    DATA = json.loads(f.read().replace("{server}", SERVER))


def error(message):
    return {"Status": "Error", "Message": message}


def account(form):
    return next((a for a in DATA["Accounts"] if a["AccountId"] == form.get("AccountId")), None)


def login(form):
    found = next((a for a in DATA["Accounts"] if a["Username"] == form.get("Username")), None)
    if found is None or found["Password"] != form.get("Password"):
        return error("Invalid Username or Password")
    reply = {k: found[k] for k in ("AccountId", "Username", "Type", "Blog", "Events")}
    reply["Children"] = [{k: v for k, v in c.items() if k != "Homework"} for c in found["Children"]]
    return dict(Status="OK", **reply)


def notices(form):
    if account(form) is None:
        return error("Unknown Account")
    return {"Status": "OK", "Notices": DATA["Notices"]}


def homework(form):
    found = account(form)
    if found is None:
        return error("Unknown Account")
    child = next((c for c in found["Children"] if str(c["Id"]) == form.get("Student")), None)
    if child is None:
        return error("This Student is not linked with your Account")
    return {"Status": "OK", "Homework": child["Homework"]}


def update_password(form):
    found = account(form)
    if found is None or found["Username"] != form.get("Username"):
        return error("Unknown Account")
    if found["Password"] != form.get("OldPassword"):
        return error("The Current Password is not correct")
    if not form.get("NewPassword"):
        return error("Please provide a New Password")
    found["Password"] = form["NewPassword"]
    return {"Status": "OK", "Message": "Password Updated"}


PAGES = {"login.php": login, "notices.php": notices, "homework.php": homework,
         "update-password.php": update_password}


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body, kind):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        page = PAGES.get(self.path.lstrip("/"))
        if page is None:
            return self.reply(404, b"Not Found", "text/plain")
        length = int(self.headers.get("Content-Length", 0))
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8")).items()}
        self.reply(200, json.dumps(page(form)).encode("utf-8"), "application/json")

    def do_GET(self):
        name = os.path.basename(self.path)
        path = os.path.join(HERE, "files", name)
        if not self.path.startswith("/files/") or not os.path.isfile(path):
            return self.reply(404, b"Not Found", "text/plain")
        kinds = {".png": "image/png", ".mp4": "video/mp4", ".pdf": "application/pdf"}
        with open(path, "rb") as f:
            self.reply(200, f.read(), kinds.get(os.path.splitext(name)[1], "application/octet-stream"))

    def log_message(self, *args):
        pass


httpd = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
print("ready", flush=True)
httpd.serve_forever()
