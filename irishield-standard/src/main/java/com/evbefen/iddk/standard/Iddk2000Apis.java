package com.evbefen.iddk.standard;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Contains functions to interact with the Iddk2000 native library.
 * These functions pass their arguments through JNI to the native library.
 */
public final class Iddk2000Apis
{
    static {
		// Loads the native libraries once, when the class is first used, from the directory that
		// holds this class's jar or class folder.
		try {
			String path = Iddk2000Apis.class.getProtectionDomain().getCodeSource().getLocation().getPath();
			try {
				// The code source location is URL-encoded, so characters such as spaces arrive as
				// escapes. Decoding restores the real file system path that System.load needs; a
				// literal '+' is kept, not read as a space. If decoding fails, the raw path is used.
				path = URLDecoder.decode(path.replace("+", "%2B"),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// i counts back from the end of the path to the last '/'. The path must contain a '/'.
			// Otherwise charAt runs past the start and throws StringIndexOutOfBoundsException,
			// which the catch below does not handle.
			int i=1;
			
			// Strip the file name, keeping the directory with its trailing '/'
			while(path.charAt(path.length()-i)!='/')
				i++;
			// Keeps the trailing '/'. For example "/opt/sdk/iddk.jar" becomes "/opt/sdk/", so the
			// library names can be appended directly.
			path=path.substring(0,path.length()-i+1);
			// On an operating system matching neither check, nothing is loaded. Every native
			// method then fails with UnsatisfiedLinkError when first called.
			if(isWindows()){
				// The base library is loaded first, so it is already in the process when the JNI
				// bridge library that follows is loaded.
				System.load(path+"Iddk2000.dll");
				System.load(path+"Iddk2000jni.dll");
			}else if(isUnix()){
				// Same order on Unix: the base library before the JNI library.
				System.load(path+"libIddk2000.so");
				System.load(path+"libIddk2000jni.so");
			}
		} catch (UnsatisfiedLinkError ex) {
			// A load failure is only printed, so the class still initialises. Later native calls
			// then throw UnsatisfiedLinkError instead of failing here.
			ex.printStackTrace();
		}
    }

    /** JNI implementation of function to retrieve Iddk version information.*/
    private static native int getIddkVersionNative();
    /** JNI implementation of function to retrieve Iddk description information. */
    private static native int getIddkDescriptionNative(StringBuffer sdkDescription);
    /** JNI implementation of function that retrieve Iddk configurations. */
    private static native int getIddkConfigNative(IddkConfig iddkConfig);
    /** JNI implementation of function that sets the Iddk configurations. */
    private static native int setIddkConfigNative(IddkConfig iddkConfig);

    /** JNI implementation of function that retrieves device configuration information. */
    private native int getDeviceConfigNative(HIRICAMM hDevice, IddkDeviceConfig deviceConfig);
    /** JNI implementation of function that sets device configuration. */
    private native int setDeviceConfigNative(HIRICAMM hDevice, IddkDeviceConfig deviceConfig);

    /** JNI implementation of function that scans for attached iris camera devices and retrieves their descriptions. */
    private static native int scanDevicesNative(ArrayList<String> deviceDescriptions);
    /** JNI implementation of function that opens a device and fills in its handle. */
    private native int openDeviceNative(String deviceDescription, HIRICAMM pHDevice);
    /** JNI implementation of function that closes the device of the given handle. */
    private native int closeDeviceNative(HIRICAMM hDevice);
    /** JNI implementation of function that retrieves device information of the attached iris camera. */
    private native int getDeviceInfoNative(HIRICAMM hDevice, IddkDeviceInfo deviceInfo);
    /** JNI implementation of function that reenumerates the iris camera device. */
    private native int reenumerateDeviceNative(HIRICAMM hDevice);

    /** JNI implementation of function to initialize the iris camera device. */
    private native int initCameraNative(HIRICAMM hDevice, IddkInteger streamWidth, IddkInteger streamHeight);
    /** JNI implementation of function to deinitialize the iris camera. */
    private native int deinitCameraNative(HIRICAMM hDevice);

    /** JNI implementation of function to start a capture session with the requested capture parameters. */
    private native int startCaptureNative(HIRICAMM hDevice, IddkCaptureMode captureMode, int captureModeParam,
            IddkQualityMode imageQuality, IddkCaptureOperationMode operationMode,
            IddkEyeSubtype eyeSubType, boolean autoLedsCntrl, IddkCaptureProc captureProc);
    /** JNI implementation of function to stop the current capture session. */
    private native int stopCaptureNative(HIRICAMM hDevice);
    /** JNI implementation of function to clear the capture session. */
    private native int clearCaptureSessionNative(HIRICAMM hDevice, IddkEyeSubtype eyeSubType);
    /** JNI implementation of function to operate the capture. */
    private native int operateCaptureNative(HIRICAMM hDevice);
    /** JNI implementation of function to retrieve the device current capture status. */
    private native int getCaptureStatusNative(HIRICAMM hDevice, IddkCaptureStatus captureStatus);

    /** JNI implementation of function to retrieve the stream images from the camera. */
    private native int getStreamImageNative(HIRICAMM hDevice, ArrayList<IddkImage> images, IddkCaptureStatus captureStatus);
    /** JNI implementation of function to retrieve the result images of the capture. */
    private native int getResultImageNative(HIRICAMM hDevice, IddkImageKind iddkImageKind, IddkImageFormat iddkImageFormat, byte compressionRatio, ArrayList<IddkImage> images);
    /** JNI implementation of function to retrieve the quality of the capture result. */
    private native int getQualityNative(HIRICAMM hDevice, ArrayList<IddkIrisQuality> qualities);
    /** JNI implementation of function to retrieve an iris ISO image from the capture result. */
    private native int getResultIsoImageNative(HIRICAMM hDevice, IddkIsoRevision isoRevision, IddkImageFormat iddkImageFormat, IddkImageKind iddkImageKind, byte compressionRatio, IddkEyeSubtype eyeSubType, IddkDataBuffer isoBuffer);
    /** JNI implementation of function to retreive iris data from an Evbefen image. */
    private native int getImageDataNative(IddkImage evbefenImage, IddkImage image);

    /** JNI implementation of function to retrieve the iris template of the capture result. */
    private native int getResultTemplateNative(HIRICAMM hDevice, IddkDataBuffer templateBuffer);

    /** JNI implementation of function to read iris template and return its information. */
    private native int getTemplateInfoNative(HIRICAMM hDevice, IddkDataBuffer templateBuffer, IddkTemplateInfo templateInfo);
    /** JNI implementation of function that loads the gallery and returns the enroll ids and slot counts. */
    private native int loadGalleryNative(HIRICAMM hDevice, ArrayList<String> enrollIds, IddkInteger countUsed, IddkInteger countMax);
    /** JNI implementation of function that reads the enroll ids and slot counts of the gallery. */
    private native int getGalleryInfoNative(HIRICAMM hDevice, ArrayList<String> enrollIds, IddkInteger numOfUsedSlots, IddkInteger maxSlots);
    /** JNI implementation of function that enrolls an iris template under the given enroll id. */
    private native int enrollTemplatesNative(HIRICAMM hDevice, String enrollId, IddkDataBuffer templateBuffer);
    /** JNI implementation of function that enrolls the captured iris under the given enroll id. */
    private native int enrollCaptureNative(HIRICAMM hDevice, String enrollId);
    /** JNI implementation of function that deletes the enrolled templates of an enrollee. */
    private native int unenrollTemplateNative(HIRICAMM hDevice, String enrollId);
    /** JNI implementation of function that retrieves an enrollee's enrolled template information. */
    private native int getEnrolleeInfoNative(HIRICAMM hDevice, String enrollId, IddkTemplateInfo templateInfo);

    /** JNI implementation of function that retrieves an enrollee's enrolled template data. */
    private native int getEnrolleeTemplateNative(HIRICAMM hDevice, String enrollId, IddkDataBuffer templateBuffer);
    /** JNI implementation of function that commits changes to the gallery. */
    private native int commitGalleryNative(HIRICAMM hDevice);

    /** JNI implementation of function that performs one-to-one comparison against an enrollee. */
    private native int compare11Native(HIRICAMM hDevice, String enrollId, IddkFloat matchingScore);
    /** JNI implementation of function that performs one-to-one comparison against the given template. */
    private native int compare11WithTemplateNative(HIRICAMM hDevice, IddkDataBuffer templateBuffer, IddkFloat matchingScore);

    /** JNI implementation of function that performs one-to-many comparison. */
    private native int compare1NNative(HIRICAMM hDevice, float threshold, ArrayList<IddkComparisonResult> comparisonResults);
    /** JNI implementation of function that receives a signed X509 certificate and updates the existing customer certificate that it holds. */
    private native int updateCustomerCertificateNative(HIRICAMM hDevice, IddkDataBuffer signedX509Cert);

    /** JNI implementation of function that receives a signed PKCS12 certificate and updates the existing camera certificate that the device holds here. */
    private native int updateCameraCertificateNative(HIRICAMM hDevice, IddkDataBuffer signedPfxCert, IddkDataBuffer password);
    /** JNI implementation of function that retrieves the device's camera certificate as an x509 certificate. */
    private native int getCameraCertificateNative(HIRICAMM hDevice, IddkDataBuffer camX509Cert);

    /** JNI implementation of function that updates non-volatile info. */
    private native int updateNonvolatileInfoNative(HIRICAMM hDevice, IddkDataBuffer encryptedNonvolatileInfo);

    /** JNI implementation of function that gets results image. */
    private native int getEncryptedResultImageNative(HIRICAMM hDevice, IddkImageKind imageKind, IddkImageFormat imageFormat, byte compressionRatio, IddkDataBuffer volatileInfo, ArrayList<IddkDataBuffer> imageBuffers);
    /** JNI implementation of function that gets results Iso image. */
    private native int getEncryptedResultIsoImageNative(HIRICAMM hDevice, IddkIsoRevision isoRevision, IddkImageFormat imageFormat, IddkImageKind imageKind, byte compressionRatio, IddkEyeSubtype eyeSubType, IddkDataBuffer volatileInfo, IddkDataBuffer isoImageBuffer);
    /** JNI implementation of function that gets the results templates. */
    private native int getEncryptedResultTemplateNative(HIRICAMM hDevice, IddkDataBuffer volatileInfo, IddkDataBuffer templateBuffer);
    /** JNI implementation of function that enroll templates. */
    private native int enrollEncryptedTemplatesNative(HIRICAMM hDevice, String enrollId, IddkDataBuffer enrolleeTemplateBuffer);
    /** JNI implementation of function that gets the enrolled templates. */
    private native int getEncryptedEnrolleeTemplateNative(HIRICAMM hDevice, IddkDataBuffer volatileInfo, String enrollId, IddkDataBuffer templateBuffer);
    /** JNI implementation of function that runs a 11 compare with results templates. */
    private native int compare11WithEncryptedTemplateNative(HIRICAMM hDevice, IddkDataBuffer encryptedTemplate, IddkFloat matchingScore);

    /** JNI implementation of function that lights or turns off specific Leds on the device. */
    private native int controlLedNative(HIRICAMM hDevice, IddkLedId ledId, boolean led, int ledParam);

    /** JNI implementation of function that blinks device Leds with the provided parameters. */
    private native int controlBlinkingLedNative(HIRICAMM hDevice, IddkLedId ledId, boolean led, int nBlinkingCycle, int nBlinkingParam);

    /** JNI implementation of function that enrolls an administrator on the access device. */
    private native int enrollAsAdministratorNative(HIRICAMM hDevice, String enrollId);
    /** JNI implementation of function that deletes an administrator from the access device. */
    private native int unenrollAsAdministratorNative(HIRICAMM hDevice, String enrollId);

    /** JNI implementation of function that reads all enrolled administrators from the access device. */
    private native int getAdminGalleryInfoNative(HIRICAMM hDevice, ArrayList<String> enrollIds, IddkInteger count, IddkInteger maxSlots);

    /** JNI implementation of function that logs in a user with the given role. */
    private native int loginNative(HIRICAMM hDevice, String enrollId, IddkSystemRole userRole);

    /** JNI implementation of function that logs out from the access device. */
    private native int logoutNative(HIRICAMM hDevice);

    /** JNI implementation of function that locks the device. */
    private native int lockDeviceNative(HIRICAMM hDevice);
    /** JNI implementation of function that unlocks the device. */
    private native int unlockDeviceNative(HIRICAMM hDevice);

    /** JNI implementation of function that changes the user role in the access device. */
    private native int setUserRoleNative(HIRICAMM hDevice, String enrollId, IddkSystemRole userRole);

    /** JNI implementation of function to delete cert or regen cameras certificate. */
    private native int resetCertificatesNative(HIRICAMM hDevice, boolean deleteCust, boolean regenCamera);

    /** JNI implementation of function that puts the device into sleep mode. */
    private native int sleepDeviceNative(HIRICAMM hDevice, IddkSleepCode sleepCode, int sleepHour);

    /** JNI implementation of function that performs recovery action. */
    private native int recoveryNative(HIRICAMM hDevice, IddkRecoveryCode recoveryCond);

    /**
     * Connection used by every instance call below. It stays null until openDevice is called, so
     * instance methods called before that pass a null handle to the native layer.
     */
    private HIRICAMM gDeviceHandle = null;

    public static boolean isWindows()
    {
        // The os.name value is lowercased so the substring test below matches any capitalisation.
        String os = System.getProperty("os.name").toLowerCase();
        //windows
        if (os.indexOf("win") >= 0)
            return true;
        return false;
    }
    /**
     * Returns true when os.name contains "nix" or "nux", such as "linux". A name such as "mac os
     * x" matches neither this nor isWindows.
     */
    public static boolean isUnix()
    {
        String os = System.getProperty("os.name").toLowerCase();
        //linux or unix
        if (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0)
            return true;
        return false;
    }
    /**
     * Get the Iddk version that is currently running.
     */
    public static int getSdkVersion()
    {
        // Passes straight through; the version comes back as a plain int with no result wrapping.
        return getIddkVersionNative();
    }

    /** Get the description of the Iddk. */
    public static IddkResult getSdkDescription(StringBuffer sdkDescription)
    {
        // The native layer writes the description into the caller's buffer. The return value is
        // only the status code.
        int result = getIddkDescriptionNative(sdkDescription);
        return new IddkResult(result);
    }

    /** Get the configuration of the Iddk. */
    public static IddkResult getSdkConfig(IddkConfig iddkConfig)
    {
        int result = getIddkConfigNative(iddkConfig);
        return new IddkResult(result);
    }

    /** Set the configuration of the Iddk. */
    public static IddkResult setSdkConfig(IddkConfig iddkConfig)
    {
        int result = setIddkConfigNative(iddkConfig);
        return new IddkResult(result);
    }

    /** Get the configuration of the connected device. */
    public IddkResult getDeviceConfig(IddkDeviceConfig deviceConfig)
    {
        // Like most instance methods, this only forwards the stored handle and wraps the native
        // status code in an IddkResult. No Java-side check is made on deviceConfig.
        int result = getDeviceConfigNative(gDeviceHandle, deviceConfig);
        return new IddkResult(result);
    }

    /** Set the configuration of the connected device. */
    public IddkResult setDeviceConfig(IddkDeviceConfig deviceConfig)
    {
        int result = setDeviceConfigNative(gDeviceHandle, deviceConfig);
        return new IddkResult(result);
    }

    /** Scans for iris camera devices and retrieves their descriptions. */
    public static IddkResult scanDevices(ArrayList<String> deviceDescriptions)
    {
        // Static, so devices can be listed before any instance has opened one. The found
        // descriptions are added to the caller's list.
        int result = scanDevicesNative(deviceDescriptions);
        return new IddkResult(result);
    }

    /** Opens a device and keeps its handle for the other calls. */
    public IddkResult openDevice(String deviceDescription)
    {
        // Every call replaces the stored handle with a new one starting at -1, which the native
        // layer fills in. The handle of a device opened earlier is dropped without being closed.
        gDeviceHandle = new HIRICAMM();
        // The handle object is stored before the native call. If opening fails, later calls still
        // use this object with whatever value the native layer left in it.
        int result = openDeviceNative(deviceDescription, gDeviceHandle);
        return new IddkResult(result);
    }

    /** Closes the opened device. */
    public IddkResult closeDevice()
    {
        // The stored handle object is kept after closing. Further calls pass the same handle to
        // the native layer.
        int result = closeDeviceNative(gDeviceHandle);
        return new IddkResult(result);
    }

    /** Gets information of the iris camera device connected. */
    public IddkResult getDeviceInfo(IddkDeviceInfo deviceInfo)
    {
        int result = getDeviceInfoNative(gDeviceHandle, deviceInfo);
        return new IddkResult(result);
    }

    /** Initializes a camera and returns the image width and height. */
    public IddkResult initCamera(IddkInteger imageWidth, IddkInteger imageHeight)
    {
        // imageWidth and imageHeight are output holders that the native layer fills with the
        // stream size.
        int result = initCameraNative(gDeviceHandle, imageWidth, imageHeight);
        return new IddkResult(result);
    }

    /** Deinitializes the camera. */
    public IddkResult deinitCamera()
    {
        int result =  deinitCameraNative(gDeviceHandle);
        return new IddkResult(result);
    }

    /** Stops any running capture, then starts capturing using the parameters specified. */
    public IddkResult startCapture(IddkCaptureMode captureMode, int captureModeParam,
        IddkQualityMode qualityMode, IddkCaptureOperationMode operationMode,
        IddkEyeSubtype eyeSubType, boolean autoLedsCntrl, IddkCaptureProc captureProc)
    {
        // Any running capture is stopped first. The result of that stop call is ignored, so a
        // failure to stop, or having nothing to stop, does not prevent the start attempt.
        stopCapture();
        int result = startCaptureNative(gDeviceHandle, captureMode, captureModeParam,
            qualityMode, operationMode, eyeSubType, autoLedsCntrl, captureProc);
        // Only the status from the start call is reported.
        return new IddkResult(result);
    }

    /** Stops the capturing. */
    public IddkResult stopCapture()
    {
        int result = stopCaptureNative(gDeviceHandle);
        return new IddkResult(result);
    }

    /** Clears the capture session. */
    public IddkResult clearCapture(IddkEyeSubtype eyeSubType)
    {
        int result = clearCaptureSessionNative(gDeviceHandle, eyeSubType);
        return new IddkResult(result);
    }

    /** Operates the capturing. */
    public IddkResult operateCapture()
    {
        int result = operateCaptureNative(gDeviceHandle);
        return new IddkResult(result);
    }

    /** Gets the status of the capture session. */
    public IddkResult getCaptureStatus(IddkCaptureStatus captureStatus)
    {
        int result = getCaptureStatusNative(gDeviceHandle, captureStatus);
        return new IddkResult(result);
    }

    /** Gets the stream image. */
    public IddkResult getStreamImage(ArrayList<IddkImage> images,
        IddkCaptureStatus captureStatus)
    {
        // The native layer fills the caller's images list and captureStatus in one call.
        int result = getStreamImageNative(gDeviceHandle, images, captureStatus);
        return new IddkResult(result);
    }

    /** Gets the result image. */
    public IddkResult getResultImage(IddkImageKind imageKind, IddkImageFormat imageFormat,
        byte compressQuality, ArrayList<IddkImage> images)
    {
        int result = getResultImageNative(gDeviceHandle, imageKind, imageFormat,
            compressQuality, images);
        return new IddkResult(result);
    }

    /** Gets the result quality. */
    public IddkResult getResultQuality(ArrayList<IddkIrisQuality> qualities)
    {
        int result = getQualityNative(gDeviceHandle, qualities);
        return new IddkResult(result);
    }

    /** Gets the image data. */
    public IddkResult getImageData(IddkImage evbefenImage, IddkImage image)
    {
        // Result code 15 is returned without a native call when the source image or its data is
        // null. The output image is not checked here.
        if(null == evbefenImage || null == evbefenImage.getImageData())
            return new IddkResult(15);
        else
        {
            int result = getImageDataNative(evbefenImage, image);
            return new IddkResult(result);
        }
    }

    /** Gets the result iso image. */
    public IddkResult getResultIsoImage(IddkIsoRevision isoRevision,
        IddkImageFormat imageFormat, IddkImageKind imageKind,
        byte compressQuality, IddkEyeSubtype eyeSubType,
        IddkDataBuffer isoBuffer)
    {
        // isoBuffer is dereferenced after the call, so it must not be null. eyeSubType must also
        // be non-null, because getValue is called on it whenever the result is 12295 or 12296.
        int result = getResultIsoImageNative(gDeviceHandle, isoRevision, imageFormat,
            imageKind, compressQuality, eyeSubType, isoBuffer);
        // These result codes leave no usable ISO data, so the buffer is cleared
        if ((result == IddkResult.IDDK_SE_RIGHT_FRAME_UNQUALIFIED && eyeSubType.getValue() == 1) ||
            (result == IddkResult.IDDK_SE_LEFT_FRAME_UNQUALIFIED && eyeSubType.getValue() == 2) ||
            (result == IddkResult.IDDK_SE_NO_QUALIFIED_FRAME))
        {
            // For code 12294 the buffer is always cleared. For 12295 it is cleared only with eye
            // subtype value 1, and for 12296 only with value 2. Any other combination keeps
            // whatever data the native layer wrote.
            isoBuffer.setData(null);
        }
        return new IddkResult(result);
    }

    /** Gets the result iris template. */
    public IddkResult getResultTemplate(IddkDataBuffer template)
    {
        int result = getResultTemplateNative(gDeviceHandle, template);
        return new IddkResult(result);
    }

    /** Gets the template information. */
    public IddkResult getTemplateInfo(IddkDataBuffer templateBuffer,
        IddkTemplateInfo templateInfo)
    {
        // A template buffer that is null, has a size of 0 or less, or has null data returns code
        // 15 without reaching the native layer.
        if(null == templateBuffer || templateBuffer.getDataSize() <= 0 || null == templateBuffer.getData())
            return new IddkResult(15); 
        else
        {
            int result = getTemplateInfoNative(gDeviceHandle, templateBuffer, templateInfo);
            return new IddkResult(result);
        }
    }

    /** Load gallery. */
    public IddkResult loadGallery(ArrayList<String> enrollIds,
    IddkInteger numOfUsedSlots, IddkInteger numOfMaxSlots)
    {
        // enrollIds receives the enroll ids. numOfUsedSlots and numOfMaxSlots are filled with the
        // used and maximum slot counts.
        int result = loadGalleryNative(gDeviceHandle, enrollIds, numOfUsedSlots, numOfMaxSlots);
        return new IddkResult(result);
    }

    /** Gets the summary information of the gallery. */
    public IddkResult getGalleryInfo(ArrayList<String> enrollIds,
        IddkInteger numOfUsedSlots, IddkInteger numOfMaxSlots)
    {
        int result = getGalleryInfoNative(gDeviceHandle, enrollIds, numOfUsedSlots, numOfMaxSlots);
        return new IddkResult(result);
    }

    /** Enrolls an iris template. */
    public IddkResult enrollTemplate(String enrollId,
        IddkDataBuffer template)
    {
        // The template must be present with a positive size and non-null data. Otherwise code 15
        // is returned and nothing is enrolled. enrollId itself is not checked.
        if(null == template || template.getDataSize() <= 0 || null == template.getData())
            return new IddkResult(15); 
        else
        {
            int result = enrollTemplatesNative(gDeviceHandle, enrollId, template);
            return new IddkResult(result);
        }
    }

    /** Enrolls captured iris as template. */
    public IddkResult enrollCapture(String enrollId)
    {
        // Enrolls the current capture result, so a capture is expected to have produced one
        // beforehand.
        int result = enrollCaptureNative(gDeviceHandle, enrollId);
        return new IddkResult(result);
    }

    /** Unenrolls an iris template. */
    public IddkResult unenrollTemplate(String enrollId)
    {
        int result = unenrollTemplateNative(gDeviceHandle, enrollId);
        return new IddkResult(result);
    }

    /** Gets the enrollee info. */
    public IddkResult getEnrolleeInfo(String enrollId,
    IddkTemplateInfo templateInfo)
    {
        int result = getEnrolleeInfoNative(gDeviceHandle, enrollId, templateInfo);
        return new IddkResult(result);
    }

    /** Gets the enrollee template. */
    public IddkResult getEnrolleeTemplate(String enrollId,
        IddkDataBuffer template)
    {
        int result = getEnrolleeTemplateNative(gDeviceHandle, enrollId, template);
        return new IddkResult(result);
    }

    /** Commits the gallery. */
    public IddkResult commitGallery()
    {
        // Gallery changes made by the enroll and unenroll calls are sent to the native layer
        // through this commit call.
        int result = commitGalleryNative(gDeviceHandle);
        return new IddkResult(result);
    }

    /** Compares enrollees. */
    public IddkResult compare11(String enrollId, IddkFloat matchingScore)
    {
        // The score is written into matchingScore. The returned result carries only the status.
        int result = compare11Native(gDeviceHandle, enrollId, matchingScore);
        return new IddkResult(result);
    }

    /** Compares enrollees with a template. */
    public IddkResult compare11WithTemplate(IddkDataBuffer templateBuffer, IddkFloat matchingScore)
    {
        // The same non-empty buffer rule as enrollTemplate applies: null, a non-positive size or
        // null data gives code 15.
        if(null == templateBuffer || templateBuffer.getDataSize() <= 0 || null == templateBuffer.getData())
            return new IddkResult(15);
        else
        {
            int result = compare11WithTemplateNative(gDeviceHandle, templateBuffer, matchingScore);
            return new IddkResult(result);
        }
    }

    /** Compares 1 to N. */
    public IddkResult compare1N(float threshold, ArrayList<IddkComparisonResult> comparisonResults)
    {
        // Matches scoring against threshold are added to comparisonResults by the native layer.
        int result = compare1NNative(gDeviceHandle, threshold, comparisonResults);
        return new IddkResult(result);
    }

    /** Updates customer certificate. */
    public IddkResult updateCustomerCertificate(IddkDataBuffer signedX509Cert)
    {
        // An empty or absent certificate is rejected with code 15 before it reaches the device.
        if(null == signedX509Cert || signedX509Cert.getDataSize() <= 0 ||
        		null == signedX509Cert.getData())
            return new IddkResult(15);
        else
        {
            int result = updateCustomerCertificateNative(gDeviceHandle, signedX509Cert);
            return new IddkResult(result);
        }
    }

    /** Updates camera certificate. */
    public IddkResult updateCameraCertificate(IddkDataBuffer signedPfxCert, IddkDataBuffer password)
    {
        // Both the PKCS12 data and its password must be non-empty. If either is null, has a
        // non-positive size or has null data, code 15 is returned.
        if(null == signedPfxCert || signedPfxCert.getDataSize() <= 0 ||
            null == signedPfxCert.getData() || null == password ||
            password.getDataSize() <= 0 || null == password.getData())
            return new IddkResult(15);
        else
        {
            int result = updateCameraCertificateNative(gDeviceHandle, signedPfxCert, password);
            return new IddkResult(result);
        }
    }

    /** Gets camera certificate. */
    public IddkResult getCameraCertificate(IddkDataBuffer camX509Cert)
    {
        int result = getCameraCertificateNative(gDeviceHandle, camX509Cert);
        return new IddkResult(result);
    }

    /** Updates non-volatile information */
    public IddkResult updateNonvolatileInfo(IddkDataBuffer encryptedNonvolatileInfo)
    {
        // Unlike the template checks, a null buffer here is allowed and passed to the native layer
        // as null. Only a non-null buffer that has null data or a non-positive size is rejected
        // with code 15.
        if(null != encryptedNonvolatileInfo && (null == encryptedNonvolatileInfo.getData()
            || encryptedNonvolatileInfo.getDataSize() <= 0))
            return new IddkResult(15);
        else
        {
            int result = updateNonvolatileInfoNative(gDeviceHandle, encryptedNonvolatileInfo);
            return new IddkResult(result);
        }
    }

    /** Gets encrypted result image. */
    public IddkResult getEncryptedResultImage(IddkImageKind imageKind,
    IddkImageFormat imageFormat, byte compressQuality,
    IddkDataBuffer volatileInfo, ArrayList<IddkDataBuffer> encryptedImages)
    {
        // volatileInfo follows the optional rule: null is forwarded, but a present, empty buffer
        // gives code 15.
        if(null != volatileInfo && (null == volatileInfo.getData() || volatileInfo.getDataSize() <= 0))
            return new IddkResult(15);
        else
        {
            int result = getEncryptedResultImageNative(gDeviceHandle, imageKind, imageFormat,
                compressQuality, volatileInfo, encryptedImages);
            return new IddkResult(result);
        }
    }

    /** Gets encrypted result iso image. */
    public IddkResult getEncryptedResultIsoImage(IddkIsoRevision isoRevision,
        IddkImageFormat imageFormat, IddkImageKind imageKind, byte compressQuality,
        IddkEyeSubtype eyeSubType, IddkDataBuffer volatileInfo,
        IddkDataBuffer encryptedIsoBuffer)
    {
        // volatileInfo follows the optional rule: null is forwarded, but a present, empty buffer
        // gives code 15.
        if(null != volatileInfo && (null == volatileInfo.getData() || volatileInfo.getDataSize() <= 0))
            return new IddkResult(15);
        else
        {
            int result = getEncryptedResultIsoImageNative(gDeviceHandle, isoRevision, imageFormat,
                imageKind, compressQuality, eyeSubType, volatileInfo, encryptedIsoBuffer);
            // These result codes leave no usable ISO data, so the buffer is cleared
            if ((result == IddkResult.IDDK_SE_RIGHT_FRAME_UNQUALIFIED && eyeSubType.getValue() == 1) ||
                (result == IddkResult.IDDK_SE_LEFT_FRAME_UNQUALIFIED && eyeSubType.getValue() == 2) ||
                (result == IddkResult.IDDK_SE_NO_QUALIFIED_FRAME))
            {
                // Uses the same clearing rule as getResultIsoImage: 12294 always, 12295 with
                // subtype 1, and 12296 with subtype 2. encryptedIsoBuffer and eyeSubType must be
                // non-null for this check.
                encryptedIsoBuffer.setData(null);
            }
            return new IddkResult(result);
        }
    }

    /** Gets encrypted result template. */
    public IddkResult getEncryptedResultTemplate(IddkDataBuffer volatileInfo,
        IddkDataBuffer encryptedTemplate)
    {
        // volatileInfo may be null. If present, it must hold data with a positive size, or code 15
        // is returned.
        if(null != volatileInfo && (null == volatileInfo.getData() || volatileInfo.getDataSize() <= 0))
            return new IddkResult(15);
        else
        {
            int result = getEncryptedResultTemplateNative(gDeviceHandle, volatileInfo,
                encryptedTemplate);
            return new IddkResult(result);
        }
    }

    /** Enrolls encrypted template. */
    public IddkResult enrollEncryptedTemplate(String enrollId,
        IddkDataBuffer encryptedTemplate)
    {
        // The encrypted template is mandatory and must be non-empty, unlike the optional
        // volatileInfo buffers.
        if(null == encryptedTemplate || encryptedTemplate.getDataSize() <= 0
            || null == encryptedTemplate.getData())
            return new IddkResult(15);
        else
        {
            int result = enrollEncryptedTemplatesNative(gDeviceHandle, enrollId, encryptedTemplate);
            return new IddkResult(result);
        }
    }

    /** Gets encrypted enrollee template. */
    public IddkResult getEncryptedEnrolleeTemplate(IddkDataBuffer volatileInfo,
        String enrollId, IddkDataBuffer encryptedTemplate)
    {
        // volatileInfo may be null. If present, it must hold data with a positive size, or code 15
        // is returned.
        if(null != volatileInfo && (null == volatileInfo.getData() || volatileInfo.getDataSize() <= 0))
            return new IddkResult(15);
        else
        {
            int result = getEncryptedEnrolleeTemplateNative(gDeviceHandle, volatileInfo,
                enrollId, encryptedTemplate);
            return new IddkResult(result);
        }
    }

    /** Compares 1 to 1 with encrypted template. */
    public IddkResult compare11WithEncryptedTemplate(IddkDataBuffer encryptedTemplate,
        IddkFloat matchingScore)
    {
        // Rejected with code 15 when the buffer is null, has a non-positive size or has null data.
        if(null == encryptedTemplate || encryptedTemplate.getDataSize() <= 0
            || null == encryptedTemplate.getData())
            return new IddkResult(15);
        else
        {
            int result = compare11WithEncryptedTemplateNative(gDeviceHandle, encryptedTemplate, matchingScore);
            return new IddkResult(result);
        }
    }

    /** Turns specific Leds on or off. */
    public IddkResult controlLed(IddkLedId ledId, boolean isOn, int duration)
    {
        // duration is passed through unchanged as the native LED parameter. No range is checked
        // here.
        int result = controlLedNative(gDeviceHandle, ledId, isOn, duration);
        return new IddkResult(result);
    }

    /** Blinks Leds. */
    public IddkResult controlBlinkingLed(IddkLedId ledId, boolean isOn,
        int halfCycle, int duration)
    {
        // halfCycle and duration are forwarded without any range checks.
        int result = controlBlinkingLedNative(gDeviceHandle, ledId, isOn, halfCycle, duration);
        return new IddkResult(result);
    }

    /** Enrolls an administrator. */
    public IddkResult enrollAsAdmin(String enrollId)
    {
        int result = enrollAsAdministratorNative(gDeviceHandle, enrollId);
        return new IddkResult(result);
    }

    /** Unenrolls an administrator. */
    public IddkResult unenrollAdmin(String enrollId)
    {
        int result = unenrollAsAdministratorNative(gDeviceHandle, enrollId);
        return new IddkResult(result);
    }

    /** Gets the administrator gallery information. */
    public IddkResult getAdminGalleryInfo(ArrayList<String> enrollIds, IddkInteger numOfUsedSlots,
    IddkInteger numOfMaxSlots)
    {
        int result = getAdminGalleryInfoNative(gDeviceHandle, enrollIds, numOfUsedSlots, numOfMaxSlots);
        return new IddkResult(result);
    }

    /** Logs in with the given role. */
    public IddkResult login(String enrollId, IddkSystemRole userRole)
    {
        int result = loginNative(gDeviceHandle, enrollId, userRole);
        return new IddkResult(result);
    }

    /** Logs out. */
    public IddkResult logout()
    {
        int result = logoutNative(gDeviceHandle);
        return new IddkResult(result);
    }

    /** Locks the device. */
    public IddkResult lockDevice()
    {
        int result = lockDeviceNative(gDeviceHandle);
        return new IddkResult(result);
    }

    /** Unlocks the device. */
    public IddkResult unlockDevice()
    {
        int result = unlockDeviceNative(gDeviceHandle);
        return new IddkResult(result);
    }

    /** Sets user role. */
    public IddkResult setUserRole(String enrollId, IddkSystemRole userRole)
    {
        int result = setUserRoleNative(gDeviceHandle, enrollId, userRole);
        return new IddkResult(result);
    }

    /** Resets customer and/or camera certificate. */
    public IddkResult resetCertificates(boolean deleteCust, boolean regenCamera)
    {
        // The two flags are independent. The native layer receives both and acts on each one.
        int result = resetCertificatesNative(gDeviceHandle, deleteCust, regenCamera);
        return new IddkResult(result);
    }

    /**
     * Puts the iris camera into sleep mode.
     */
    public IddkResult sleepDevice(IddkSleepCode sleepCode, int sleepArg)
    {
        // sleepArg is passed as the native sleep hour parameter without any range check.
        int result = sleepDeviceNative(gDeviceHandle, sleepCode, sleepArg);
        return new IddkResult(result);
    }

    /** Performs a recovery action. */
    public IddkResult recovery(IddkRecoveryCode recoveryCode)
    {
        int result = recoveryNative(gDeviceHandle, recoveryCode);
        return new IddkResult(result);
    }
}
