package com.evbefen.iddk.standard;

public class IddkSystemRole extends IddkValue {
    private static final long serialVersionUID = -1269087771872819603L;
	/** Admin */
    public static final int IDDK_SYS_ROLE_ADMIN = 0;
    /** Super User */
    public static final int IDDK_SYS_ROLE_SUPERUSER = 1;
    /** User */
    public static final int IDDK_SYS_ROLE_USER = 2;

    /**
     * Roles are 0 to 2. Admin is 0, so a zero value means the most privileged role.
     */
    private int[] usableIndex = {IDDK_SYS_ROLE_ADMIN, IDDK_SYS_ROLE_SUPERUSER, IDDK_SYS_ROLE_USER};
    
    /**
     * Constructor initialize with integer value
     * 
     * @param value role
     */
    public IddkSystemRole(int value) {
        // On rejection the caller gets an IllegalArgumentException, so an invalid role never
        // falls back to ADMIN (0).
        try {
			isIndexUsable(usableIndex, value, "IddkSystemRole invalid value !");
            this.value = value;
        } catch (IddkException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Set role
     * 
     * @param value role
     */
    @Override
    public void setValue(int value) {
        // An invalid role leaves the current role unchanged and throws IllegalArgumentException.
        try {
			isIndexUsable(usableIndex, value, "IddkSystemRole invalid value !");
            this.value = value;
        } catch (IddkException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
    
    
    /**
     * Default Constructor
     */
    public IddkSystemRole() {
        // The default role is ADMIN (0), not the least privileged role.
        value = IDDK_SYS_ROLE_ADMIN;
    }

    /**
     * Get String information of object
     */
    @Override
	public String toString() {
        String result;

        switch (value) {
        case IDDK_SYS_ROLE_ADMIN:
            result = "IDDK_SYS_ROLE_ADMIN";
            break;
        case IDDK_SYS_ROLE_SUPERUSER:
            result = "IDDK_SYS_ROLE_SUPERUSER";
            break;
        case IDDK_SYS_ROLE_USER:
            result = "IDDK_SYS_ROLE_USER";
            break;
        default:
            result = "Invalid value";
        }

        return result;
    }
    
}
