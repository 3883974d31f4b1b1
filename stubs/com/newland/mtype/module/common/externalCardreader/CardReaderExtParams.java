// Stand-in for the Newland SDK (not available here): only the members this app calls.
package com.newland.mtype.module.common.externalCardreader;

public class CardReaderExtParams {
}
