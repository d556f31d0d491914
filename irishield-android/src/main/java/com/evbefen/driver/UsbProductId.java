/*
 * Recognizes the supported USB devices by vendor and product ID, and derives a display name and a
 * packed property flag from a product ID. Two parallel static arrays hold the product IDs and the
 * names. isDeviceSupported checks the vendor ID first, while nameOfDevice and getPropFlag look at
 * the product ID alone. The nested interfaces supply the field values that getPropFlag shifts into
 * place.
 */
package com.evbefen.driver;

public class UsbProductId {
    private static final int EvbeFen_VID = 0x1F63;

    private static final int ISHIELDMONO_PID = 0xF001;
    private static final int ISHIELDBINO_PID = 0xF005;
    private static final int ISHIELDMONO_LONGRANGE_PID = 0xF002;
    private static final int ISHIELDMONO_MULTIMODAL_PID = 0xF014;
    private static final int ISHIELDMONO_MULTIMODAL_LONGRANGE_PID = 0xF015;

    /**
     * Entries are matched by index with EvbeFen_Names, so both arrays must keep the same order and
     * length.
     */
    private static int[] EvbeFen_PIDs = new int[] { ISHIELDMONO_PID,
            ISHIELDBINO_PID, ISHIELDMONO_LONGRANGE_PID,
            ISHIELDMONO_MULTIMODAL_PID, ISHIELDMONO_MULTIMODAL_LONGRANGE_PID,
    };

    private static String[] EvbeFen_Names = new String[] { "IriShield M2120",
            "IriShield B2121", "IriShield M2121", "IriShield Multimodal",
            "IriShield Multimodal",
    };

    /**
     * Returns true only when the vendor ID matches and the product ID appears in EvbeFen_PIDs; any
     * other pair yields false.
     */
    public static boolean isDeviceSupported(int VID, int PID) {
        // Stays false on every path; a match returns true directly from inside the loop.
        boolean result = false;

        if (VID == EvbeFen_VID) {

            for (int i = 0; i < EvbeFen_PIDs.length; i++) {
                if (PID == EvbeFen_PIDs[i])
                    return true;
            }
        }

        return result;
    }

    public static int numOfDeviceSupported() {
        return EvbeFen_PIDs.length;
    }

    public static String nameOfDevice(int PID) {
        // An unknown PID returns the empty string. The loop keeps scanning after a hit, so with
        // duplicate PIDs the last matching entry would win.
        String name = "";
        for (int i = 0; i < EvbeFen_PIDs.length; i++) {
            if (PID == EvbeFen_PIDs[i]) {
                name = EvbeFen_Names[i];
            }
        }
        return name;
    }

    public static int getPropFlag(int PID) {
        // Packs the product line into bits 24-31, the modal into bits 16-23 and the series into
        // bits 8-15. For example, binocular gives 3 << 24 | 1 << 16 = 0x03010000.
        int flag = 0;
        switch (PID) {
        case ISHIELDMONO_PID:
            // Mono, mono long range and the multimodal monoculars produce the same flag,
            // 3 << 24 = 0x03000000, since series S and monocular are both 0.
            flag |= (IddkProductLine.IDDK_PLINE_SHIELD << 24) |
                    (IddkProductSeries.IDDK_PSERIE_S << 8) |
                    (IddkProductModal.IDDK_PMODAL_MONOCULAR << 16);
            break;
        case ISHIELDBINO_PID:
            flag |= (IddkProductLine.IDDK_PLINE_SHIELD << 24) |
                    (IddkProductSeries.IDDK_PSERIE_S << 8) |
                    (IddkProductModal.IDDK_PMODAL_BINOCULAR << 16);
            break;
        case ISHIELDMONO_LONGRANGE_PID:
        // These three fall through to the same monocular flag as the plain mono PID, so the flag
        // cannot tell them apart.
        case ISHIELDMONO_MULTIMODAL_PID:
        case ISHIELDMONO_MULTIMODAL_LONGRANGE_PID:
            flag |= (IddkProductLine.IDDK_PLINE_SHIELD << 24) |
                    (IddkProductSeries.IDDK_PSERIE_S << 8) |
                    (IddkProductModal.IDDK_PMODAL_MONOCULAR << 16);
            break;
        default:
            // -1 (0xFFFFFFFF) marks an unknown PID. Every known PID yields 0x03 in the top byte,
            // so the two never collide.
            flag = -1;
            break;
        }

        return flag;
    }

    public interface IddkProductLine {
        int IDDK_PLINE_IRICAMMES = 0;
        int IDDK_PLINE_IRITERMINAL = 1;
        int IDDK_PLINE_COURIER = 2;
        int IDDK_PLINE_SHIELD = 3;
    }

    public interface IddkProductFamily {
        int IDDK_PFAMILY_F = 0;
        int IDDK_PFAMILY_A = 1;
    }

    public interface IddkProductSeries {
        int IDDK_PSERIE_S = 0;
        int IDDK_PSERIE_C = 1;
        int IDDK_PSERIE_N = 2;
    }

    public interface IddkProductModal {
        int IDDK_PMODAL_MONOCULAR = 0;
        int IDDK_PMODAL_BINOCULAR = 1;
    }
}
