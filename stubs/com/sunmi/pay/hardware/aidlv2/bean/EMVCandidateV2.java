// Stand-in for the Sunmi PayLib EMV candidate bean (not available here): the app only passes it through.
package com.sunmi.pay.hardware.aidlv2.bean;

public class EMVCandidateV2 {
}
