/*
 * Defines the numeric status codes used across the device kit and turns a held code back into its
 * constant name for logs and messages. The codes fall into seven groups that differ in the 0x1000
 * digit: 0 for general local codes, 1 device, 2 security, 3 sensor engine, 4 gallery, 5 template
 * and 6 algorithm. So value >> 12 yields the group: 0x00002003 >> 12 = 2, a security code.
 * IddkValue keeps the integer; the constructors only pass it on, and toString reads the inherited
 * value field through a single switch.
 */
package com.evbefen.iddk.android;

/**
 * Declared final, so neither the code set nor its string mapping can be changed by subclassing;
 * callers compare the held value against the IDDK_* constants below.
 */
public final class IddkResult extends IddkValue {

	/**
	 * Fixed stream identifier for Java serialization; changing it makes instances serialized
	 * before the change fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1360826667806852921L;
	/**
	 * Passes the raw code straight to IddkValue with no check here against the constants below, so
	 * a code this class does not list can still be held and later prints as "Invalid value".
	 */
	public IddkResult(int value) {
		super(value);
	}
	/**
	 * Leaves the held value to whatever the no-argument IddkValue constructor sets.
	 */
	public IddkResult() {
		super();	
	}
	/**
	 * Builds a result from another one through the IddkValue constructor that takes a value
	 * object.
	 */
	public IddkResult(IddkResult value) {
		super(value);		
	}
	
	/* -- Local general error codes -------------------------------------------------------------------------------------- */
	public static final int IDDK_OK =									0x00000000;
	/**
	 * IDDK_OK is the only zero code in the whole set; every other constant here is non-zero, and
	 * the general group counts up by one from 0x01 to 0x17.
	 */
	public static final int IDDK_FAILED =								0x00000001;
	public static final int IDDK_DEVICE_NOT_FOUND =						0x00000002;
	public static final int IDDK_DEVICE_OPEN_FAILED =					0x00000003;
	public static final int IDDK_DEVICE_NOT_OPEN =						0x00000004;
	public static final int IDDK_DEVICE_ALREADY_OPEN =					0x00000005;
	public static final int IDDK_DEVICE_ACCESS_DENIED =					0x00000006;
	public static final int IDDK_TOO_MANY_OPEN_DEVICES =				0x00000007;
	public static final int IDDK_DEVICE_IO_FAILED =						0x00000008;
	public static final int IDDK_DEVICE_IO_TIMEOUT =					0x00000009;
	public static final int IDDK_DEVICE_IO_DATA_INVALID =				0x0000000A;
	public static final int IDDK_UNSUPPORTED_IMAGE_FORMAT =				0x0000000B;
	public static final int IDDK_MEMORY_ALLOCATION_FAILED =				0x0000000C;
	public static final int IDDK_INVALID_MEMORY =						0x0000000D;
	public static final int IDDK_INVALID_HANDLE =						0x0000000E;
	public static final int IDDK_INVALID_PARAMETER =					0x0000000F;
	public static final int IDDK_AUTHEN_FAILED =						0x00000010;
	public static final int IDDK_NOT_ENOUGH_BUFFER =					0x00000011;
	public static final int IDDK_VERSION_INCOMPATIBLE =					0x00000012;
	public static final int IDDK_THREAD_FAILED =						0x00000013;
	public static final int IDDK_UNSUPPORTED_COMMAND =					0x00000014;
	public static final int IDDK_IMAGE_CORRUPTED =						0x00000015;
	public static final int IDDK_WRONG_EYE_SUBTYPE =					0x00000016;
	public static final int IDDK_UNKNOWN_DEVICE =						0x00000017;
	/**
	 * Set apart at 0xFF rather than following 0x17, so 0x18 through 0xFE are not defined and
	 * toString prints them as "Invalid value".
	 */
	public static final int IDDK_UNEXPECTED_ERROR =						0x000000FF;

