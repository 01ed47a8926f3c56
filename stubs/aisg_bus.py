#!/usr/bin/env python3
"""Stand-in for the AISG devices, which can't be had here: not a device, a small bus played in
software for trying and testing the program.

It makes a pty pair with socat: the program opens PORT (the name in AISGGUI.ini), the stand-in
PORT-bus. On it it plays AISG secondaries, each with its own state (unique ID, address, link and
sequence numbers, transfer parameters, tilt, counters, received download), and answers from that
state: device scan, address assignment, link establishment, polls, parameter determination, Get
Error Status, Get Tilt, the Jaybeam vendor specific queries and a software download, whose image
it writes to the file given by --image. Like a secondary it answers only frames with P set.

    python3 stubs/aisg_bus.py [--port /tmp/ttyAISG] [--device VENDOR:SERIAL:ADDRESS:TYPE[:ERRORS]]...

ERRORS is a comma list of the hex error codes the device reports, such as 80,0E. Without
--device it plays a Jaybeam RET (JB:000123:1:RET) and a TMA (KA:TM0042:2:TMA).
Ctrl-C ends it and removes the ports; Ctrl-Z or kill -STOP takes the devices off the bus and keeps
the port; kill -USR1 damages the next information frame sent without P, as noise on the line would.
"""
import argparse
import os
import signal
import subprocess
import sys
import termios
import time
import tty

FLAG, ESCAPE = 0x7E, 0x7D
UA, DM, FRMR, XID_ANSWER = 0x73, 0x1F, 0x97, 0x73
DEFAULT_IFRAME, DEFAULT_WINDOW = 74, 1
MAX_IFRAME, MAX_WINDOW = 128, 3
HEADER = 0x00
TURNAROUND = 0.005  # seconds a device takes before it answers on the bus
RESET, GET_ERROR_STATUS, GET_TILT, VENDOR_SPECIFIC = 0x03, 0x04, 0x34, 0x90
DOWNLOAD_START, STORE_DATA_START, STORE_SEGMENT, DOWNLOAD_END = 0x2E, 0x20, 0x21, 0x22
LVDT, VOLTAGE, TEMPERATURE, MOVES, FRAME_ERRORS = 1, 2, 3, 4, 5
UNKNOWN_COMMAND, SEGMENT_OUT_OF_SEQUENCE, BLOCK_OUT_OF_SEQUENCE = 0x19, 0x16, 0x04
TYPES = {"RET": 1, "TMA": 2}


def crc16(data):
    """HDLC FCS-16 register (reflected polynomial 0x1021, preset 0xFFFF) over data."""
    register = 0xFFFF
    for value in data:
        register ^= value
        for _ in range(8):
            register = (register >> 1) ^ 0x8408 if register & 1 else register >> 1
    return register


def with_fcs(frame):
    fcs = crc16(frame) ^ 0xFFFF
    return bytes(frame) + bytes([fcs & 0xFF, fcs >> 8])


def xid_parameters(info):
    """Parameters of an XID information field (FI, GI, GL, then id, length, value) as a dict."""
    found, i, end = {}, 3, min(len(info), 3 + info[2])
    while i + 1 < end:
        found[info[i]] = bytes(info[i + 2:i + 2 + info[i + 1]])
        i += 2 + info[i + 1]
    return found


def xid(group, parameters):
    body = b"".join(bytes([key, len(value)]) + value for key, value in parameters)
    return bytes([0x81, group, len(body)]) + body


def answer(code, data=b"", result=0):
    """Information field of an answer: header, code, length (low first), return code, data."""
    length = len(data) + 1
    return bytes([HEADER, code, length & 0xFF, length >> 8, result]) + bytes(data)


def word(value):
    return bytes([value & 0xFF, (value >> 8) & 0xFF])


