// Stand-in for the Newland SDK (not available here): only the members this app calls.
package com.newland.mtype.module.common.externalPin;

public enum BaudrateType {
    BPS115200
}
