package com.evbefen.iddk.standard;

/**
 * Status codes returned by the device kit. Generic host-side results run from 0 to 23 plus 255,
 * and each module owns one 0xN000 block (device 0x1000, security 0x2000, security entry 0x3000,
 * gallery 0x4000, template 0x5000, algorithm 0x6000). Within each block the codes start at 0xN001,
 * so none of them can collide with IDDK_OK or with the small generic codes.
 */
public final class IddkResult extends IddkValue {
    /** Operation succeeded */
    public static final int IDDK_OK = 0;
    /** The operation failed, due to unknown reason */
    public static final int IDDK_FAILED = 1;
    /** The device can not find */
    public static final int IDDK_DEVICE_NOT_FOUND = 2;
    /** The device can not be opened */
    public static final int IDDK_DEVICE_OPEN_FAILED = 3;
    /** The device is not opened yet */
    public static final int IDDK_DEVICE_NOT_OPEN = 4;
    /** The device has already opened */
    public static final int IDDK_DEVICE_ALREADY_OPEN = 5;
    /** Access denied */
    public static final int IDDK_DEVICE_ACCESS_DENIED = 6;
    /** Too many open devices */
    public static final int IDDK_TOO_MANY_OPEN_DEVICES = 7;
    /** IO error */
    public static final int IDDK_DEVICE_IO_FAILED = 8;
    /** IO timeout */
    public static final int IDDK_DEVICE_IO_TIMEOUT = 9;
    /** IO transferred out-of-date or unexpected data */
    public static final int IDDK_DEVICE_IO_DATA_INVALID = 10;
    /** Not supported image format */
    public static final int IDDK_UNSUPPORTED_IMAGE_FORMAT = 11;
    /** Fail to allocate memory */
    public static final int IDDK_MEMORY_ALLOCATION_FAILED = 12;
    /** Invalid memory region */
    public static final int IDDK_INVALID_MEMORY = 13;
    /** Invalid handle */
    public static final int IDDK_INVALID_HANDLE = 14;
    /** Invalid parameter */
    public static final int IDDK_INVALID_PARAMETER = 15;
    /** Authentication failed on module */
    public static final int IDDK_AUTHEN_FAILED = 16;
    /** Not enough buffer */
    public static final int IDDK_NOT_ENOUGH_BUFFER = 17;
    /** Version not consistent */
    public static final int IDDK_VERSION_INCOMPATIBLE = 18;
    /** Thread processing error */
    public static final int IDDK_THREAD_FAILED = 19;
    /** Unsupported functionality */
    public static final int IDDK_UNSUPPORTED_COMMAND = 20;
    /** Image corrupted */
    public static final int IDDK_IMAGE_CORRUPTED = 21;
    /** Wrong eye subtype */
    public static final int IDDK_WRONG_EYE_SUBTYPE = 22;
    /** Unknown device type */
    public static final int IDDK_UNKNOWN_DEVICE = 23;
    /** Unexpected error */
    public static final int IDDK_UNEXPECTED_ERROR = 255;
    //----------- Status code in IddkResult from Device side's functionality.
    //----------- the value of result is 0x1000 ~ 0x10FF
    /**Device out of memory.*/
    public static final int IDDK_DEV_OUTOFMEMORY = 0x1001;
    /**The size of the Device's memory is not enough.*/
    public static final int IDDK_DEV_NOT_ENOUGH_MEMORY = 0x1002;
    /**The buffer size provided by application is insufficient.*/
    public static final int IDDK_DEV_INSUFFICIENT_BUFFER = 0x1003;
    /** Invalid License for function */
    public static final int IDDK_DEV_INVALID_LICENSE = 0x1004;
    /** IO failed */
    public static final int IDDK_DEV_IO_FAILED = 0x1005;
    /** Module not exist */
    public static final int IDDK_DEV_MODULE_NOT_FOUND = 0x1006;
    /** Proc not exist */
    public static final int IDDK_DEV_PROC_NOT_FOUND = 0x1007;
    /** Bad data */
    public static final int IDDK_DEV_BAD_DATA = 0x1008;
    /** Function not allowed */
    public static final int IDDK_DEV_FUNCTION_DISABLED = 0x1009;
    /** Locked by other application */
    public static final int IDDK_DEV_LOCKED = 0x100A;
    /** Device is busy */
    public static final int IDDK_DEV_BUSY = 0x100B;
    /** Device has Low Battery */
    public static final int IDDK_DEV_LOW_BATTERY = 0x1014;
    /** Device runtime exception */
    public static final int IDDK_DEV_RUNTIME_EXCEPTION = 0x10FF;
    //----------- Status code in IddkResult from Security Module's functionality.
    //----------- the value of result is 0x2000 ~ 0x20FF
    /** Security failure */
    public static final int IDDK_SEC_FAILED = 0x2001;
    /** Security initialization failed*/
    public static final int IDDK_SEC_INIT_FAILED = 0x2002;
    /** Wrong password*/
    public static final int IDDK_SEC_WRONG_PASSWORD = 0x2003;
    /** Bad Length for input*/
    public static final int IDDK_SEC_BAD_LEN = 0x2004;
    