class Device:
    """One secondary with its own state."""

    def __init__(self, spec):
        fields = spec.split(":")
        self.uid = fields[0].encode() + fields[1].encode()
        self.address = int(fields[2], 0)
        self.type = TYPES[fields[3].upper()]
        self.errors = [int(code, 16) for code in fields[4].split(",")] if len(fields) > 4 and fields[4] else []
        self.tilt, self.lvdt, self.endstops = 25, 512, 0
        self.voltage, self.temperature, self.moves = 24, 21, 0
        self.image, self.rebooting_until = None, 0
        self.block, self.segment = None, 0
        self.drop_link()

    def drop_link(self):
        self.connected, self.vs, self.vr = False, 0, 0
        self.tx_iframe = self.rx_iframe = DEFAULT_IFRAME
        self.tx_window = self.rx_window = DEFAULT_WINDOW
        self.pending = None

    def matches(self, uid, mask):
        return len(uid) == len(self.uid) == len(mask) and all((a & m) == (b & m) for a, b, m in zip(uid, self.uid, mask))

    def identity(self):
        return xid(0xF0, [(1, self.uid), (2, bytes([self.address])), (4, bytes([self.type]))])

    def negotiate(self, parameters):
        """Takes the proposed parameters (seen from the primary) within this device's limits."""
        def number(key, current, limit):
            return min(int.from_bytes(parameters[key], "big"), limit) if key in parameters else current
        self.rx_iframe = number(5, self.rx_iframe, MAX_IFRAME)
        self.tx_iframe = number(6, self.tx_iframe, MAX_IFRAME)
        self.rx_window = number(7, self.rx_window, MAX_WINDOW)
        self.tx_window = number(8, self.tx_window, MAX_WINDOW)
        return xid(0x80, [(5, self.tx_iframe.to_bytes(2, "big")), (6, self.rx_iframe.to_bytes(2, "big")),
                          (7, bytes([self.tx_window])), (8, bytes([self.rx_window]))])

    def command(self, info, bus):
        """Carries out one command and returns the answer's information field."""
        code, data = info[1], info[4:4 + (info[2] | info[3] << 8)]
        if code == GET_ERROR_STATUS:
            return answer(code, bytes(self.errors))
        if code == GET_TILT and self.type == 1:
            return answer(code, word(self.tilt))
        if code == VENDOR_SPECIFIC and data[:2] == self.uid[:2] == b"JB" and len(data) > 2:
            values = {LVDT: word(self.lvdt) + bytes([self.endstops]), VOLTAGE: bytes([self.voltage]),
                      TEMPERATURE: bytes([self.temperature & 0xFF]), MOVES: word(self.moves),
                      FRAME_ERRORS: word(bus.bad_frames)}
            if data[2] in values:
                return answer(code, data[:3] + values[data[2]])
        if code == DOWNLOAD_START:
            self.image, self.block = [], None
            return answer(code)
        if code == STORE_DATA_START and self.image is not None:
            block = data[0] | data[1] << 8
            if block != len(self.image):
                return answer(code, word(block) + bytes([BLOCK_OUT_OF_SEQUENCE]), 1)
            self.block, self.segment = bytearray(), 0
            self.image.append(self.block)
            return answer(code, word(block))
        if code == STORE_SEGMENT and self.block is not None:
            if data[0] != self.segment & 0xFF:
                return answer(code, bytes([data[0], SEGMENT_OUT_OF_SEQUENCE]), 1)
            self.block.extend(data[1:])
            self.segment += 1
            return answer(code, bytes([data[0]]))
        if code == DOWNLOAD_END and self.image is not None:
            with open(bus.image_file, "wb") as out:
                out.write(b"".join(self.image))
            self.image = None
            return answer(code)
        if code == RESET:
            self.rebooting_until = time.time() + 1.0
            return answer(code)
        return answer(code, bytes([UNKNOWN_COMMAND]), 1)


