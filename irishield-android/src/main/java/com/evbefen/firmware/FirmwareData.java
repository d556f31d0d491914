/*
 * Defines the byte layouts exchanged with the firmware and converts them to and from little-endian
 * buffers. A command is an 88-byte COMDBLK. fillDataFromCommandBlk writes one into a
 * UsbDataObject's buffer, and fillDataFromUsbDataObject parses such a buffer back into one.
 * FWResultImageInput and FWResultIsoImageInput serialize request parameters whose length varies
 * with which optional fields are set, and return the byte count written. The other nested classes
 * mostly just declare field layouts and sizes.
 */
package com.evbefen.firmware;

import com.evbefen.driver.UsbDataObject;
import com.evbefen.driver.UsbLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FirmwareData {

    public static class BLOCK {
        public static final int SIZE = 4 * 2; // 8
        int iSignature;
        int iLength;

    }

    public static class COMDBLK {
        /**
         * Signature and length (8) plus the 76-byte payload plus the two shorts (4) give 8 + 76 +
         * 4 = 88, the bytes the fill methods write or read.
         */
        public static final int SIZE = 4 * 2 + COMMAND_BLK_SIZE * 1 + 2 * 2; // 88
        BLOCK blkHeader;
        short bCommandCode; // 2
        short bResultCode; // 2
        /**
         * Both fill methods copy exactly COMMAND_BLK_SIZE bytes to or from this array.
         */
        byte[] CommandBlk = new byte[COMMAND_BLK_SIZE];

        /**
         * Zeroes the header fields; CommandBlk is already all zeros from array creation.
         */
        public COMDBLK() {
            blkHeader = new BLOCK();
            blkHeader.iLength = 0;
            blkHeader.iSignature = 0;
            bCommandCode = 0;
            bResultCode = 0;
        }
    }

    public static class DATABLK {
        public static final int SIZE = 4 * 3; // 12
        int iSignature;
        int bCommandCode;
        byte[] pData;
    }

    // FwDataFormat
    public static class FWCaptureInput {
        /**
         * Counts the short as two bytes plus five single bytes: 2 + 5 = 7.
         */
        public static final int SIZE = 7;
        byte captureMode;
        short countForCaptureMode;
        byte qualityMode;
        byte operationMode;
        byte enableLeds;
        byte selectEyeMode;
    }

    public static class FWResultIsoImageInput {
        Integer isoRevision;
        Integer imageKind;
        Integer imageFormat;

        // depend on image format
        Integer compressOption; // IDDK_COMPRESS
        Integer compressValue; // depend on compress option : ratio =1 ,
                               // accuracy=2, size=3

        Integer eyeSubtype;
        byte[] captureDateTime;

        public void setIsoRevision(byte isoRevision) {
            this.isoRevision = (int) isoRevision;
        }

        public void setImageKind(byte imageKind) {
            this.imageKind = (int) imageKind;
        }

        public void setImageFormat(byte imageFormat) {
            this.imageFormat = (int) imageFormat;
        }

        public void setCompressOption(byte compressOption) {
            this.compressOption = (int) compressOption;
        }

        // four bytes
        public void setCompressValue(int compressValue) {
            this.compressValue = compressValue;
        }

        public void setEyeSubtypeValue(byte eyeSubtype) {
            this.eyeSubtype = (int) eyeSubtype;
        }

        public void setCaptureDateTime(byte[] dateTime) {
            this.captureDateTime = dateTime;
        }

        /**
         * Writes the revision, kind and format bytes. With a compress option set, it then writes
         * that option byte plus compressValue as four little-endian bytes; otherwise compressValue
         * goes out as one byte. Eye subtype and the date-time bytes follow only when set. Example:
         * all set with an 8-byte date-time gives 3 + 1 + 4 + 1 + 8 = 17. isoRevision, imageKind,
         * imageFormat and compressValue must be set, since unboxing null throws. dest must have
         * room, or ByteBuffer throws BufferOverflowException.
         */
        public int toByteArray(byte[] dest) {

            ByteBuffer byteBuffer = ByteBuffer.wrap(dest);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            byteBuffer.put(isoRevision.byteValue());
            byteBuffer.put(imageKind.byteValue());
            byteBuffer.put(imageFormat.byteValue());

            if (null != compressOption) {
                byteBuffer.put(compressOption.byteValue());

                // four bytes
                byteBuffer.putInt(compressValue);
            } else {
                byteBuffer.put(compressValue.byteValue());
            }

            if (null != eyeSubtype) {
                byteBuffer.put(eyeSubtype.byteValue());
            }

            if (null != captureDateTime) {
                byteBuffer.put(captureDateTime);
            }

            // real length
            return byteBuffer.position();
        }
    }

    // FwDataFormat

    public static class FWResultImageInput {
        Integer imageKind; // image kind: final, printed....
        Integer imageFormat; // format
    
        // depend on image format
        Integer compressOption; // IDDK_COMPRESS
        Integer compressValue; // depend on compress option : ratio =1 ,
                               // accuracy=2, size=3

        // for binocular eye position
        Integer whichEye;

        public void setImageKind(byte imageKind) {
            this.imageKind = (int) imageKind;
        }

        public void setImageFormat(byte imgFormat) {
            this.imageFormat = (int) imgFormat;
        }

        public void setCompressOption(byte compressOption) {
            this.compressOption = (int) compressOption;
        }

        /**
         * The value arrives as a byte, so putInt writes it sign-extended. For example, (byte) 0x90
         * goes out as 90 FF FF FF.
         */
        public void setCompressValue(byte compressValue) {
            this.compressValue = (int) compressValue;
        }

        public void setWhichEye(byte whichEye) {
            this.whichEye = (int) whichEye;
        }

        /**
         * Same compress rule as the ISO variant, with a trailing whichEye byte only when mIsBino
         * is true, and whichEye must then be set. With an option set and binocular: 2 + 1 + 4 + 1
         * = 8 bytes; with no option and monocular: 2 + 1 = 3.
         */
        public int toByteArray(byte[] dest, boolean mIsBino) {

            ByteBuffer byteBuffer = ByteBuffer.wrap(dest);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            byteBuffer.put(imageKind.byteValue());
            byteBuffer.put(imageFormat.byteValue());

            if (null != compressOption) {
                byteBuffer.put(compressOption.byteValue());
                // four bytes
                byteBuffer.putInt(compressValue);
            } else {
                byteBuffer.put(compressValue.byteValue());
            }

            if (mIsBino) {
                byteBuffer.put(whichEye.byteValue()); // whichEye
            }

            return byteBuffer.position();
        }
    }

    public static class FWStreamHeader {
        public static final int SIZE = 6 + 4;
        byte captureStatus;
        byte streamFormat;
        int imageWidth;
        int imageHeight;

    }

    // FwDataFormat

    public static class FWSdkInitParams {
        public static final int SIZE = 3;
        byte irexOption;
        byte brdOption;
        byte removeFlash;
    }

    // FwDataFormat
    public static class FWMatchingMatrix {
        public static final int SIZE = 32 + 4;
        byte enrollID[] = new byte[32];
        float matchingDis;
    }

    public static final float MATCHING_MIN_THRESHOLD = 0.8f;
    public static final float MATCHING_MAX_THRESHOLD = 1.1f;
    public static final int IDDK_GAL_MAX_SIZE = 5000;
    public static final int IDDK_TEMPL_MAX_SIZE = 84 * 384;
    /*
     * Specifies the maximum length of a string containing user ID for the
     * gallery entry.
     */
    public static final int IRIC_ID_SIZE = 32;

    public static final int COMMAND_BLK_SIZE = 76;
    public static final int DEFAULT_IO_TIMEOUT = 10;
    public static final int DEFAULT_DATA_BUFFER_SIZE = 700416;
    public static final byte IDDK_COMPRESS_RATIO = 0x01;
    public static final byte IDDK_COMPRESS_QUALITY = 0x02;
    public static final byte IDDK_COMPRESS_SIZE = 0x03;

    public static void fillDataFromCommandBlk(COMDBLK cmdBlk,
            UsbDataObject data) {
        UsbLog.writeToFile("-->fillDataFromCommandBlk", UsbLog.LEVEL_FIRMWARE);
        // wrap shares data.data, so the puts write straight into the object's array starting at
        // index 0. That array must hold at least 88 bytes.
        ByteBuffer buffer = ByteBuffer.wrap(data.data);

        // ByteBuffer defaults to big-endian; without this call every int and short would be
        // written byte-reversed.
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // The field order here must mirror the reads in fillDataFromUsbDataObject: signature,
        // length, command code, result code, then payload.
        buffer.putInt(cmdBlk.blkHeader.iSignature);
        buffer.putInt(cmdBlk.blkHeader.iLength);
        buffer.putShort(cmdBlk.bCommandCode);
        buffer.putShort(cmdBlk.bResultCode);
        buffer.put(cmdBlk.CommandBlk, 0, COMMAND_BLK_SIZE);
        UsbLog.writeToFile("<--fillDataFromCommandBlk", UsbLog.LEVEL_FIRMWARE);
    }

    public static void fillDataFromUsbDataObject(COMDBLK cmdBlk,
            UsbDataObject data) {
        UsbLog.writeToFile("-->fillDataFromUsbDataObject", UsbLog.LEVEL_FIRMWARE);
        ByteBuffer buffer = ByteBuffer.wrap(data.data);

        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Reads the 12 header bytes in the writer's order, which leaves the position at 12.
        cmdBlk.blkHeader.iSignature = buffer.getInt();
        cmdBlk.blkHeader.iLength = buffer.getInt();
        cmdBlk.bCommandCode = buffer.getShort();
        cmdBlk.bResultCode = buffer.getShort();

        // Copies from the backing array at position 12, so bytes 12 to 87 land in CommandBlk. An
        // array shorter than 88 bytes makes arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(buffer.array(), buffer.position(), cmdBlk.CommandBlk,
                0, COMMAND_BLK_SIZE);
        UsbLog.writeToFile("<--fillDataFromUsbDataObject", UsbLog.LEVEL_FIRMWARE);
    }

}