    /** Bad data for input */
    public static final int IDDK_SEC_BAD_DATA = 0x2005;
    
    /** unsupported algorithm */
    public static final int IDDK_SEC_BAD_ALG = 0x2006;
    
    /** bad key format or type */
    public static final int IDDK_SEC_BAD_KEY = 0x2007;
    
    /** bad SigVerify */
    public static final int IDDK_SEC_BAD_SIG = 0x2008;
    
    /** Encryption operation failed */
    public static final int IDDK_SEC_ENCRYPT_ERROR = 0x2009;
    
    /** Decryption operation failed */
    public static final int IDDK_SEC_DECRYPT_ERROR= 0x200A;
    
    /** Import operation failed */
    public static final int IDDK_SEC_IMPORT_ERROR = 0x200B;
    
    /** Export operation failed */
    public static final int IDDK_SEC_EXPORT_ERROR = 0x200C;
    
    /** Key generation failed */
    public static final int IDDK_SEC_KEYGEN_ERROR = 0x200D;
    
    /** Hash error */
    public static final int IDDK_SEC_HASH_ERROR = 0x200E;
    
    /** Signing Failed */
    public static final int IDDK_SEC_SIG_ERROR = 0x200F;
    
    /** Requested function is restricted by system role*/
    public static final int IDDK_SEC_PRIVILEGE_RESTRICTED = 0x2010;
    
    //----------- Status code in IddkResult from Security Entry Module's functionality.
    //----------- the value of result is 0x3000 ~ 0x30FF
    /** Still not initialize */
    public static final int IDDK_SE_NOT_INIT = 0x3001;
    /** No Camera connection */
    public static final int IDDK_SE_NO_CAM = 0x3002;
    /** Function Start/Stop fail */
    public static final int IDDK_SE_STARTSTOP_CAPTURE_FAILED = 0x3003;
    /** Quality Metrics error */
    public static final int IDDK_SE_QM_FAILED = 0x3004;
    /** No frame. */
    public static final int IDDK_SE_NO_FRAME_AVAILABLE = 0x3005;
    /** Not qualified frame */
    public static final int IDDK_SE_NO_QUALIFIED_FRAME = 0x3006;
    /** Right Frame have non-qualified quality */
    public static final int IDDK_SE_RIGHT_FRAME_UNQUALIFIED = 0x3007;
    /** Left Frame have non-qualified quality */
    public static final int IDDK_SE_LEFT_FRAME_UNQUALIFIED = 0x3008;
    /** Compression error */
    public static final int IDDK_SE_COMPRESSION_FAILED = 0x3009;
    
    //----------- Status code in IddkResult from Gallery Module's functionality.
    //----------- the value of result is 0x4000 ~ 0x40FF
    /** Gallery not yet Initialized */
    public static final int IDDK_GAL_NOT_INITIALIZED = 0x4001;
    /** Does not Load the Gallery */
    public static final int IDDK_GAL_LOAD_FAILED = 0x4002;
    /** Gallery is Empty */
    public static final int IDDK_GAL_EMPTY = 0x4003;
    /** Gallery is Full */
    public static final int IDDK_GAL_FULL = 0x4004;
    /** User Id does not exist */
    public static final int IDDK_GAL_ID_NOT_EXIST = 0x4005;
    /** User Id has no enough slot */
    public static final int IDDK_GAL_ID_NOT_ENOUGH_SLOT = 0x4006;
    /** Gallery has no enough slot */
    public static final int IDDK_GAL_NOT_ENOUGH_SLOT = 0x4007;
    /** User Id Slot is Full */
    public static final int IDDK_GAL_ID_SLOT_FULL = 0x4008;
    /** Template is Enrolled More than once */
    public static final int IDDK_GAL_ENROLL_DUPLICATED = 0x4009;
    
