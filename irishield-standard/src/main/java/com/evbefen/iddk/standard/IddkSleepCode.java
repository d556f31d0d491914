package com.evbefen.iddk.standard;

/**
 * Power management sleep code
 *
 */
public class IddkSleepCode extends IddkValue {
    private static final long serialVersionUID = -5085288565645706092L;

	/** Standby (Light Sleep) */
    public static final int IDDK_PM_STANDBY = 0x01;
    /** Sleep */
    public static final int IDDK_PM_SLEEP = 0x02;
    /** Deep sleep */
    public static final int IDDK_PM_DEEPSLEEP = 0x04;

    /**
     * These are the only values the checking constructor and setValue accept. They are bit flags
     * (1, 2, 4), not a contiguous range.
     */
    private int[] usableIndex = {IDDK_PM_STANDBY, IDDK_PM_SLEEP, IDDK_PM_DEEPSLEEP};    

    /**
     * Constructor initialize with integer value
     */
    public IddkSleepCode(int value) {
        // An invalid value is rejected with an IllegalArgumentException to the caller.
        try {
            isIndexUsable(usableIndex, value, "IddkSleepCode invalid value !");
            this.value = value;
        } catch (IddkException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Set value
     */
    @Override
    public void setValue(int value) {
        // On an invalid value the previous value is kept unchanged and IllegalArgumentException
        // tells the caller.
        try {
            isIndexUsable(usableIndex, value, "IddkSleepCode invalid value !");
            this.value = value;
        } catch (IddkException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
    
    /**
     * Default constructor
     */
    public IddkSleepCode() {
        // The default constructor sets STANDBY directly and skips validation, because the value is
        // known to be usable.
        value = IDDK_PM_STANDBY;
    }

    /**
     * Get String information of object
     */
    @Override
    public String toString() {
        String result;

        switch (value) {
        case IDDK_PM_STANDBY:
            result = "IDDK_PM_STANDBY";
            break;
        case IDDK_PM_SLEEP:
            result = "IDDK_PM_SLEEP";
            break;
        case IDDK_PM_DEEPSLEEP:
            result = "IDDK_PM_DEEPSLEEP";
            break;
        default:
            result = "Invalid value";
        }

        return result;
    }
}
