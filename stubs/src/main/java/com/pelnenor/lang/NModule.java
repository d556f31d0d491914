// Stand-in for the device manager's view of a loaded module: its identity and the object that
// serves its interface.
package com.pelnenor.lang;

public final class NModule {
	private final String name;
	private final String copyrightYears;
	private final String version;
	private final String pluginName;
	private final String pluginCategory;
	private final Object implementation;

	public NModule(String name, String copyrightYears, String version, String pluginName, String pluginCategory,
			Object implementation) {
		this.name = name;
		this.copyrightYears = copyrightYears;
		this.version = version;
		this.pluginName = pluginName;
		this.pluginCategory = pluginCategory;
		this.implementation = implementation;
	}

	public String getName() {
		return name;
	}

	public String getCopyrightYears() {
		return copyrightYears;
	}

	public String getVersion() {
		return version;
	}

	public String getPluginName() {
		return pluginName;
	}

	public String getPluginCategory() {
		return pluginCategory;
	}

	/**
	 * The module's implementation as the interface the host asks for.
	 */
	public <T> T getInterface(Class<T> type) {
		return type.cast(implementation);
	}
}