    //----------- Status code in IddkResult from Template Module's functionality.
    //----------- the value of result is 0x5000 ~ 0x50FF
    /** No template is provided for verification */
    public static final int IDDK_TPL_UNAVAILABLE = 0x5001;
    /** Templates are corrupted */
    public static final int IDDK_TPL_CORRUPTED = 0x5002;
    /** Template generation failed */
    public static final int IDDK_TPL_GENERATION_FAILED = 0x5003;
    /** Template matching failed */
    public static final int IDDK_TPL_COMPARISON_FAILED = 0x5004;
    /** Template is not compatible with the extractor */
    public static final int IDDK_TPL_TYPE_INVALID = 0x5005;
    
    //----------- Status code in IddkResult from Algorithm Module's functionality.
    //----------- the value of result is 0x6000 ~ 0x60FF
    /** Algorithm version/library is not compatible with the observers */
    public static final int IDDK_ALG_VERSION_INVALID = 0x6001;
    /** Algorithm processing fail */
    public static final int IDDK_ALG_FAILED = 0x6002;
    /** DataProvider is Still not initialize  */
    public static final int IDDK_ALG_NOT_INIT = 0x6003;
    
    /**
     * The serialVersionUID is fixed so that instances serialized with this class can still be
     * deserialized after recompilation. Changing it makes those stored forms unreadable.
     */
    private static final long serialVersionUID = 1360826667806852921L;

	public IddkResult(int value) {
        super(value);
	}
    
    public IddkResult() {
        super();
    }
    
    /**
     * This is a copy constructor that delegates to IddkValue.
     */
    public IddkResult(IddkResult value) {
        super(value);
    }

