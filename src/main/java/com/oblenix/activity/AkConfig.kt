/*
 * Copies a server ConfigInfo into the SharePreferenceUtil singleton, with seconds becoming
 * milliseconds; a null info or a missing preference instance changes nothing.
 */
package com.oblenix.activity

import com.oblenix.util.SharePreferenceUtil
import com.oblenix.utils.domain.ConfigInfo

/**
 * Applies a config received from the server to the stored settings, as ConfigTaskManager does
 * with config.json at start: standby and heartbeat times (seconds in the config, milliseconds
 * stored), read mode and server host.
 */
object AkConfig {
    fun setConfigForm(info: ConfigInfo?) {
        val sp = SharePreferenceUtil.instance
        if (info == null || sp == null) {
            return
        }
        // Each field is stored as soon as it parses, e.g. waitingtime "30" gives 30000; a
        // non-numeric field throws and leaves the fields before it saved.
        sp.standbyTime = Integer.parseInt(info.waitingtime) * 1000
        sp.heartSpeedTime = Integer.parseInt(info.heartspeedtime) * 1000
        sp.readMode = Integer.parseInt(info.readMode)
        sp.domainName = info.host!! + "/"
    }
}