	/* -- Device error codes -------------------------------------------------------------------------------------- */
	public static final int IDDK_DEV_OUTOFMEMORY =						0x00001001;
	/**
	 * Device codes are 0x1000 plus a sequence number, running without gaps from 0x1001 to 0x100B.
	 */
	public static final int IDDK_DEV_NOT_ENOUGH_MEMORY =				0x00001002;
	public static final int IDDK_DEV_INSUFFICIENT_BUFFER =				0x00001003;
	public static final int IDDK_DEV_INVALID_LICENSE =					0x00001004;
	public static final int IDDK_DEV_IO_FAILED =						0x00001005;
	public static final int IDDK_DEV_MODULE_NOT_FOUND =					0x00001006;
	public static final int IDDK_DEV_PROC_NOT_FOUND =					0x00001007;
	public static final int IDDK_DEV_BAD_DATA =							0x00001008;
	public static final int IDDK_DEV_FUNCTION_DISABLED =				0x00001009;
	public static final int IDDK_DEV_LOCKED =							0x0000100A;
	public static final int IDDK_DEV_BUSY =								0x0000100B;
	/**
	 * Sits at 0x10FF, mirroring 0xFF in the general group, which leaves 0x100C through 0x10FE
	 * undefined.
	 */
	public static final int IDDK_DEV_RUNTIME_EXCEPTION =				0x000010FF;
	
	/* -- Security codes -------------------------------------------------------------------------------------------*/
	public static final int IDDK_SEC_FAILED =							0x00002001;
	/**
	 * Security codes are 0x2000 plus 0x01 to 0x10, sixteen in all counting IDDK_SEC_FAILED above,
	 * with no gaps.
	 */
	public static final int IDDK_SEC_INIT_FAILED =						0x00002002;
	public static final int IDDK_SEC_WRONG_PASSWORD =					0x00002003;
	public static final int IDDK_SEC_BAD_LEN =							0x00002004;
	public static final int IDDK_SEC_BAD_DATA =							0x00002005;
	public static final int IDDK_SEC_BAD_ALG =							0x00002006;
	public static final int IDDK_SEC_BAD_KEY =							0x00002007;
	public static final int IDDK_SEC_BAD_SIG =							0x00002008;
	public static final int IDDK_SEC_ENCRYPT_ERROR =					0x00002009;
	public static final int IDDK_SEC_DECRYPT_ERROR =					0x0000200A;
	public static final int IDDK_SEC_IMPORT_ERROR =						0x0000200B;
	public static final int IDDK_SEC_EXPORT_ERROR =						0x0000200C;
	public static final int IDDK_SEC_KEYGEN_ERROR =						0x0000200D;
	public static final int IDDK_SEC_HASH_ERROR =						0x0000200E;
	public static final int IDDK_SEC_SIG_ERROR =						0x0000200F;
	public static final int IDDK_SEC_PRIVILEGE_RESTRICTED =				0x00002010;
	
	/* -- Sensor Engine codes ------------------------------------------------------------------------------------- */
	public static final int IDDK_SE_NOT_INIT =							0x00003001;
	/**
	 * Sensor engine codes run from 0x3001 to 0x3009 with no gaps.
	 */
	public static final int IDDK_SE_NO_CAM =							0x00003002;
	public static final int IDDK_SE_STARTSTOP_CAPTURE_FAILED =			0x00003003;
	public static final int IDDK_SE_QM_FAILED =							0x00003004;
	public static final int IDDK_SE_NO_FRAME_AVAILABLE =				0x00003005;
	public static final int IDDK_SE_NO_QUALIFIED_FRAME =				0x00003006;
	public static final int IDDK_SE_RIGHT_FRAME_UNQUALIFIED =			0x00003007;
	public static final int IDDK_SE_LEFT_FRAME_UNQUALIFIED =			0x00003008;
	public static final int IDDK_SE_COMPRESSION_FAILED =				0x00003009;
	
