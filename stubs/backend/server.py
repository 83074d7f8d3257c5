#!/usr/bin/env python3
"""Replacement in stubs/ for the app's backend (<base url>/appapi/api/), which can't be had here.

Python 3 standard library only. It serves every call of Utils.ApiPlaceHolder on 127.0.0.1, with its
state (settings, users, games, banners, bids, withdrawals, wallet transactions, deposit requests)
loaded from data.json beside it and changed by the calls, in memory only. Every reply is
{"status": "success"|"failed", "message": ..., "data": ...}. Banner images are plain one-colour
PNGs that it draws itself under /banners/.

    python3 stubs/backend/server.py [--port 8765] [--data stubs/backend/data.json]
"""
import argparse
import datetime
import json
import os
import secrets
import struct
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PREFIX = "/appapi/api/"
lock = threading.Lock()
state = {}


class Failed(Exception):
    """A non-success reply with this message."""


def png(rgb, width=320, height=120):
    """A solid-colour RGB PNG."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    row = b"\0" + bytes(rgb) * width
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height)) + chunk(b"IEND", b""))


def now():
    t = datetime.datetime.now()
    return t.strftime("%d-%m-%Y"), t.strftime("%I:%M %p")


def parse_date(text):
    try:
        return datetime.datetime.strptime(text, "%d-%m-%Y").date()
    except (TypeError, ValueError):
        raise Failed("Dates must be dd-MM-yyyy")


def amount_of(body):
    try:
        value = int(str(body.get("amount", "")).strip())
    except ValueError:
        raise Failed("Enter a valid amount")
    if value <= 0:
        raise Failed("Enter a valid amount")
    return value


def session_user(body):
    """The user whose live session (userid + appkey) the request carries."""
    for user in state["users"]:
        if (user["userid"] == body.get("userid") and user.get("appkey")
                and user["appkey"] == body.get("appkey") and not user.get("deleted")):
            return user
    raise Failed("Session expired, please login again")


def owned(kind, user):
    return [row for row in state[kind] if row["userid"] == user["userid"]]


def public(row):
    return {k: v for k, v in row.items() if k != "userid"}


def user_login(body, _):
    for user in state["users"]:
        if (user["mobile"] == body.get("mobile") and user["password"] == body.get("password")
                and not user.get("deleted")):
            user["appkey"] = secrets.token_hex(16)
            return {"message": "Login successful",
                    "data": {"appkey": user["appkey"], "userid": user["userid"], "mid": user["mid"]}}
    raise Failed("Invalid mobile number or password")


def game_list(body, user):
    return {"data": state["games"]}


def market_banners(body, user, host=None):
    base = "http://%s/banners/" % host
    return {"display_time": state["display_time"],
            "data": [{"banner": base + b["image"], "redirect_link": b["redirect_link"]} for b in state["banners"]]}


def check_user_account(body, user):
    record = {k: user[k] for k in ("userid", "name", "mobile", "user_demo")}
    record["walletbalance"] = str(user["walletbalance"])
    return {"data": {"0": record, "appsetting": {"0": state["appsetting"]}}}


def delete_user_account(body, user):
    user["deleted"] = True
    user["appkey"] = ""
    return {"message": "Account deleted"}


def market_get_bids(body, user):
    start, end = parse_date(body.get("from")), parse_date(body.get("to"))
    bids = [public(b) for b in owned("bids", user) if start <= parse_date(b["bid_date"]) <= end]
    return {"data": bids}


def payment_details(body, user):
    return {"data": user["payment"]}


def user_payment_update(body, user):
    kind, number = body.get("type", ""), str(body.get("number", "")).strip()
    if not number:
        raise Failed("Enter the number")
    if kind == "upi":
        user["payment"]["upi_id"] = number
    elif kind in ("googlepay", "phonepe", "paytm"):
        user["payment"]["phone_apptype"], user["payment"]["phone"] = kind, number
    else:
        raise Failed("Unknown payment type")
    return {"message": "Payment details updated"}


def bank_details(body, user):
    fields = {"account_number": "account_number", "account_name": "account_name",
              "bank_ifsccode": "ifsc_code", "bank_name": "bank_name"}
    values = {key: str(body.get(sent, "")).strip() for key, sent in fields.items()}
    if not all(values.values()):
        raise Failed("Enter all bank details")
    user["payment"].update(values)
    return {"message": "Bank details saved"}


def wallet_withdraw(body, user):
    settings, payment = state["appsetting"], user["payment"]
    clock = datetime.datetime.now().strftime("%H:%M:%S")
    if not settings["withdraw_opentime"] <= clock <= settings["withdraw_closetime"]:
        raise Failed("Withdrawals are open from %s to %s" % (settings["opentime_label"], settings["closetime_label"]))
    value, target = amount_of(body), body.get("target", "")
    if target == "upi" and payment["upi_id"]:
        note = "UPI " + payment["upi_id"]
    elif target in ("googlepay", "phonepe", "paytm") and payment["phone"]:
        note = "%s %s" % (target, payment["phone"])
    elif target == "bank" and payment["account_number"]:
        note = "Bank %s %s" % (payment["bank_name"], payment["account_number"])
    else:
        raise Failed("Add your payout details first")
    if value < int(settings["min_withdrawal"]):
        raise Failed("Minimum withdrawal is %s" % settings["min_withdrawal"])
    if value > user["walletbalance"]:
        raise Failed("Insufficient balance")
    user["walletbalance"] -= value
    date, time = now()
    number = str(max([int(w["withdrawal_id"]) for w in state["withdrawals"]] + [5000]) + 1)
    state["withdrawals"].append({"userid": user["userid"], "id": str(len(state["withdrawals"]) + 1),
                                 "withdrawal_id": number, "withdraw_amount": str(value),
                                 "withdraw_status": "pending", "payment_note": note,
                                 "withdraw_date": date, "withdraw_time": time})
    state["transactions"].append({"userid": user["userid"], "trxn_note": "Withdrawal " + number,
                                  "amount": str(value), "trxn_type": "debit", "bid_date": date,
                                  "bid_time": time, "txn_ref": "W" + number})
    return {"message": "Withdrawal request placed", "data": "#" + number}


def wallet_list(body, user):
    return {"data": [public(w) for w in reversed(owned("withdrawals", user))]}


def wallet_transactions(body, user):
    return {"data": [public(t) for t in reversed(owned("transactions", user))]}


def deposit_request(body, user):
    value, settings = amount_of(body), state["appsetting"]
    if not int(settings["min_deposit"]) <= value <= int(settings["max_deposit"]):
        raise Failed("Deposit must be between %s and %s" % (settings["min_deposit"], settings["max_deposit"]))
    date, time = now()
    state["deposits"].append({"userid": user["userid"], "amount": str(value), "status": "pending",
                              "date": date, "time": time})
    return {"message": "Deposit request of %d recorded, pending approval" % value}


CALLS = {
    "userLogin": user_login, "GameList": game_list, "marketBanners": market_banners,
    "checkUserAccount": check_user_account, "deleteUserAccount": delete_user_account,
    "marketGetBids": market_get_bids, "paymentdetails": payment_details,
    "userpaymentupdate": user_payment_update, "getBankDetails": bank_details,
    "walletwithdraw": wallet_withdraw, "getWalletList": wallet_list,
    "walletTransactions": wallet_transactions, "depositRequest": deposit_request,
}


class Handler(BaseHTTPRequestHandler):

    def reply(self, code, kind, payload):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def do_GET(self):
        name = self.path[len("/banners/"):] if self.path.startswith("/banners/") else None
        banner = next((b for b in state["banners"] if b["image"] == name), None)
        if banner is None:
            return self.reply(404, "text/plain", b"not found")
        self.reply(200, "image/png", png(banner["color"]))

    def do_POST(self):
        call = CALLS.get(self.path[len(PREFIX):]) if self.path.startswith(PREFIX) else None
        if call is None:
            return self.reply(404, "text/plain", b"not found")
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
            with lock:
                if body.get("apikey") != state["apikey"]:
                    raise Failed("Invalid apikey")
                user = None if call is user_login else session_user(body)
                if call is market_banners:
                    answer = call(body, user, self.headers.get("Host"))
                else:
                    answer = call(body, user)
            answer = {"status": "success", "message": answer.pop("message", "success"), **answer}
        except Failed as failure:
            answer = {"status": "failed", "message": str(failure)}
        except ValueError:
            answer = {"status": "failed", "message": "Bad request"}
        self.reply(200, "application/json", json.dumps(answer).encode())


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--data", default=os.path.join(here, "data.json"))
    args = parser.parse_args()
    with open(args.data, encoding="utf-8") as f:
        state.update(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("backend stand-in on http://127.0.0.1:%d%s" % (args.port, PREFIX), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
