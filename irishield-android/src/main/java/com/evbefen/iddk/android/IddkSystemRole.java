package com.evbefen.iddk.android;

/**
 * Role code that isIndexUsable limits to ADMIN (0), SUPERUSER (1) or USER (2).
 */
public class IddkSystemRole extends IddkValue {
	
	private static final long serialVersionUID = -1269087771872819603L;
	
	/*---------------------- */
	/* IddkSystemRole       */
	/*---------------------- */	
	public final static int IDDK_SYS_ROLE_ADMIN = 0x00000000;
	public final static int IDDK_SYS_ROLE_SUPERUSER = 0x00000001;
	public final static int IDDK_SYS_ROLE_USER = 0x00000002; 
		
	/**
	 * Whitelist used by the constructor and setValue. A new role must be added here and to
	 * toString().
	 */
	private int[] usableIndex = new int[] { 
			IDDK_SYS_ROLE_ADMIN, 
			IDDK_SYS_ROLE_SUPERUSER, 
			IDDK_SYS_ROLE_USER
			};
	

	/**
	 * A value that isIndexUsable turns down is not stored: IllegalArgumentException tells the
	 * caller, so an invalid role never falls back to ADMIN (0).
	 */
	public IddkSystemRole(int value) {
		try {
			// check that value is one of usableIndex
			isIndexUsable(
				this.usableIndex, 
				value, 
				"IddkSystemRole invalid value !");
			
			super.value = value;
		}
		catch (IddkException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
	
	@Override
	public void setValue(int value) {
		// A rejected role leaves the current value unchanged and throws IllegalArgumentException.
		try {
			// check that value is one of usableIndex
			isIndexUsable(
				this.usableIndex, 
				value, 
				"IddkSystemRole invalid value !");
			
			super.value = value;
		}
		catch (IddkException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * The no-argument constructor gives the object the ADMIN role (0). Anyone relying on the
	 * default gets the first role listed.
	 */
	public IddkSystemRole() {
		super.value = IDDK_SYS_ROLE_ADMIN;
	}
	
	@Override
	public String toString() {
	    final String result;
	    switch (value) {
	        case IDDK_SYS_ROLE_ADMIN: result = "IDDK_SYS_ROLE_ADMIN";
	            break;
	        case IDDK_SYS_ROLE_SUPERUSER: result = "IDDK_SYS_ROLE_SUPERUSER";
	            break;
	        case IDDK_SYS_ROLE_USER: result = "IDDK_SYS_ROLE_USER";
        		break;
	        default: result = "Invalid value";
    	};
    	return result;
	}	
}