class Bus:
    """Reads the frames on the bus end of the pty and answers for the devices."""

    def __init__(self, fd, devices, image_file):
        self.fd, self.devices, self.image_file = fd, devices, image_file
        self.bad_frames = 0
        self.damage = False

    def send(self, frame):
        time.sleep(TURNAROUND)
        out = bytearray([FLAG])
        for value in with_fcs(frame):
            out += bytes([ESCAPE, value ^ 0x20]) if value in (FLAG, ESCAPE) else bytes([value])
        out.append(FLAG)
        os.write(self.fd, bytes(out))

    def run(self):
        frame, escaped, started = bytearray(), False, False
        while True:
            for value in os.read(self.fd, 4096):
                if value == FLAG:
                    if started and frame:
                        self.received(bytes(frame))
                        started = False
                    else:
                        started = True
                    frame, escaped = bytearray(), False
                elif not started:
                    continue
                elif value == ESCAPE:
                    escaped = True
                else:
                    frame.append(value ^ 0x20 if escaped else value)
                    escaped = False

    def received(self, frame):
        if len(frame) < 4 or crc16(frame) != 0xF0B8:
            self.bad_frames += 1
            return
        address, control, info = frame[0], frame[1], frame[2:-2]
        if self.damage and not control & 0x11:
            self.damage = False
            self.bad_frames += 1
            return
        if not control & 0x10:
            targets = [d for d in self.devices if d.address == address]
            if targets and not control & 0x01:
                self.information(targets[0], control, info)
            return
        if address == 0xFF and control == 0xBF:
            self.broadcast_xid(info)
            return
        for device in self.devices:
            if device.address == address and time.time() >= device.rebooting_until:
                self.addressed(device, control, info)
                return

    def broadcast_xid(self, info):
        parameters = xid_parameters(info)
        uid = parameters.get(1, b"")
        if 2 in parameters:
            for device in self.devices:
                if device.uid == uid:
                    device.address = parameters[2][0]
                    self.send(bytes([device.address, XID_ANSWER]) + device.identity())
            return
        found = [d for d in self.devices if d.matches(uid, parameters.get(3, b""))]
        if len(found) == 1:
            self.send(bytes([found[0].address, XID_ANSWER]) + found[0].identity())
        elif found:
            collided = bytearray(with_fcs(bytes([found[0].address, XID_ANSWER]) + found[0].identity()))
            collided[-1] ^= 0xFF
            os.write(self.fd, bytes([FLAG]) + bytes(collided).replace(bytes([FLAG]), b"\x00") + bytes([FLAG]))

    def addressed(self, device, control, info):
        address = bytes([device.address])
        if control == 0x93:
            device.drop_link()
            device.connected = True
            self.send(address + bytes([UA]))
        elif control == 0xBF and info[1:2] == b"\x80":
            self.send(address + bytes([XID_ANSWER]) + device.negotiate(xid_parameters(info)))
        elif not device.connected:
            self.send(address + bytes([DM]))
        elif control & 0x01 == 0:
            self.information(device, control, info)
        elif control & 0x0F in (0x01, 0x05):
            self.send(address + bytes([0x11 | device.vr << 5]))
        else:
            self.send(address + bytes([FRMR, control, device.vs << 1 | device.vr << 5, 0x01]))

    def information(self, device, control, info):
        if (control >> 1) & 0x07 != device.vr:
            if control & 0x10:
                self.send(bytes([device.address, 0x11 | device.vr << 5]))
            return
        device.vr = (device.vr + 1) % 8
        device.pending = device.command(info, self)
        if control & 0x10:
            self.send(bytes([device.address, device.vs << 1 | 0x10 | device.vr << 5]) + device.pending)
            device.vs = (device.vs + 1) % 8
            if info[1] == RESET:
                device.drop_link()


def main():
    parser = argparse.ArgumentParser(description="Stand-in for a bus of AISG devices")
    parser.add_argument("--port", default="/tmp/ttyAISG", help="pty the program opens")
    parser.add_argument("--device", action="append", help="VENDOR:SERIAL:ADDRESS:TYPE[:ERRORS]")
    parser.add_argument("--image", default="/tmp/aisg-image.bin", help="file a download is written to")
    args = parser.parse_args()
    devices = [Device(spec) for spec in (args.device or ["JB:000123:1:RET", "KA:TM0042:2:TMA"])]
    bus_end = args.port + "-bus"
    for link in (args.port, bus_end):
        if os.path.islink(link):
            os.unlink(link)
    socat = subprocess.Popen(["socat", "pty,raw,echo=0,link=" + args.port, "pty,raw,echo=0,link=" + bus_end],
                             start_new_session=True)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    try:
        while not (os.path.exists(args.port) and os.path.exists(bus_end)):
            time.sleep(0.05)
        fd = os.open(bus_end, os.O_RDWR | os.O_NOCTTY)
        tty.setraw(fd)
        termios.tcflush(fd, termios.TCIOFLUSH)
        print("AISG bus on %s: %s" % (args.port, ", ".join("%s at %d" % (d.uid.decode(), d.address) for d in devices)), flush=True)
        bus = Bus(fd, devices, args.image)
        signal.signal(signal.SIGUSR1, lambda *_: setattr(bus, "damage", True))
        bus.run()
    except KeyboardInterrupt:
        pass
    finally:
        socat.terminate()


if __name__ == "__main__":
    main()