	/* -- Gallery error code --------------------------------------------------------------------------------------- */
	public static final int IDDK_GAL_NOT_INITIALIZED =					0x00004001;
	/**
	 * Gallery codes run from 0x4001 to 0x4009 with no gaps.
	 */
	public static final int IDDK_GAL_LOAD_FAILED =						0x00004002;
	public static final int IDDK_GAL_EMPTY =							0x00004003;
	public static final int IDDK_GAL_FULL =								0x00004004;
	public static final int IDDK_GAL_ID_NOT_EXIST =						0x00004005;
	public static final int IDDK_GAL_ID_NOT_ENOUGH_SLOT =				0x00004006;
	public static final int IDDK_GAL_NOT_ENOUGH_SLOT =					0x00004007;
	public static final int IDDK_GAL_ID_SLOT_FULL =						0x00004008;
	public static final int IDDK_GAL_ENROLL_DUPLICATED =				0x00004009;
	
	
	/* -- Template error code ------------------------------------------------------------------------------------ */	
	public static final int IDDK_TPL_UNAVAILABLE =						0x00005001;
	/**
	 * Template codes run from 0x5001 to 0x5005 with no gaps.
	 */
	public static final int IDDK_TPL_CORRUPTED =						0x00005002;
	public static final int IDDK_TPL_GENERATION_FAILED =				0x00005003;
	public static final int IDDK_TPL_COMPARISON_FAILED =				0x00005004;	
	public static final int IDDK_TPL_TYPE_INVALID =						0x00005005;	
	
	/* -- Algorithm error code ------------------------------------------------------------------------------------ */
	public static final int IDDK_ALG_VERSION_INVALID =					0x00006001;
	/**
	 * Algorithm codes, 0x6001 to 0x6003, form the last group, so any value whose 0x1000 digit is 7
	 * or more has no name here.
	 */
	public static final int IDDK_ALG_FAILED =							0x00006002;
	public static final int IDDK_ALG_NOT_INIT =							0x00006003;
	
