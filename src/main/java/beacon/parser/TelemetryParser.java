/*
 * Reassembles telemetry that a device spreads over several service-data frames. parse reads the
 * header byte, then either a frame with a 16-byte identifier or a data frame with an 8-byte
 * identifier and a full or short sub-frame. It writes what it decodes into a per-device
 * PendingTelemetry held in pendingByDevice. Frames may arrive in any order. completeIfReady
 * returns the accumulated object only once the header, full and short parts have all been seen,
 * then drops the entry so the next set starts empty; every other call returns null.
 */
package beacon.parser;

import android.os.ParcelUuid;
import android.os.SystemClock;

import com.estimote.coresdk.recognition.packets.EstimoteTelemetry;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.Duration;
import com.estimote.coresdk.recognition.utils.Vector;

import cache.CacheConfig;
import util.Logger;

import java.nio.ByteBuffer;
import java.sql.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class TelemetryParser extends BeaconParser<EstimoteTelemetry> {

    private static final ParcelUuid serviceUuid = new ParcelUuid(
            UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb")
    );

    /**
     * Keyed by the 8-byte short identifier. Header frames build their key from the first 8 of
     * their 16 identifier bytes, so they land on the same entry as that device's data frames.
     */
    private HashMap<DeviceId, PendingTelemetry> pendingByDevice = new HashMap<>();

    public TelemetryParser(CacheConfig cacheConfig, ParseCallback<EstimoteTelemetry> parseCallback) {
        super(cacheConfig, parseCallback);
    }

    @Override
    public EstimoteTelemetry parse(ScanResult2 scanResult) {
        if (
                scanResult.scanRecord == null ||
                        scanResult.scanRecord.getServiceUuids() == null ||
                        scanResult.scanRecord.getServiceUuids().size() == 0
        ) {
            return null;
        }

        if (scanResult.scanRecord.getServiceData(serviceUuid) == null) {
            return null;
        }

        byte[] packet = scanResult.scanRecord.getServiceData(serviceUuid);

        if (packet != null && packet.length > 0) {
            ByteBuffer buffer = ByteBuffer.wrap(packet);

            // The low nibble is the frame type and the high nibble the protocol version, so 0x12
            // means type 2, version 1.
            byte headerByte = buffer.get();
            int frameType = (headerByte & 0xf);
            int protocolVersion = (headerByte & 0xf0) >> 4;

            // Type 0 at any version, and type 1 from version 1 on, carry the 16-byte identifier.
            if (frameType == 0 || (frameType == 1 && protocolVersion > 0)) {
                // frame carrying the full device identifier

                if (buffer.remaining() < 16) {
                    return null;
                }

                byte[] uidBytes = new byte[16];
                buffer.get(uidBytes);

                DeviceId deviceId = DeviceId.fromBytes(uidBytes, 0, 8);
                PendingTelemetry pendingTelemetry = getOrCreatePending(deviceId);
                // The full 16-byte identifier is kept on the telemetry object, while only its
                // first 8 bytes form the map key.
                pendingTelemetry.telemetry.e = DeviceId.fromBytes(uidBytes);
                pendingTelemetry.seenHeader = true;

                return completeIfReady(deviceId, pendingTelemetry);

            } else if (frameType == 2) {
                // telemetry data frame, keyed by the short identifier

                if (buffer.remaining() < 9) {
                    // Too short for the 8 identifier bytes plus the sub-frame selector byte.
                    return null;
                }

                byte[] uidBytes = new byte[8];
                buffer.get(uidBytes);

                DeviceId deviceId = DeviceId.fromBytes(uidBytes);
                byte subFrameByte = buffer.get();
                // The low two bits select the sub-frame. Values 2 and 3 pass the length check with
                // length 0, still get a pending entry and the metadata below, then fall through to
                // null.
                int subFrameType = subFrameByte & 0x3;

                // Checks the whole sub-frame length up front so the readers below can consume
                // bytes without further bounds checks.
                if (buffer.remaining() < subFrameLength(subFrameType, protocolVersion)) {
                    return null;
                }

                PendingTelemetry pendingTelemetry = getOrCreatePending(deviceId);
                EstimoteTelemetry telemetry = pendingTelemetry.telemetry;

                // Version, signal strength and timestamp are overwritten by every data frame, so
                // the completed object carries those of the latest one. The timestamp uses the
                // same boot-clock conversion as ScanResult2.getTimestamp.
                telemetry.d = protocolVersion;
                telemetry.c = scanResult.rssi;
                telemetry.b = new Date(System.currentTimeMillis() - SystemClock.elapsedRealtime() + scanResult.timestampOffset);

                if (subFrameType == 0) {

                    readFullFrame(telemetry, buffer);
                    pendingTelemetry.seenFullFrame = true;
                    return completeIfReady(deviceId, pendingTelemetry);

                } else if (subFrameType == 1) {

                    readShortFrame(telemetry, buffer);
                    pendingTelemetry.seenShortFrame = true;
                    return completeIfReady(deviceId, pendingTelemetry);
                }
            }
        }

        return null;
    }

    /**
     * Minimum sub-frame bytes, matching what the readers consume. A full frame needs 6 bytes at
     * version 0, 7 at version 1 (adding the moved byte), and 10 from version 2 (adding four
     * pressure bytes). A short frame always needs 10.
     */
    private static int subFrameLength(int subFrameType, int protocolVersion) {
        if (subFrameType == 0) {
            if (protocolVersion == 1) {
                return 7;
            }
            return protocolVersion >= 2 ? 10 : 6;
        } else if (subFrameType == 1) {
            return 10;
        }
        return 0;
    }

    private void readShortFrame(EstimoteTelemetry telemetry, ByteBuffer buffer) {

        // Signed bytes divided by 128, so 64 reads as 0.5 and -128 as -1.0.
        double accelX = (double) buffer.get();
        double accelY = (double) buffer.get();
        double accelZ = (double) buffer.get();
        telemetry.i = new Vector(
                accelX / 128.0,
                accelY / 128.0,
                accelZ / 128.0
        );

        byte temperatureByte = buffer.get();
        // value = 2^exponent * mantissa * 0.72
        double voltage = Math.pow(2.0, (temperatureByte & 0xf0) >>> 4) * (temperatureByte & 0xf) * 0.720;
        // For a byte of 0x3A: 2^3 * 10 * 0.72 = 57.6.
        telemetry.g = voltage;

        byte[] timeBytes = new byte[2];
        buffer.get(timeBytes, 0, 2);

        // Read little-endian. The cast to short drops the sign extension of the high byte, leaving
        // exactly the 16 transmitted bits.
        short sinceTempShort = (short) ((timeBytes[0] & 0xff) + (timeBytes[1] << 8));

        // lower 14 bits hold the interval
        short sinceTempTmp = (short) (sinceTempShort & 0x3fff);
        // bits 12-13 select the time unit, bits 0-11 hold the value
        telemetry.n = toDuration(
                (byte) ((sinceTempTmp & 0x3000) >> 12),
                (sinceTempTmp & 0x0fff),
                false);

        // 12-bit signed value built from the top two bits of the short above,
        // the next byte and the low two bits of the byte after it
        int temp1 = buffer.get() & 0xff;
        int temp2 = buffer.get() & 0xff;
        int temp4 = ((sinceTempShort & 0xc000) >>> 14) | (temp1 << 2) | ((temp2 & 0x03) << 10);

        // The 12 bits are read as signed sixteenths: 400 gives 25.0, while 4080 gives 255.0, which
        // wraps to -1.0.
        double magneticField = ((double) temp4) / 16.0;
        if (magneticField >= 128) {
            magneticField -= 256;
        }
        telemetry.f = magneticField;

        telemetry.k = (short) (
                (buffer.get() << 6) |             // NB shift by 6 bits, not 8
                        ((temp2 & 0xc0) >> 6)             // top two bits of the previous byte
        );

        // From version 1 the last byte is a power value, with 0xFF meaning none (null). Version 0
        // instead carries the two motion bits there.
        if (telemetry.d > 0) {

            byte poweredByte = buffer.get();

            if (poweredByte != (byte) 0xff) {
                telemetry.j = (int) poweredByte;
            } else {
                telemetry.j = null;
            }

        } else {

            byte movedByte = buffer.get();
            telemetry.q = (movedByte & 1) > 0;
            telemetry.r = (movedByte & 2) > 0;
        }
    }

    private void readFullFrame(EstimoteTelemetry telemetry, ByteBuffer buffer) {

        // Signed bytes scaled by 2/127, so 127 reads as 2.0 and -127 as -2.0.
        double gx = buffer.get();
        double gy = buffer.get();
        double gz = buffer.get();
        telemetry.h = new Vector(
                (gx * 2.0) / 127.0,
                (gy * 2.0) / 127.0,
                (gz * 2.0) / 127.0
        );

        // Both interval bytes use decodeInterval, where day counts of 32 and more are multiplied
        // by 7.
        telemetry.m = decodeInterval(buffer.get());
        telemetry.l = decodeInterval(buffer.get());

        // flags
        byte flagsByte = buffer.get();
        // p is set when either of the two low flag bits is set, and bits 4-7 fill o in order.
        telemetry.p = (flagsByte & 3) > 0;
        telemetry.o = new boolean[] {
                (flagsByte & 0x10) > 0,
                (flagsByte & 0x20) > 0,
                (flagsByte & 0x40) > 0,
                (flagsByte & 0x80) > 0
        };

        // Version 1 reads a separate moved byte. From version 2 the same two values come from
        // flags bits 2 and 3, followed by four pressure bytes.
        if (telemetry.d == 1) {
            byte movedByte = buffer.get();
            telemetry.q = (movedByte & 1) > 0;
            telemetry.r = (movedByte & 2) > 0;
        }

        if (telemetry.d >= 2) {
            telemetry.q = ((flagsByte & 0x4) >> 2) > 0;
            telemetry.r = ((flagsByte & 0x8) >> 3) > 0;

            byte[] pressureBytes = new byte[4];
            buffer.get(pressureBytes);
            // Little-endian 32-bit pressure in 1/256 units: bytes 00 10 00 00 give 4096 / 256 =
            // 16.0.
            long p = ((pressureBytes[0] & 0xff) +
                    ((pressureBytes[1] & 0xff) << 8) +
                    ((pressureBytes[2] & 0xff) << 16) +
                    ((pressureBytes[3] & 0xff) << 24));

            telemetry.s = p / 256.;
        } else {
            telemetry.s = 0;
        }
    }

    /**
     * Creates the per-device entry on the first frame seen from that device, whatever its kind.
     */
    private PendingTelemetry getOrCreatePending(DeviceId deviceId) {
        PendingTelemetry pendingTelemetry = pendingByDevice.get(deviceId);
        if (pendingTelemetry == null) {
            pendingTelemetry = new PendingTelemetry();
            pendingByDevice.put(deviceId, pendingTelemetry);
        }
        return pendingTelemetry;
    }

    /**
     * Logs the full identifier and removes the entry before returning, so a later frame from the
     * same device starts a new, empty accumulation.
     */
    public EstimoteTelemetry completeIfReady(DeviceId deviceId, PendingTelemetry pendingTelemetry) {

        if (pendingTelemetry.seenHeader &&
                pendingTelemetry.seenFullFrame &&
                pendingTelemetry.seenShortFrame) {

            pendingByDevice.remove(deviceId);

            Logger.log(pendingTelemetry.telemetry.e);

            return pendingTelemetry.telemetry;
        }

        return null;
    }

    /**
     * The top two bits are the unit code and the low six the count, so 0x45 gives 5 minutes.
     */
    public Duration decodeInterval(byte byteValue) {
        return toDuration((byte) ((byteValue & 0xc0) >> 6), byteValue & 0x3f, true);
    }

    /**
     * Code 3 means days. With shortDays set (6-bit counts), a count of 32 or more is multiplied by
     * 7, so 34 gives 238 days. The 12-bit short-frame interval passes false and keeps the count
     * unchanged. Codes outside 0-3 return null, but the shown callers mask the code to two bits.
     */
    public Duration toDuration(byte code, int value, boolean shortDays) {
        switch (code) {
            case 0b11:
                if (shortDays)
                    return value < 32 ?
                            new Duration(TimeUnit.DAYS, value) :
                            new Duration(TimeUnit.DAYS, value * 7);
                else
                    return new Duration(TimeUnit.DAYS, value);
            case 0b10:
                return new Duration(TimeUnit.HOURS, value);
            case 0b01:
                return new Duration(TimeUnit.MINUTES, value);
            case 0b00:
                return new Duration(TimeUnit.SECONDS, value);
        }
        return null;
    }

    /**
     * Holds one device's partly built telemetry and records which of the three frame kinds have
     * filled it.
     */
    private static class PendingTelemetry {
        public EstimoteTelemetry telemetry = new EstimoteTelemetry();
        public boolean seenHeader;
        public boolean seenFullFrame;
        public boolean seenShortFrame;
    }
}
