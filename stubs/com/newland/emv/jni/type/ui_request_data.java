// Stand-in for the Newland native layer (not available here): only the members this app calls.
package com.newland.emv.jni.type;

/** A contactless kernel's request to the user interface. */
public class ui_request_data {
}
