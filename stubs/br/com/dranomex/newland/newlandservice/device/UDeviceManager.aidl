// Stand-in for the Newland device service app (not available here): only the members this app calls.
package br.com.dranomex.newland.newlandservice.device;

import br.com.dranomex.newland.newlandservice.device.DeviceInfo;

interface UDeviceManager {
    DeviceInfo getDeviceInfo();
}
