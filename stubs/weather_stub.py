#!/usr/bin/env python3
"""Stand-in for the two weather services the launcher calls, for runs on this machine.

Not the real services: a small local HTTP server (python3 stubs/weather_stub.py [port], default
8765) that answers
  GET /             the IP geolocation for the caller's address, from a small table of address ranges;
  GET /v1/forecast  ?latitude=..&longitude=..: the current temperature_2m and WMO weather_code of the
                    nearest place in a small table.
The launcher reaches it when the system property vellara.weather.host names it.
"""
import ipaddress
import json
import math
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

# Place: latitude, longitude, current temperature (°C), WMO weather code.
PLACES = {
    "Buenos Aires": (-34.61, -58.38, 22.4, 1),
    "Córdoba": (-31.42, -64.18, 18.6, 3),
    "Montevideo": (-34.90, -56.16, 16.2, 61),
    "Bariloche": (-41.13, -71.31, -1.8, 73),
}
# Address range of the caller: the place it is located at.
RANGES = [
    (ipaddress.ip_network("127.0.0.0/8"), "Buenos Aires"),
    (ipaddress.ip_network("10.0.0.0/8"), "Córdoba"),
    (ipaddress.ip_network("192.168.0.0/16"), "Montevideo"),
    (ipaddress.ip_network("172.16.0.0/12"), "Bariloche"),
]


def geolocate(ip):
    address = ipaddress.ip_address(ip)
    for network, name in RANGES:
        if address.version == network.version and address in network:
            lat, lon, _, _ = PLACES[name]
            return {"ip": ip, "success": True, "city": name, "latitude": lat, "longitude": lon}
    return {"ip": ip, "success": False, "message": "no place for this address"}


def forecast(lat, lon):
    name = min(PLACES, key=lambda n: math.hypot(PLACES[n][0] - lat, PLACES[n][1] - lon))
    _, _, temperature, code = PLACES[name]
    return {"latitude": lat, "longitude": lon, "current": {"temperature_2m": temperature, "weather_code": code}}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        query = parse_qs(url.query)
        try:
            if url.path == "/":
                self.answer(200, geolocate(self.client_address[0]))
            elif url.path == "/v1/forecast":
                self.answer(200, forecast(float(query["latitude"][0]), float(query["longitude"][0])))
            else:
                self.answer(404, {"error": True, "reason": "not found"})
        except (KeyError, ValueError) as error:
            self.answer(400, {"error": True, "reason": f"bad request: {error}"})

    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
