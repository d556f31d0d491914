package com.evbefen.iddk.android;

/**
 * Maps IddkResult codes to text. The codes are grouped by range: 1..23 general, 0xFF unexpected,
 * 0x1xxx device, 0x2xxx security, 0x3xxx streaming, 0x4xxx gallery, 0x5xxx template, 0x6xxx
 * algorithm.
 */
public class IddkErrorDesc {
	/**
	 * Returns the symbolic constant name for a code, for logs and programmatic display.
	 */
	public static String getIddkResultDesc(IddkResult result)
	{
		// The case labels are the numeric codes themselves; they must match the values IddkResult
		// carries.
		switch(result.getValue())
		{
			case 0: return "IDDK_OK";
			
			case 1: return "IDDK_FAILED";
			case 2: return "IDDK_DEVICE_NOT_FOUND";
			case 3: return "IDDK_DEVICE_OPEN_FAILED";
			case 4: return "IDDK_DEVICE_NOT_OPEN";
			case 5: return "IDDK_DEVICE_ALREADY_OPEN";
			case 6: return "IDDK_DEVICE_ACCESS_DENIED";
			case 7: return "IDDK_TOO_MANY_OPEN_DEVICES";
			case 8: return "IDDK_DEVICE_IO_FAILED";
			case 9: return "IDDK_DEVICE_IO_TIMEOUT";
			case 10: return "IDDK_DEVICE_IO_DATA_INVALID";
			case 11: return "IDDK_UNSUPPORTED_IMAGE_FORMAT";
			case 12: return "IDDK_MEMORY_ALLOCATION_FAILED";
			case 13: return "IDDK_INVALID_MEMORY";
			case 14: return "IDDK_INVALID_HANDLE";
			case 15: return "IDDK_INVALID_PARAMETER";
			case 16: return "IDDK_AUTHEN_FAILED";
			case 17: return "IDDK_NOT_ENOUGH_BUFFER";
			case 18: return "IDDK_VERSION_INCOMPATIBLE";
			case 19: return "IDDK_THREAD_FAILED";
			case 20: return "IDDK_UNSUPPORTED_COMMAND";
			case 21: return "IDDK_IMAGE_CORRUPTED";
			case 22: return "IDDK_WRONG_EYE_SUBTYPE";
			case 23: return "IDDK_UNKNOWN_DEVICE";
			
			// Unexpected error (other error which is not on the list)
			case 0xFF: return "IDDK_UNEXPECTED_ERROR";
			
			//Device errors
			case 0x1001: return "IDDK_DEV_OUTOFMEMORY";
			case 0x1002: return "IDDK_DEV_NOT_ENOUGH_MEMORY";
			case 0x1003: return "IDDK_DEV_INSUFFICIENT_BUFFER";
			case 0x1004: return "IDDK_DEV_INVALID_LICENSE";
			case 0x1005: return "IDDK_DEV_IO_FAILED";
			case 0x1006: return "IDDK_DEV_MODULE_NOT_FOUND";
			case 0x1007: return "IDDK_DEV_PROC_NOT_FOUND";
			case 0x1008: return "IDDK_DEV_BAD_DATA";
			case 0x1009: return "IDDK_DEV_FUNCTION_DISABLED";
			case 0x100A: return "IDDK_DEV_LOCKED";
			case 0x100B: return "IDDK_DEV_BUSY";
			// 0x10FF closes the device range, mirroring 0xFF among the general codes.
			case 0x10FF: return "IDDK_DEV_RUNTIME_EXCEPTION";
			
			//Security errors
			case 0x2001: return "IDDK_SEC_FAILED";
			case 0x2002: return "IDDK_SEC_INIT_FAILED";
			case 0x2003: return "IDDK_SEC_WRONG_PASSWORD";
			case 0x2004: return "IDDK_SEC_BAD_LEN";
			case 0x2005: return "IDDK_SEC_BAD_DATA";
			case 0x2006: return "IDDK_SEC_BAD_ALG";
			case 0x2007: return "IDDK_SEC_BAD_KEY";
			case 0x2008: return "IDDK_SEC_BAD_SIG";
			case 0x2009: return "IDDK_SEC_ENCRYPT_ERROR";
			case 0x200A: return "IDDK_SEC_DECRYPT_ERROR";
			case 0x200B: return "IDDK_SEC_IMPORT_ERROR";
			case 0x200C: return "IDDK_SEC_EXPORT_ERROR";
			case 0x200D: return "IDDK_SEC_KEYGEN_ERROR";
			case 0x200E: return "IDDK_SEC_HASH_ERROR";
			case 0x200F: return "IDDK_SEC_SIG_ERROR";
			case 0x2010: return "IDDK_SEC_PRIVILEGE_RESTRICTED";
			
			//Streaming errors
			case 0x3001: return "IDDK_SE_NOT_INIT";
			case 0x3002: return "IDDK_SE_NO_CAM";
			case 0x3003: return "IDDK_SE_STARTSTOP_CAPTURE_FAILED";
			case 0x3004: return "IDDK_SE_QM_FAILED";
			case 0x3005: return "IDDK_SE_NO_FRAME_AVAILABLE";
			case 0x3006: return "IDDK_SE_NO_QUALIFIED_FRAME";
			case 0x3007: return "IDDK_SE_RIGHT_FRAME_UNQUALIFIED";
			case 0x3008: return "IDDK_SE_LEFT_FRAME_UNQUALIFIED";
			case 0x3009: return "IDDK_SE_COMPRESSION_FAILED";
			
			//Gallery errors
			case 0x4001: return "IDDK_GAL_NOT_INITIALIZED";
			case 0x4002: return "IDDK_GAL_LOAD_FAILED";
			case 0x4003: return "IDDK_GAL_EMPTY";
			case 0x4004: return "IDDK_GAL_FULL";
			case 0x4005: return "IDDK_GAL_ID_NOT_EXIST";
			case 0x4006: return "IDDK_GAL_ID_NOT_ENOUGH_SLOT";
			case 0x4007: return "IDDK_GAL_NOT_ENOUGH_SLOT";
			case 0x4008: return "IDDK_GAL_ID_SLOT_FULL";
			case 0x4009: return "IDDK_GAL_ENROLL_DUPLICATED";
			
			//Template errors
			case 0x5001: return "IDDK_TPL_UNAVAILABLE";
			case 0x5002: return "IDDK_TPL_CORRUPTED";
			case 0x5003: return "IDDK_TPL_GENERATION_FAILED";
			case 0x5004: return "IDDK_TPL_COMPARISON_FAILED";
			case 0x5005: return "IDDK_TPL_TYPE_INVALID";
			
			//Algorithm errors
			case 0x6001: return "IDDK_ALG_VERSION_INVALID";
			case 0x6002: return "IDDK_ALG_FAILED";
			case 0x6003: return "IDDK_ALG_NOT_INIT";
			
			// Unknown error code
			default: return String.format("Error Code: 0x%X", result.getValue());
		}
	}
	
