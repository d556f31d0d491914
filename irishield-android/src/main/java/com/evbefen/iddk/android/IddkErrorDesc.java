/*
 * Maps an IddkResult to text in two ways: getIddkResultDesc gives the constant's own name, such as
 * IDDK_DEV_BUSY, and getIddkResultSpecificDesc gives a readable phrase, such as "Device is busy".
 * Both switch on result.getValue() over the same codes in the same order, grouped as general,
 * device, security, streaming, gallery, template and algorithm errors. Both fall back to a
 * hexadecimal string for any value they do not list. The class keeps no fields, so each call
 * depends only on its argument. A code added to IddkResult needs a case in each method, or it
 * shows only as a hex number.
 */
package com.evbefen.iddk.android;

public class IddkErrorDesc {
	/**
	 * Returns exactly the constant's name for each listed code. A null result throws
	 * NullPointerException at the getValue call, because nothing checks it first.
	 */
	public static String getIddkResultDesc(IddkResult result)
	{
		// Case labels in a Java switch must be compile-time constants with distinct values, so
		// every IddkResult constant used here has to be one, and two codes sharing a number would
		// stop this class from compiling. Unlisted values go to the default branch, which writes
		// the number in upper-case hex after "Error Code: ", so 255 becomes "Error Code: 0xFF".
		switch(result.getValue())
		{
			// IDDK_OK is the success code; the cases below it cover failures, grouped by the area
			// that reports them.
			case IddkResult.IDDK_OK: return "IDDK_OK";
			
			case IddkResult.IDDK_FAILED: return "IDDK_FAILED";
			case IddkResult.IDDK_DEVICE_NOT_FOUND: return "IDDK_DEVICE_NOT_FOUND";
			case IddkResult.IDDK_DEVICE_OPEN_FAILED: return "IDDK_DEVICE_OPEN_FAILED";
			case IddkResult.IDDK_DEVICE_NOT_OPEN: return "IDDK_DEVICE_NOT_OPEN";
			case IddkResult.IDDK_DEVICE_ALREADY_OPEN: return "IDDK_DEVICE_ALREADY_OPEN";
			case IddkResult.IDDK_DEVICE_ACCESS_DENIED: return "IDDK_DEVICE_ACCESS_DENIED";
			case IddkResult.IDDK_TOO_MANY_OPEN_DEVICES: return "IDDK_TOO_MANY_OPEN_DEVICES";
			case IddkResult.IDDK_DEVICE_IO_FAILED: return "IDDK_DEVICE_IO_FAILED";
			case IddkResult.IDDK_DEVICE_IO_TIMEOUT: return "IDDK_DEVICE_IO_TIMEOUT";
			case IddkResult.IDDK_DEVICE_IO_DATA_INVALID: return "IDDK_DEVICE_IO_DATA_INVALID";
			case IddkResult.IDDK_UNSUPPORTED_IMAGE_FORMAT: return "IDDK_UNSUPPORTED_IMAGE_FORMAT";
			case IddkResult.IDDK_MEMORY_ALLOCATION_FAILED: return "IDDK_MEMORY_ALLOCATION_FAILED";
			case IddkResult.IDDK_INVALID_MEMORY: return "IDDK_INVALID_MEMORY";
			case IddkResult.IDDK_INVALID_HANDLE: return "IDDK_INVALID_HANDLE";
			case IddkResult.IDDK_INVALID_PARAMETER: return "IDDK_INVALID_PARAMETER";
			case IddkResult.IDDK_AUTHEN_FAILED: return "IDDK_AUTHEN_FAILED";
			case IddkResult.IDDK_NOT_ENOUGH_BUFFER: return "IDDK_NOT_ENOUGH_BUFFER";
			case IddkResult.IDDK_VERSION_INCOMPATIBLE: return "IDDK_VERSION_INCOMPATIBLE";
			case IddkResult.IDDK_THREAD_FAILED: return "IDDK_THREAD_FAILED";
			case IddkResult.IDDK_UNSUPPORTED_COMMAND: return "IDDK_UNSUPPORTED_COMMAND";
			case IddkResult.IDDK_IMAGE_CORRUPTED: return "IDDK_IMAGE_CORRUPTED";
			case IddkResult.IDDK_WRONG_EYE_SUBTYPE: return "IDDK_WRONG_EYE_SUBTYPE";
			case IddkResult.IDDK_UNKNOWN_DEVICE: return "IDDK_UNKNOWN_DEVICE";
			
			// Unexpected error (other error which is not on the list)
			case IddkResult.IDDK_UNEXPECTED_ERROR: return "IDDK_UNEXPECTED_ERROR";
			
			//Device errors
			case IddkResult.IDDK_DEV_OUTOFMEMORY: return "IDDK_DEV_OUTOFMEMORY";
			// Device-side codes carry a DEV infix, separate from the DEVICE codes above. The two
			// sets must hold distinct values or the labels would clash at compile time, so
			// IDDK_DEV_IO_FAILED and IDDK_DEVICE_IO_FAILED print different names.
			case IddkResult.IDDK_DEV_NOT_ENOUGH_MEMORY: return "IDDK_DEV_NOT_ENOUGH_MEMORY";
			case IddkResult.IDDK_DEV_INSUFFICIENT_BUFFER: return "IDDK_DEV_INSUFFICIENT_BUFFER";
			case IddkResult.IDDK_DEV_INVALID_LICENSE: return "IDDK_DEV_INVALID_LICENSE";
			case IddkResult.IDDK_DEV_IO_FAILED: return "IDDK_DEV_IO_FAILED";
			case IddkResult.IDDK_DEV_MODULE_NOT_FOUND: return "IDDK_DEV_MODULE_NOT_FOUND";
			case IddkResult.IDDK_DEV_PROC_NOT_FOUND: return "IDDK_DEV_PROC_NOT_FOUND";
			case IddkResult.IDDK_DEV_BAD_DATA: return "IDDK_DEV_BAD_DATA";
			case IddkResult.IDDK_DEV_FUNCTION_DISABLED: return "IDDK_DEV_FUNCTION_DISABLED";
			case IddkResult.IDDK_DEV_LOCKED: return "IDDK_DEV_LOCKED";
			case IddkResult.IDDK_DEV_BUSY: return "IDDK_DEV_BUSY";
			case IddkResult.IDDK_DEV_RUNTIME_EXCEPTION: return "IDDK_DEV_RUNTIME_EXCEPTION";
			
			//Security errors
			case IddkResult.IDDK_SEC_FAILED: return "IDDK_SEC_FAILED";
			// Security codes. getIddkResultSpecificDesc gives each of these a "(Security)" prefix
			// except IDDK_SEC_FAILED.
			case IddkResult.IDDK_SEC_INIT_FAILED: return "IDDK_SEC_INIT_FAILED";
			case IddkResult.IDDK_SEC_WRONG_PASSWORD: return "IDDK_SEC_WRONG_PASSWORD";
			case IddkResult.IDDK_SEC_BAD_LEN: return "IDDK_SEC_BAD_LEN";
			case IddkResult.IDDK_SEC_BAD_DATA: return "IDDK_SEC_BAD_DATA";
			case IddkResult.IDDK_SEC_BAD_ALG: return "IDDK_SEC_BAD_ALG";
			case IddkResult.IDDK_SEC_BAD_KEY: return "IDDK_SEC_BAD_KEY";
			case IddkResult.IDDK_SEC_BAD_SIG: return "IDDK_SEC_BAD_SIG";
			case IddkResult.IDDK_SEC_ENCRYPT_ERROR: return "IDDK_SEC_ENCRYPT_ERROR";
			case IddkResult.IDDK_SEC_DECRYPT_ERROR: return "IDDK_SEC_DECRYPT_ERROR";
			case IddkResult.IDDK_SEC_IMPORT_ERROR: return "IDDK_SEC_IMPORT_ERROR";
			case IddkResult.IDDK_SEC_EXPORT_ERROR: return "IDDK_SEC_EXPORT_ERROR";
			case IddkResult.IDDK_SEC_KEYGEN_ERROR: return "IDDK_SEC_KEYGEN_ERROR";
			case IddkResult.IDDK_SEC_HASH_ERROR: return "IDDK_SEC_HASH_ERROR";
			case IddkResult.IDDK_SEC_SIG_ERROR: return "IDDK_SEC_SIG_ERROR";
			case IddkResult.IDDK_SEC_PRIVILEGE_RESTRICTED: return "IDDK_SEC_PRIVILEGE_RESTRICTED";
			
			//Streaming errors
			case IddkResult.IDDK_SE_NOT_INIT: return "IDDK_SE_NOT_INIT";
			case IddkResult.IDDK_SE_NO_CAM: return "IDDK_SE_NO_CAM";
			case IddkResult.IDDK_SE_STARTSTOP_CAPTURE_FAILED: return "IDDK_SE_STARTSTOP_CAPTURE_FAILED";
			case IddkResult.IDDK_SE_QM_FAILED: return "IDDK_SE_QM_FAILED";
			case IddkResult.IDDK_SE_NO_FRAME_AVAILABLE: return "IDDK_SE_NO_FRAME_AVAILABLE";
			case IddkResult.IDDK_SE_NO_QUALIFIED_FRAME: return "IDDK_SE_NO_QUALIFIED_FRAME";
			case IddkResult.IDDK_SE_RIGHT_FRAME_UNQUALIFIED: return "IDDK_SE_RIGHT_FRAME_UNQUALIFIED";
			case IddkResult.IDDK_SE_LEFT_FRAME_UNQUALIFIED: return "IDDK_SE_LEFT_FRAME_UNQUALIFIED";
			case IddkResult.IDDK_SE_COMPRESSION_FAILED: return "IDDK_SE_COMPRESSION_FAILED";
			
			//Gallery errors
			case IddkResult.IDDK_GAL_NOT_INITIALIZED: return "IDDK_GAL_NOT_INITIALIZED";
			case IddkResult.IDDK_GAL_LOAD_FAILED: return "IDDK_GAL_LOAD_FAILED";
			case IddkResult.IDDK_GAL_EMPTY: return "IDDK_GAL_EMPTY";
			case IddkResult.IDDK_GAL_FULL: return "IDDK_GAL_FULL";
			case IddkResult.IDDK_GAL_ID_NOT_EXIST: return "IDDK_GAL_ID_NOT_EXIST";
			case IddkResult.IDDK_GAL_ID_NOT_ENOUGH_SLOT: return "IDDK_GAL_ID_NOT_ENOUGH_SLOT";
			case IddkResult.IDDK_GAL_NOT_ENOUGH_SLOT: return "IDDK_GAL_NOT_ENOUGH_SLOT";
			case IddkResult.IDDK_GAL_ID_SLOT_FULL: return "IDDK_GAL_ID_SLOT_FULL";
			case IddkResult.IDDK_GAL_ENROLL_DUPLICATED: return "IDDK_GAL_ENROLL_DUPLICATED";
			
			//Template errors
			case IddkResult.IDDK_TPL_UNAVAILABLE: return "IDDK_TPL_UNAVAILABLE";
			// Template codes cover a missing, corrupted or wrongly typed template and failures in
			// generating or comparing one.
			case IddkResult.IDDK_TPL_CORRUPTED: return "IDDK_TPL_CORRUPTED";
			case IddkResult.IDDK_TPL_GENERATION_FAILED: return "IDDK_TPL_GENERATION_FAILED";
			case IddkResult.IDDK_TPL_COMPARISON_FAILED: return "IDDK_TPL_COMPARISON_FAILED";
			case IddkResult.IDDK_TPL_TYPE_INVALID: return "IDDK_TPL_TYPE_INVALID";
			
			//Algorithm errors
			case IddkResult.IDDK_ALG_VERSION_INVALID: return "IDDK_ALG_VERSION_INVALID";
			case IddkResult.IDDK_ALG_FAILED: return "IDDK_ALG_FAILED";
			// The default branch follows this last case. Any code that IddkResult defines but this
			// list does not reaches it and prints as a number instead of a name.
			case IddkResult.IDDK_ALG_NOT_INIT: return "IDDK_ALG_NOT_INIT";
			
			// Unknown error code
			default: return String.format("Error Code: 0x%X", result.getValue());
		}
	}
	
