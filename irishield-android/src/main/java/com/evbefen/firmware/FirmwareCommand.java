/*
 * Function codes for firmware operations, one int per operation, mostly grouped by the high hex
 * digit: 0x1 camera and certificates, 0x2 capture, 0x3 templates and matching, 0x4 power, 0x5
 * LEDs, 0x8 gallery and 0x9 administration. Every value fits in 16 bits, the width of the
 * command-code field in FirmwareData.COMDBLK.
 */
package com.evbefen.firmware;

public interface FirmwareCommand {
    // camera function code
    int CAM_GetDeviceInfo = 0x1005;
    int CAM_UpdateCameraCertificate = 0x100c;
    int CAM_UpdateCustomerCertificate = 0x100d;
    int CAM_UpdateUserNonvolatileInfo = 0x100e;
    int CAM_GetCameraCertificate = 0x100f;
    int CAM_ResetCertificates = 0x1010;
    int CAM_GetDeviceConfig = 0x10C0;
    int CAM_SetDeviceConfig = 0x10C1;
    int CAM_GetProductID = 0x10A0;
    int CAM_GetFirmwareVersion = 0x10A1;
    int CAM_GetUARTConfig = 0x10A2;
    int CAM_SetUARTConfig = 0x10A3;
    int CAM_GetInfoForLicense = 0x10B1;
    int CAM_UpdateLicense = 0x10B2;

    int CAM_SetDeviceInfo = 0x10B3;
    int CAM_SetCustomerID = 0x10B4;
    int CAM_SetDeviceID = 0x10B5;
    int CAM_SetManufactureDate = 0x10B6;

    // smart eye function code
    int SE_InitCamera = 0x2003;
    int SE_DeinitCamera = 0x2007;
    int SE_StartCapture = 0x2009;
    int SE_StopCapture = 0x200a;
    int SE_ClearCapture = 0x200b;
    int SE_GetResultImage = 0x200c;
    int SE_GetEncryptedResultImage = 0x200d;
    int SE_GetCaptureStatus = 0x200e;
    int SE_GetStreamingImage = 0x200f;
    int SE_OperateCapture = 0x2010;
    int SE_GetResultQuality = 0x2011;

    int SE_GetResultIsoImage = 0x2014;
    int SE_GetEncryptedResultIsoImage = 0x2015;

    // iddk function code
    int IDK_GetResultTemplate = 0x3005;
    int IDK_GetEncryptedResultTemplate = 0x3006;
    int IDK_GetTemplateInfo = 0x3007;
    int IDK_Compare1N = 0x3017;
    int IDK_Compare11 = 0x301A;
    int IDK_Compare11WithTemplate = 0x301B;
    int IDK_Compare11WithEncryptedTemplate = 0x301F;

    // gallery function code
    int GAL_LoadGallery = 0x8003;
    int GAL_GetGalleryInfo = 0x8004;
    int GAL_EnrollCapture = 0x8007;
    /**
     * Template-based enrolls and enrollee lookups use 0x30xx codes interleaved with the IDK
     * matching codes: 0x3018 sits between 0x3017 and 0x301A. Capture-based gallery calls use
     * 0x80xx instead.
     */
    int GAL_EnrollTemplate = 0x3018;
    int GAL_EnrollEncryptedTemplate = 0x301D;
    int GAL_GetEnrolleeInfo = 0x3021;
    int GAL_GetEnrolleeTemplate = 0x3019;
    int GAL_GetEnrolleeEncryptedTemplate = 0x301e;
    int GAL_Unenroll = 0x8014;
    int GAL_UnenrollAll = 0x8015;
    int GAL_CommitGallery = 0x8016;

    // power management code
    int PM_GetSystemState = 0x4001;
    int PM_EnterIdleMode = 0x4002;
    int PM_EnterSleepMode = 0x4003;
    int PM_Reset = 0x4004;
    int PM_Sleep = 0x4005;

    // LED control code
    int LED_Control = 0x5001;
    int LED_ControlBlinking = 0x5002;

    // manager function code
    int MAN_SetUserRole = 0x9001;
    int MAN_EnrollAsAdmin = 0x9002;
    int MAN_UnenrollAdmin = 0x9003;
    int MAN_Login = 0x9004;
    int MAN_Logout = 0x9005;
    int MAN_LockDevice = 0x9006;
    int MAN_UnlockDevice = 0x9007;
    int MAN_GetAdminGalleryInfo = 0x9008;

}
