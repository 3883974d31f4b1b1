/*
 * Maps a raw payment kernel error number to the library's own error code through one fixed switch,
 * so many kernel codes collapse onto a single library code. Each call logs the input/output pair
 * to the library log and to Android logcat before returning.
 */
package br.com.talrezo.sunmi.ppcomp.hcless;

import android.util.Log;

/**
 * Translates the error codes returned by the payment kernel to the error
 * codes of the PP-Comp library.
 */
public class HCLESS_ErrorCode {

	protected static int translateError( int sunmiErr )
	{
		int l_iRet = 0;

		switch (sunmiErr)
		{
		case -2803:
			l_iRet = -22;
			break;

		case -4132:
		case -4131:
			l_iRet = -5;
			break;

		case -4105:
			l_iRet = -80;
			break;

		case -4104:
			l_iRet = -81;
			break;

		case -4137:
		case -4129:
		case -4128:
		case -4127:
		case -4126:
		case -4124:
		case -4123:
		case -4122:
		case -4121:
		case -4119:
		case -4118:
		case -4117:
		case -4116:
		case -4115:
		case -4114:
		case -4113:
		case -4111:
		case -4109:
		case -4108:
		case -4103:
			l_iRet = -82;
			break;

		case -4506:
			l_iRet = -83;
			break;

		case -4125:
		case -4107:
		case -4106:
			l_iRet = -84;
			break;

		case -50026:
		case -50025:
		case -4138:
		case -4005:
			l_iRet = -85;
			break;

		case -4102:
		case -4101:
		case -4100:
		case -4002:
		case -2804:
		case -2801:
		case -2550:
		case -2520:
			l_iRet = -23;
			break;

		case -50019:
		case -4500:
			l_iRet = -1;
			break;

		case -4144:
		case -4141:
		case -4120:
		case -4001:
			l_iRet = -89;
			break;

		case -2002:
			l_iRet = -96;
			break;

		// Any code not listed is mapped by sign only: non-negative values such as 0 or 5 become 0,
		// and unlisted negatives such as -9999 become -3.
		default:
			if (sunmiErr >= 0)
				l_iRet = 0;
			else
				l_iRet = -3;
			break;
		}
		HCLESS_Log.show("HCLESS_ErrorCode.translateError - in = [%d] - out = [%d]", sunmiErr, l_iRet);
		Log.d("BCSunMi v1.42", "<HCLESS.translateError> in("+sunmiErr+") - out("+l_iRet+")");
		return (l_iRet);
	}
}