    /**
     * Get String information of object
     */
    @Override
    public String toString() {
        String result;

        // Each constant needs its own case here. A code that is added above but not given a case
        // prints as "Invalid value" even though it is a real status. Every constant must also stay
        // distinct, because Java rejects a switch with two equal case labels.
        switch (value) {
        case IDDK_OK:
            result = "IDDK_OK";
            break;
        case IDDK_FAILED:
            result = "IDDK_FAILED";
            break;
        case IDDK_DEVICE_NOT_FOUND:
            result = "IDDK_DEVICE_NOT_FOUND";
            break;
        case IDDK_DEVICE_OPEN_FAILED:
            result = "IDDK_DEVICE_OPEN_FAILED";
            break;
        case IDDK_DEVICE_NOT_OPEN:
            result = "IDDK_DEVICE_NOT_OPEN";
            break;
        case IDDK_DEVICE_ALREADY_OPEN:
            result = "IDDK_DEVICE_ALREADY_OPEN";
            break;
        case IDDK_DEVICE_ACCESS_DENIED:
            result = "IDDK_DEVICE_ACCESS_DENIED";
            break;
        case IDDK_TOO_MANY_OPEN_DEVICES:
            result = "IDDK_TOO_MANY_OPEN_DEVICES";
            break;
        case IDDK_DEVICE_IO_FAILED:
            result = "IDDK_DEVICE_IO_FAILED";
            break;
        case IDDK_DEVICE_IO_TIMEOUT:
            result = "IDDK_DEVICE_IO_TIMEOUT";
            break;
        case IDDK_DEVICE_IO_DATA_INVALID:
            result = "IDDK_DEVICE_IO_DATA_INVALID";
            break;
        case IDDK_UNSUPPORTED_IMAGE_FORMAT:
            result = "IDDK_UNSUPPORTED_IMAGE_FORMAT";
            break;
        case IDDK_MEMORY_ALLOCATION_FAILED:
            result = "IDDK_MEMORY_ALLOCATION_FAILED";
            break;
        case IDDK_INVALID_MEMORY:
            result = "IDDK_INVALID_MEMORY";
            break;
        case IDDK_INVALID_HANDLE:
            result = "IDDK_INVALID_HANDLE";
            break;
        case IDDK_INVALID_PARAMETER:
            result = "IDDK_INVALID_PARAMETER";
            break;
        case IDDK_AUTHEN_FAILED:
            result = "IDDK_AUTHEN_FAILED";
            break;
        case IDDK_NOT_ENOUGH_BUFFER:
            result = "IDDK_NOT_ENOUGH_BUFFER";
            break;
        case IDDK_VERSION_INCOMPATIBLE:
            result = "IDDK_VERSION_INCOMPATIBLE";
            break;
        case IDDK_THREAD_FAILED:
            result = "IDDK_THREAD_FAILED";
            break;
        case IDDK_UNSUPPORTED_COMMAND:
            result = "IDDK_UNSUPPORTED_COMMAND";
            break;
        case IDDK_IMAGE_CORRUPTED:
            result = "IDDK_IMAGE_CORRUPTED";
            break;
        case IDDK_WRONG_EYE_SUBTYPE:
            result = "IDDK_WRONG_EYE_SUBTYPE";
            break;
        case IDDK_UNKNOWN_DEVICE:
            result = "IDDK_UNKNOWN_DEVICE";
            break;
        // The value 255 sits well apart from the contiguous 0 to 23 run. A new generic code can be
        // added after 23 without reaching it.
        case IDDK_UNEXPECTED_ERROR:
            result = "IDDK_UNEXPECTED_ERROR";
            break;
            //-------- Result from Device Module
        case IDDK_DEV_OUTOFMEMORY:
            result = "IDDK_DEV_OUTOFMEMORY";
            break;
        case IDDK_DEV_NOT_ENOUGH_MEMORY:
            result = "IDDK_DEV_NOT_ENOUGH_MEMORY";
            break;
        case IDDK_DEV_INSUFFICIENT_BUFFER:
            result = "IDDK_DEV_INSUFFICIENT_BUFFER";
            break;
        case IDDK_DEV_INVALID_LICENSE:
            result = "IDDK_DEV_INVALID_LICENSE";
            break;
        case IDDK_DEV_IO_FAILED:
            result = "IDDK_DEV_IO_FAILED";
            break;
        case IDDK_DEV_MODULE_NOT_FOUND:
            result = "IDDK_DEV_MODULE_NOT_FOUND";
            break;
        case IDDK_DEV_PROC_NOT_FOUND:
            result = "IDDK_DEV_PROC_NOT_FOUND";
            break;
        case IDDK_DEV_BAD_DATA:
            result = "IDDK_DEV_BAD_DATA";
            break;
        case IDDK_DEV_FUNCTION_DISABLED:
            result = "IDDK_DEV_FUNCTION_DISABLED";
            break;
        case IDDK_DEV_LOCKED:
            result = "IDDK_DEV_LOCKED";
            break;
        case IDDK_DEV_BUSY:
            result = "IDDK_DEV_BUSY";
            break;
        // In hex, 0x1014 is decimal 4116, which is 20 above the block base 0x1000 (decimal 4096).
        case IDDK_DEV_LOW_BATTERY:
            result = "IDDK_DEV_LOW_BATTERY";
            break;
        // 0x10FF is the top of the 0x1000 to 0x10FF device range, so no device code can be placed
        // above it.
        case IDDK_DEV_RUNTIME_EXCEPTION:
            result = "IDDK_DEV_RUNTIME_EXCEPTION";
            break;
            //-------- Result from Security Module
        case IDDK_SEC_FAILED:
            result = "IDDK_SEC_FAILED";
            break;
        case IDDK_SEC_INIT_FAILED:
            result = "IDDK_SEC_INIT_FAILED";
            break;
        case IDDK_SEC_WRONG_PASSWORD:
            result = "IDDK_SEC_WRONG_PASSWORD";
            break;
        case IDDK_SEC_BAD_LEN:
            result = "IDDK_SEC_BAD_LEN";
            break;
        case IDDK_SEC_BAD_DATA:
            result = "IDDK_SEC_BAD_DATA";
            break;
            
        case IDDK_SEC_BAD_ALG:
            result = "IDDK_SEC_BAD_ALG";
            break;
        case IDDK_SEC_BAD_KEY:
            result = "IDDK_SEC_BAD_KEY";
            break;
        case IDDK_SEC_BAD_SIG:
            result = "IDDK_SEC_BAD_SIG";
            break;
        case IDDK_SEC_ENCRYPT_ERROR:
            result = "IDDK_SEC_ENCRYPT_ERROR";
            break;
        case IDDK_SEC_DECRYPT_ERROR:
            result = "IDDK_SEC_DECRYPT_ERROR";
            break;
        case IDDK_SEC_IMPORT_ERROR:
            result = "IDDK_SEC_IMPORT_ERROR";
            break;
        case IDDK_SEC_EXPORT_ERROR:
            result = "IDDK_SEC_EXPORT_ERROR";
            break;
        case IDDK_SEC_KEYGEN_ERROR:
            result = "IDDK_SEC_KEYGEN_ERROR";
            break;
        case IDDK_SEC_HASH_ERROR:
            result = "IDDK_SEC_HASH_ERROR";
            break;
        case IDDK_SEC_SIG_ERROR:
            result = "IDDK_SEC_SIG_ERROR";
            break;
        // 0x2010 directly follows 0x200F. The security block is contiguous from 0x2001 to 0x2010.
        case IDDK_SEC_PRIVILEGE_RESTRICTED:
            result = "IDDK_SEC_PRIVILEGE_RESTRICTED";
            break;
            
            //-------- Result from Security Entry Module
        case IDDK_SE_NOT_INIT:
            result = "IDDK_SE_NOT_INIT";
            break;
        case IDDK_SE_NO_CAM:
            result = "IDDK_SE_NO_CAM";
            break;
        case IDDK_SE_STARTSTOP_CAPTURE_FAILED:
            result = "IDDK_SE_STARTSTOP_CAPTURE_FAILED";
            break;
        case IDDK_SE_QM_FAILED:
            result = "IDDK_SE_QM_FAILED";
            break;
        case IDDK_SE_NO_FRAME_AVAILABLE:
            result = "IDDK_SE_NO_FRAME_AVAILABLE";
            break;
        case IDDK_SE_NO_QUALIFIED_FRAME:
            result = "IDDK_SE_NO_QUALIFIED_FRAME";
            break;
        case IDDK_SE_RIGHT_FRAME_UNQUALIFIED:
            result = "IDDK_SE_RIGHT_FRAME_UNQUALIFIED";
            break;
        case IDDK_SE_LEFT_FRAME_UNQUALIFIED:
            result = "IDDK_SE_LEFT_FRAME_UNQUALIFIED";
            break;
        case IDDK_SE_COMPRESSION_FAILED:
            result = "IDDK_SE_COMPRESSION_FAILED";
            break;
            //-------- Result from Gallery Module
        case IDDK_GAL_NOT_INITIALIZED:
            result = "IDDK_GAL_NOT_INITIALIZED";
            break;
        case IDDK_GAL_LOAD_FAILED:
            result = "IDDK_GAL_LOAD_FAILED";
            break;
        case IDDK_GAL_EMPTY:
            result = "IDDK_GAL_EMPTY";
            break;
        case IDDK_GAL_FULL:
            result = "IDDK_GAL_FULL";
            break;
        case IDDK_GAL_ID_NOT_EXIST:
            result = "IDDK_GAL_ID_NOT_EXIST";
            break;
        case IDDK_GAL_ID_NOT_ENOUGH_SLOT:
            result = "IDDK_GAL_ID_NOT_ENOUGH_SLOT";
            break;
        case IDDK_GAL_NOT_ENOUGH_SLOT:
            result = "IDDK_GAL_NOT_ENOUGH_SLOT";
            break;
        case IDDK_GAL_ID_SLOT_FULL:
            result = "IDDK_GAL_ID_SLOT_FULL";
            break;
        case IDDK_GAL_ENROLL_DUPLICATED:
            result = "IDDK_GAL_ENROLL_DUPLICATED";
            break;
            //-------- Result from Template Module
        case IDDK_TPL_UNAVAILABLE:
            result = "IDDK_TPL_UNAVAILABLE";
            break;
        case IDDK_TPL_CORRUPTED:
            result = "IDDK_TPL_CORRUPTED";
            break;
        case IDDK_TPL_GENERATION_FAILED:
            result = "IDDK_TPL_GENERATION_FAILED";
            break;
        case IDDK_TPL_COMPARISON_FAILED:
            result = "IDDK_TPL_COMPARISON_FAILED";
            break;
        case IDDK_TPL_TYPE_INVALID:
            result = "IDDK_TPL_TYPE_INVALID";
            break;
            //-------- Result from Algorithm Module
        case IDDK_ALG_VERSION_INVALID:
            result = "IDDK_ALG_VERSION_INVALID";
            break;
        case IDDK_ALG_FAILED:
            result = "IDDK_ALG_FAILED";
            break;
        case IDDK_ALG_NOT_INIT:
            result = "IDDK_ALG_NOT_INIT";
            break;
        // This branch catches any value with no matching constant, including negative values and
        // unlisted values inside a module block. It returns text instead of throwing, so toString
        // never fails.
        default:
            result = "Invalid value";
        }

        return result;
    }
    
    
}