	/**
	 * Returns the constant's own name for each listed code, so log text can be matched back to the
	 * constant. Anything else gives "Invalid value": 0x00004003 yields "IDDK_GAL_EMPTY", while
	 * 0x00004010 or any negative value falls to the default.
	 */
	@Override
	public String toString() {
	    // Declared final without an initializer, so the compiler's definite-assignment check
	    // rejects a new case that forgets to set result. It also rejects a case that omits its
	    // break, because falling into the next case would assign the final a second time.
	    final String result;
	    // Case labels are the constants above, which are compile-time ints, so two constants given
	    // the same number would be rejected as duplicate labels. A code added above also needs a
	    // case here, or it prints as "Invalid value".
	    switch (value) {
	        case IDDK_OK: result = "IDDK_OK";
	            break;
	        case IDDK_FAILED: result = "IDDK_FAILED";
	            break;
	        case IDDK_DEVICE_NOT_FOUND: result = "IDDK_DEVICE_NOT_FOUND";
	            break;
	        case IDDK_DEVICE_OPEN_FAILED: result = "IDDK_DEVICE_OPEN_FAILED";
        		break;
    		case IDDK_DEVICE_NOT_OPEN: result = "IDDK_DEVICE_NOT_OPEN";
				break;		
			case IDDK_DEVICE_ALREADY_OPEN: result = "IDDK_DEVICE_ALREADY_OPEN";
				break;			
			case IDDK_DEVICE_ACCESS_DENIED: result = "IDDK_DEVICE_ACCESS_DENIED";
				break;		
			case IDDK_TOO_MANY_OPEN_DEVICES: result = "IDDK_TOO_MANY_OPEN_DEVICES";
				break;				
			case IDDK_DEVICE_IO_FAILED: result = "IDDK_DEVICE_IO_FAILED";
				break;		
			case IDDK_DEVICE_IO_TIMEOUT: result = "IDDK_DEVICE_IO_TIMEOUT";
				break;	
			case IDDK_DEVICE_IO_DATA_INVALID: result = "IDDK_DEVICE_IO_DATA_INVALID";
				break;					
			case IDDK_UNSUPPORTED_IMAGE_FORMAT: result = "IDDK_UNSUPPORTED_IMAGE_FORMAT";
				break;			
			case IDDK_MEMORY_ALLOCATION_FAILED: result = "IDDK_MEMORY_ALLOCATION_FAILED";
				break;			
			case IDDK_INVALID_MEMORY: result = "IDDK_INVALID_MEMORY";
				break;		
			case IDDK_INVALID_HANDLE: result = "IDDK_INVALID_HANDLE";
				break;	
			case IDDK_INVALID_PARAMETER: result = "IDDK_INVALID_PARAMETER";
				break;		
			case IDDK_AUTHEN_FAILED: result = "IDDK_AUTHEN_FAILED";
				break;	
			case IDDK_NOT_ENOUGH_BUFFER: result = "IDDK_NOT_ENOUGH_BUFFER";
				break;			
			case IDDK_VERSION_INCOMPATIBLE: result = "IDDK_VERSION_INCOMPATIBLE";
				break;				
			case IDDK_THREAD_FAILED: result = "IDDK_THREAD_FAILED";
				break;			
			case IDDK_UNSUPPORTED_COMMAND: result = "IDDK_UNSUPPORTED_COMMAND";
				break;				
			case IDDK_IMAGE_CORRUPTED: result = "IDDK_IMAGE_CORRUPTED";
				break;			
			case IDDK_WRONG_EYE_SUBTYPE: result = "IDDK_WRONG_EYE_SUBTYPE";
				break;		
			case IDDK_UNKNOWN_DEVICE: result = "IDDK_UNKNOWN_DEVICE";
				break;	
			case IDDK_UNEXPECTED_ERROR: result = "IDDK_UNEXPECTED_ERROR";
				break;	
			
			/* Device specific error */
			case IDDK_DEV_OUTOFMEMORY: result = "IDDK_DEV_OUTOFMEMORY";
				break;	
			case IDDK_DEV_NOT_ENOUGH_MEMORY: result = "IDDK_DEV_NOT_ENOUGH_MEMORY";
				break;
			case IDDK_DEV_INSUFFICIENT_BUFFER: result = "IDDK_DEV_INSUFFICIENT_BUFFER";
				break;		
			case IDDK_DEV_INVALID_LICENSE: result = "IDDK_DEV_INVALID_LICENSE";
				break;			
			case IDDK_DEV_IO_FAILED: result = "IDDK_DEV_IO_FAILED";
				break;				
			case IDDK_DEV_MODULE_NOT_FOUND: result = "IDDK_DEV_MODULE_NOT_FOUND";
				break;	
			case IDDK_DEV_PROC_NOT_FOUND: result = "IDDK_DEV_PROC_NOT_FOUND";
				break;			
			case IDDK_DEV_BAD_DATA: result = "IDDK_DEV_BAD_DATA";
				break;		
			case IDDK_DEV_FUNCTION_DISABLED: result = "IDDK_DEV_FUNCTION_DISABLED";
				break;			
			case IDDK_DEV_LOCKED: result = "IDDK_DEV_LOCKED";
				break;		
			case IDDK_DEV_BUSY: result = "IDDK_DEV_BUSY";
				break;		
			case IDDK_DEV_RUNTIME_EXCEPTION: result = "IDDK_DEV_RUNTIME_EXCEPTION";
				break;
				
			/* Security specific error */
			case IDDK_SEC_FAILED: result = "IDDK_SEC_FAILED";
				break;
			case IDDK_SEC_INIT_FAILED: result = "IDDK_SEC_INIT_FAILED";
				break;		
			case IDDK_SEC_WRONG_PASSWORD: result = "IDDK_SEC_WRONG_PASSWORD";
				break;			
			case IDDK_SEC_BAD_LEN: result = "IDDK_SEC_BAD_LEN";
				break;				
			case IDDK_SEC_BAD_DATA: result = "IDDK_SEC_BAD_DATA";
				break;				
			case IDDK_SEC_BAD_ALG: result = "IDDK_SEC_BAD_ALG";
				break;	
			case IDDK_SEC_BAD_KEY: result = "IDDK_SEC_BAD_KEY";
				break;		
			case IDDK_SEC_BAD_SIG: result = "IDDK_SEC_BAD_SIG";
				break;	
			case IDDK_SEC_ENCRYPT_ERROR: result = "IDDK_SEC_ENCRYPT_ERROR";
				break;	
			case IDDK_SEC_DECRYPT_ERROR: result = "IDDK_SEC_DECRYPT_ERROR";
				break;	
			case IDDK_SEC_IMPORT_ERROR: result = "IDDK_SEC_IMPORT_ERROR";
				break;	
			case IDDK_SEC_EXPORT_ERROR: result = "IDDK_SEC_EXPORT_ERROR";
				break;	
			case IDDK_SEC_KEYGEN_ERROR: result = "IDDK_SEC_KEYGEN_ERROR";
				break;	
			case IDDK_SEC_HASH_ERROR: result = "IDDK_SEC_HASH_ERROR";
				break;	
			case IDDK_SEC_SIG_ERROR: result = "IDDK_SEC_SIG_ERROR";
				break;	
			case IDDK_SEC_PRIVILEGE_RESTRICTED: result = "IDDK_SEC_PRIVILEGE_RESTRICTED";
				break;	
				
			/* Sensor engine error code */
			case IDDK_SE_NOT_INIT: result = "IDDK_SE_NOT_INIT";
				break;
			case IDDK_SE_NO_CAM: result = "IDDK_SE_NO_CAM";
				break;			
			case IDDK_SE_STARTSTOP_CAPTURE_FAILED: result = "IDDK_SE_STARTSTOP_CAPTURE_FAILED";
				break;			
			case IDDK_SE_QM_FAILED: result = "IDDK_SE_QM_FAILED";
				break;			
			case IDDK_SE_NO_FRAME_AVAILABLE: result = "IDDK_SE_NO_FRAME_AVAILABLE";
				break;			
			case IDDK_SE_NO_QUALIFIED_FRAME: result = "IDDK_SE_NO_QUALIFIED_FRAME";
				break;		
			case IDDK_SE_RIGHT_FRAME_UNQUALIFIED: result = "IDDK_SE_RIGHT_FRAME_UNQUALIFIED";
				break;		
			case IDDK_SE_LEFT_FRAME_UNQUALIFIED: result = "IDDK_SE_LEFT_FRAME_UNQUALIFIED";
				break;			
			case IDDK_SE_COMPRESSION_FAILED: result = "IDDK_SE_COMPRESSION_FAILED";
				break;		
				
			/* Gallery error code*/
			case IDDK_GAL_NOT_INITIALIZED: result = "IDDK_GAL_NOT_INITIALIZED";
				break;		
			case IDDK_GAL_LOAD_FAILED: result = "IDDK_GAL_LOAD_FAILED";
				break;			
			case IDDK_GAL_EMPTY: result = "IDDK_GAL_EMPTY";
				break;			
			case IDDK_GAL_FULL: result = "IDDK_GAL_FULL";
				break;		
			case IDDK_GAL_ID_NOT_EXIST: result = "IDDK_GAL_ID_NOT_EXIST";
				break;		
			case IDDK_GAL_ID_NOT_ENOUGH_SLOT: result = "IDDK_GAL_ID_NOT_ENOUGH_SLOT";
				break;			
			case IDDK_GAL_NOT_ENOUGH_SLOT: result = "IDDK_GAL_NOT_ENOUGH_SLOT";
				break;			
			case IDDK_GAL_ID_SLOT_FULL: result = "IDDK_GAL_ID_SLOT_FULL";
				break;
			case IDDK_GAL_ENROLL_DUPLICATED: result = "IDDK_GAL_ENROLL_DUPLICATED";
				break;
				
			/* Template error code */
			case IDDK_TPL_UNAVAILABLE: result = "IDDK_TPL_UNAVAILABLE";
				break;			
			case IDDK_TPL_CORRUPTED: result = "IDDK_TPL_CORRUPTED";
				break;			
			case IDDK_TPL_GENERATION_FAILED: result = "IDDK_TPL_GENERATION_FAILED";
				break;			
			case IDDK_TPL_COMPARISON_FAILED: result = "IDDK_TPL_COMPARISON_FAILED";
				break;		
			case IDDK_TPL_TYPE_INVALID: result = "IDDK_TPL_TYPE_INVALID";
				break;		
			/* Algorithm error code */
			case IDDK_ALG_VERSION_INVALID: result = "IDDK_ALG_VERSION_INVALID";
				break;
			case IDDK_ALG_FAILED: result = "IDDK_ALG_FAILED";
				break;
			case IDDK_ALG_NOT_INIT: result = "IDDK_ALG_NOT_INIT";
				break;
			// Catches every int not named above, including the gaps inside and between groups.
			default: result = "Invalid value";
    	};
    	// Never null, since every path through the switch assigns a string literal.
    	return result;
	}

}