	/**
	 * Returns human-readable wording for the same codes, case for case with getIddkResultDesc; add
	 * new codes to both methods.
	 */
	public static String getIddkResultSpecificDesc(IddkResult result)
	{
		switch(result.getValue())
		{
			case 0: return "Function succeeded";
			
			case 1: return "Function failed";
			case 2: return "Device not found";
			case 3: return "Device opening failed";
			case 4: return "Device not open";
			case 5: return "Device already opened";	
			case 6: return "Device access denied";							
			case 7: return "Too many device opened";
			case 8: return "Device IO failed";
			case 9: return "Device IO timeout";
			case 10: return "Device IO data is invalid";
			case 11: return "Image format unsupported";
			case 12: return "Memory allocation failed";
			case 13: return "Invalid memory";
			case 14: return "Invalid handle";
			case 15: return "Invalid parameter";
			case 16: return "Authentication failed";
			case 17: return "Not enough buffer";
			case 18: return "Version incompatible";
			case 19: return "Thread failed";
			case 20: return "Command unsupported";
			case 21: return "Image corrupted";
			case 22: return "Wrong eye subtype";
			case 23: return "Unknown device";
			
			// Unexpected error (other error which is not on the list)
			case 0xFF: return "Unexpected error";
			
			//Device errors
			case 0x1001: return "(Device) Out of memory";
			case 0x1002: return "(Device) Not enough memory";
			case 0x1003: return "(Device) Insufficient buffer";
			case 0x1004: return "(Device) Invalid license";
			case 0x1005: return "(Device) IO failed";
			case 0x1006: return "(Device) Module not found";
			case 0x1007: return "(Device) Procedure not found";
			case 0x1008: return "(Device) Bad data";
			case 0x1009: return "(Device) Function disabled";
			case 0x100A: return "(Device) Device locked";
			// The only device-range message without the "(Device)" prefix.
			case 0x100B: return "Device is busy";
			case 0x10FF: return "(Device) Runtime exception";
			
			//Security errors
			case 0x2001: return "Security failed";
			case 0x2002: return "(Security) Initilization failed";
			case 0x2003: return "(Security) Wrong cryptography password";
			case 0x2004: return "(Security) Bad cryptography length";
			case 0x2005: return "(Security) Bad cryptography data";
			case 0x2006: return "(Security) Bad cryptography algorithm";
			case 0x2007: return "(Security) Bad cryptography key";
			case 0x2008: return "(Security) Bad signature";
			case 0x2009: return "(Security) Encryption error";
			case 0x200A: return "(Security) Decryption error";
			case 0x200B: return "(Security) Import error";
			case 0x200C: return "(Security) Export error";
			case 0x200D: return "(Security) Key generating error";
			case 0x200E: return "(Security) Hashing error";
			case 0x200F: return "(Security) Signing error";
			case 0x2010: return "(Security) Permission Denied";
			
			//Streaming errors
			case 0x3001: return "Camera not initilized";
			case 0x3002: return "Cannot access to iris camera";
			case 0x3003: return "Cannot start/stop a capture";
			case 0x3004: return "Quality mesurement is not initilized";
			case 0x3005: return "Iris frame is not available";
			case 0x3006: return "Qualified iris frame is not available";
			case 0x3007: return "Qualified frame for right iris is not available";
			case 0x3008: return "Qualified frame for left iris is not available";					
			case 0x3009: return "Image compression failed";
			
			//Gallery errors
			case 0x4001: return "Template gallery is not initialized";
			case 0x4002: return "Loading template gallery failed";
			case 0x4003: return "Template gallery is empty";
			case 0x4004: return "Template gallery is full";
			case 0x4005: return "Enrollee ID does not exist";
			case 0x4006: return "Not enough free slots for current enrollee ID";
			
			case 0x4007: return "Not enough free slots for new enrollment";
			case 0x4008: return "Exceeding maximum slot for an enrollee ID";
			case 0x4009: return "Duplicated iris enrollment is not allowed";
			
			//Template errors
			case 0x5001: return "Iris template is not available";
			case 0x5002: return "Template is corrupted";
			case 0x5003: return "Cannot generate template due to unexpected error";
			case 0x5004: return "Failed to do matching due to unexpected error";					
			case 0x5005: return "Template type is invalid";
			
			//Algorithm errors
			case 0x6001: return "Algorithm version is invalid";
			case 0x6002: return "Algorithm failed";
			case 0x6003: return "Algorithm not initilized";
			
			// Unknown error code
			default: return String.format("Error Code 0x%x", result.getValue());
		}
	}
	
}
