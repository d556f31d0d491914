// Stand-in for the device manager's base of a device plug-in module (version 1): the hooks a
// plug-in fills in, its device list, and the calls the host makes to plug and unplug it.
package com.pelnenor.devices.impl;

import com.pelnenor.devices.NDeviceType;
import com.pelnenor.lang.NModule;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public abstract class NDMModuleV1Impl implements NDMInterfaceV1 {
	private List<NDMDevice> devices = new ArrayList<NDMDevice>();
	private NModule module;

	protected abstract void free(NDMDevice value);

	protected abstract void plugInternal(String directory);

	protected abstract void unplugInternal();

	protected abstract String getModuleName();

	protected abstract String getModuleCopyrightYears();

	protected abstract int getComponentVersionMajor();

	protected abstract int getComponentVersionMinor();

	protected abstract int getModuleVersionBuild();

	protected abstract int getModuleVersionRevision();

	protected abstract String getPluginComponentCategory();

	protected abstract String getPluginName();

	public abstract EnumSet<NDeviceType> getSupportedDeviceTypes();

	public abstract List<NDMDevice> updateDeviceListInternal();

	/**
	 * The module as the host sees it, made once from the plug-in's hooks.
	 */
	public final synchronized NModule getModule() {
		if (module == null) {
			String version = String.format("%d.%d.%d.%d", getComponentVersionMajor(), getComponentVersionMinor(),
					getModuleVersionBuild(), getModuleVersionRevision());
			module = new NModule(getModuleName(), getModuleCopyrightYears(), version, getPluginName(),
					getPluginComponentCategory(), this);
		}
		return module;
	}

	public final synchronized List<NDMDevice> getDevices() {
		return new ArrayList<NDMDevice>(devices);
	}

	/**
	 * Keeps what the plug-in lists now; devices that left are freed and disposed.
	 */
	public final void updateDeviceList() {
		List<NDMDevice> current = updateDeviceListInternal();
		List<NDMDevice> gone;
		synchronized (this) {
			gone = devices;
			gone.removeAll(current);
			devices = new ArrayList<NDMDevice>(current);
		}
		for (NDMDevice device : gone) {
			free(device);
			device.dispose();
		}
	}

	public final void plug(String directory) {
		plugInternal(directory);
	}

	/**
	 * Frees and disposes every device, then lets the plug-in drop what it holds.
	 */
	public final void unplug() {
		List<NDMDevice> gone;
		synchronized (this) {
			gone = devices;
			devices = new ArrayList<NDMDevice>();
		}
		for (NDMDevice device : gone) {
			free(device);
			device.dispose();
		}
		unplugInternal();
	}
}
