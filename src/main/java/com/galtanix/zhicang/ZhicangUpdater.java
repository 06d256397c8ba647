package com.galtanix.zhicang;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Native "zhicang" updater plugin, registered by MainActivity.
 */
@CapacitorPlugin(name = "ZhicangUpdater")
public class ZhicangUpdater extends Plugin {
}
