/*
 * Turns a CMP PKIStatusInfo into either a silent return or an IllegalStateException whose message
 * names the status, the failure reason and any free text.
 */
package com.sg.welleza.api.cmp;

import com.ellazo.security.asn1.cmp.PKIFailureInfo;
import com.ellazo.security.asn1.cmp.PKIFreeText;
import com.ellazo.security.asn1.cmp.PKIStatusInfo;

import java.io.UnsupportedEncodingException;

public class CertRepMessageCommon {
	void checkPKIStatusInfo(PKIStatusInfo status) {
		int statusNum = status.getStatus().intValue();

		// Status 0 (granted) and 1 (grantedWithMods) count as success and every other value throws
		// below. A value outside 0 to 6 already throws IllegalArgumentException from
		// getPKIStatusString.
		if (statusNum == 0 || statusNum == 1) return;

		StringBuffer errorMsg = new StringBuffer();

		errorMsg.append(getPKIStatusString(statusNum) + ": ");

		if (status.getFailInfo() != null)
			errorMsg.append(getFailureInfoString(status.getFailInfo().intValue()) + ", ");

		PKIFreeText freeText = status.getStatusString();
		if (freeText != null) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < freeText.size(); i++) {
				if (freeText.getStringAt(i) != null) {
					try {
						// Free-text octets are decoded as EUC-KR and each entry ends in CRLF. If
						// that charset is unavailable, the entry's own string form is used
						// instead.
						System.out.println("FreeText: " + new String(freeText.getStringAt(i).getOctet(), "EUC-KR"));
						buffer.append(new String(freeText.getStringAt(i).getOctet(), "EUC-KR") + "\r\n");
					} catch (UnsupportedEncodingException e) {
						buffer.append(freeText.getStringAt(i).getString() + "\r\n");
					}
				}
			}
			errorMsg.append(buffer.toString());
		}

		throw new IllegalStateException(errorMsg.toString());
	}

	String getPKIStatusString(int statusNum) {
		switch (statusNum) {
		case 0:
			return "granted";
		case 1:
			return "grantedWithMods";
		case 2:
			return "rejection";
		case 3:
			return "waiting";
		case 4:
			return "revocationWaring";
		case 5:
			return "revocationNotification";
		case 6:
			return "keyUpdateWarning";
		}

		throw new IllegalArgumentException("Invalid PKIStatus Data: " + statusNum);
	}

	String getFailureInfoString(int failureInfoNum) {
		// Names only the lowest set bit: 4 (binary 100) has two trailing zeros and maps to
		// badRequest, and 5 maps to badAlg. Zero gives 32, and zero or any bit above 9 falls
		// through to the throw.
		switch (Integer.numberOfTrailingZeros(failureInfoNum)) {
		case 0:
			return "badAlg";
		case 1:
			return "badMessageCheck";
		case 2:
			return "badRequest";
		case 3:
			return "badTime";
		case 4:
			return "badCertId";
		case 5:
			return "badDataFormat";
		case 6:
			return "wrongAuthority";
		case 7:
			return "incorrectData";
		case 8:
			return "missingTimeStamp";
		case 9:
			return "badPOP";
		}

		throw new IllegalArgumentException("Invalid PKIFailureInfo Data: " + new PKIFailureInfo(failureInfoNum).toString());
	}
}