	/**
	 * Covers the same codes in the same order as getIddkResultDesc but returns readable text, so
	 * each listed code has both forms. The default branch differs: it uses lower-case hex and no
	 * colon, so 255 gives "Error Code 0xff" here but "Error Code: 0xFF" from getIddkResultDesc,
	 * and text matching one form will not match the other.
	 */
	public static String getIddkResultSpecificDesc(IddkResult result)
	{
		// Same rules as the other method: a null result throws at getValue, and the case values
		// must stay distinct compile-time constants.
		switch(result.getValue())
		{
			case IddkResult.IDDK_OK: return "Function succeeded";
			
			case IddkResult.IDDK_FAILED: return "Function failed";
			case IddkResult.IDDK_DEVICE_NOT_FOUND: return "Device not found";
			case IddkResult.IDDK_DEVICE_OPEN_FAILED: return "Device opening failed";
			case IddkResult.IDDK_DEVICE_NOT_OPEN: return "Device not open";
			case IddkResult.IDDK_DEVICE_ALREADY_OPEN: return "Device already opened";	
			case IddkResult.IDDK_DEVICE_ACCESS_DENIED: return "Device access denied";							
			case IddkResult.IDDK_TOO_MANY_OPEN_DEVICES: return "Too many device opened";
			case IddkResult.IDDK_DEVICE_IO_FAILED: return "Device IO failed";
			case IddkResult.IDDK_DEVICE_IO_TIMEOUT: return "Device IO timeout";
			case IddkResult.IDDK_DEVICE_IO_DATA_INVALID: return "Device IO data is invalid";
			case IddkResult.IDDK_UNSUPPORTED_IMAGE_FORMAT: return "Image format unsupported";
			case IddkResult.IDDK_MEMORY_ALLOCATION_FAILED: return "Memory allocation failed";
			case IddkResult.IDDK_INVALID_MEMORY: return "Invalid memory";
			case IddkResult.IDDK_INVALID_HANDLE: return "Invalid handle";
			case IddkResult.IDDK_INVALID_PARAMETER: return "Invalid parameter";
			case IddkResult.IDDK_AUTHEN_FAILED: return "Authentication failed";
			case IddkResult.IDDK_NOT_ENOUGH_BUFFER: return "Not enough buffer";
			case IddkResult.IDDK_VERSION_INCOMPATIBLE: return "Version incompatible";
			case IddkResult.IDDK_THREAD_FAILED: return "Thread failed";
			case IddkResult.IDDK_UNSUPPORTED_COMMAND: return "Command unsupported";
			case IddkResult.IDDK_IMAGE_CORRUPTED: return "Image corrupted";
			case IddkResult.IDDK_WRONG_EYE_SUBTYPE: return "Wrong eye subtype";
			case IddkResult.IDDK_UNKNOWN_DEVICE: return "Unknown device";
			
			// Unexpected error (other error which is not on the list)
			case IddkResult.IDDK_UNEXPECTED_ERROR: return "Unexpected error";
			
			//Device errors
			case IddkResult.IDDK_DEV_OUTOFMEMORY: return "(Device) Out of memory";
			case IddkResult.IDDK_DEV_NOT_ENOUGH_MEMORY: return "(Device) Not enough memory";
			case IddkResult.IDDK_DEV_INSUFFICIENT_BUFFER: return "(Device) Insufficient buffer";
			case IddkResult.IDDK_DEV_INVALID_LICENSE: return "(Device) Invalid license";
			case IddkResult.IDDK_DEV_IO_FAILED: return "(Device) IO failed";
			case IddkResult.IDDK_DEV_MODULE_NOT_FOUND: return "(Device) Module not found";
			case IddkResult.IDDK_DEV_PROC_NOT_FOUND: return "(Device) Procedure not found";
			case IddkResult.IDDK_DEV_BAD_DATA: return "(Device) Bad data";
			case IddkResult.IDDK_DEV_FUNCTION_DISABLED: return "(Device) Function disabled";
			case IddkResult.IDDK_DEV_LOCKED: return "(Device) Device locked";
			// Most device entries are marked with the "(Device)" prefix, but this one is not, so
			// the prefix alone does not pick out every device-side code. IDDK_SEC_FAILED's
			// "Security failed" likewise has no "(Security)".
			case IddkResult.IDDK_DEV_BUSY: return "Device is busy";
			case IddkResult.IDDK_DEV_RUNTIME_EXCEPTION: return "(Device) Runtime exception";
			
			//Security errors
			case IddkResult.IDDK_SEC_FAILED: return "Security failed";
			case IddkResult.IDDK_SEC_INIT_FAILED: return "(Security) Initilization failed";
			case IddkResult.IDDK_SEC_WRONG_PASSWORD: return "(Security) Wrong cryptography password";
			case IddkResult.IDDK_SEC_BAD_LEN: return "(Security) Bad cryptography length";
			case IddkResult.IDDK_SEC_BAD_DATA: return "(Security) Bad cryptography data";
			case IddkResult.IDDK_SEC_BAD_ALG: return "(Security) Bad cryptography algorithm";
			case IddkResult.IDDK_SEC_BAD_KEY: return "(Security) Bad cryptography key";
			case IddkResult.IDDK_SEC_BAD_SIG: return "(Security) Bad signature";
			case IddkResult.IDDK_SEC_ENCRYPT_ERROR: return "(Security) Encryption error";
			case IddkResult.IDDK_SEC_DECRYPT_ERROR: return "(Security) Decryption error";
			case IddkResult.IDDK_SEC_IMPORT_ERROR: return "(Security) Import error";
			case IddkResult.IDDK_SEC_EXPORT_ERROR: return "(Security) Export error";
			case IddkResult.IDDK_SEC_KEYGEN_ERROR: return "(Security) Key generating error";
			case IddkResult.IDDK_SEC_HASH_ERROR: return "(Security) Hashing error";
			case IddkResult.IDDK_SEC_SIG_ERROR: return "(Security) Signing error";
			case IddkResult.IDDK_SEC_PRIVILEGE_RESTRICTED: return "(Security) Permission Denied";
			
			//Streaming errors
			case IddkResult.IDDK_SE_NOT_INIT: return "Camera not initilized";
			case IddkResult.IDDK_SE_NO_CAM: return "Cannot access to iris camera";
			case IddkResult.IDDK_SE_STARTSTOP_CAPTURE_FAILED: return "Cannot start/stop a capture";
			case IddkResult.IDDK_SE_QM_FAILED: return "Quality mesurement is not initilized";
			case IddkResult.IDDK_SE_NO_FRAME_AVAILABLE: return "Iris frame is not available";
			case IddkResult.IDDK_SE_NO_QUALIFIED_FRAME: return "Qualified iris frame is not available";
			case IddkResult.IDDK_SE_RIGHT_FRAME_UNQUALIFIED: return "Qualified frame for right iris is not available";
			case IddkResult.IDDK_SE_LEFT_FRAME_UNQUALIFIED: return "Qualified frame for left iris is not available";					
			case IddkResult.IDDK_SE_COMPRESSION_FAILED: return "Image compression failed";
			
			//Gallery errors
			case IddkResult.IDDK_GAL_NOT_INITIALIZED: return "Template gallery is not initialized";
			case IddkResult.IDDK_GAL_LOAD_FAILED: return "Loading template gallery failed";
			case IddkResult.IDDK_GAL_EMPTY: return "Template gallery is empty";
			case IddkResult.IDDK_GAL_FULL: return "Template gallery is full";
			case IddkResult.IDDK_GAL_ID_NOT_EXIST: return "Enrollee ID does not exist";
			case IddkResult.IDDK_GAL_ID_NOT_ENOUGH_SLOT: return "Not enough free slots for current enrollee ID";
			
			// Three similar slot codes are told apart by their text. IDDK_GAL_ID_NOT_ENOUGH_SLOT
			// means too few free slots for an existing enrollee ID. This one means too few for a
			// new enrollment. IDDK_GAL_ID_SLOT_FULL means an ID has reached its slot limit.
			case IddkResult.IDDK_GAL_NOT_ENOUGH_SLOT: return "Not enough free slots for new enrollment";
			case IddkResult.IDDK_GAL_ID_SLOT_FULL: return "Exceeding maximum slot for an enrollee ID";
			case IddkResult.IDDK_GAL_ENROLL_DUPLICATED: return "Duplicated iris enrollment is not allowed";
			
			//Template errors
			case IddkResult.IDDK_TPL_UNAVAILABLE: return "Iris template is not available";
			case IddkResult.IDDK_TPL_CORRUPTED: return "Template is corrupted";
			case IddkResult.IDDK_TPL_GENERATION_FAILED: return "Cannot generate template due to unexpected error";
			case IddkResult.IDDK_TPL_COMPARISON_FAILED: return "Failed to do matching due to unexpected error";					
			case IddkResult.IDDK_TPL_TYPE_INVALID: return "Template type is invalid";
			
			//Algorithm errors
			case IddkResult.IDDK_ALG_VERSION_INVALID: return "Algorithm version is invalid";
			case IddkResult.IDDK_ALG_FAILED: return "Algorithm failed";
			// Last listed code. After it, any unlisted value falls to the lower-case hex default.
			case IddkResult.IDDK_ALG_NOT_INIT: return "Algorithm not initilized";
			
			// Unknown error code
			default: return String.format("Error Code 0x%x", result.getValue());
		}
	}
	
}
