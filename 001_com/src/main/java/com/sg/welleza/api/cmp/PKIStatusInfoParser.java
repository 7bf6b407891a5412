package com.sg.welleza.api.cmp;

import com.ellazo.security.asn1.cmp.PKIFreeText;
import com.ellazo.security.asn1.cmp.PKIStatusInfo;

/**
 * Checks a PKIStatusInfo: granted (0) and grantedWithMods (1) pass, any other status is a
 * CMPException with the status number and the status texts.
 */
public class PKIStatusInfoParser {
	private PKIStatusInfo status;

	public PKIStatusInfoParser(PKIStatusInfo status) {
		this.status = status;
	}

	public void verity() throws CMPException {
		int statusNum = status.getStatus().intValue();
		if (statusNum == 0 || statusNum == 1) return;

		StringBuffer msg = new StringBuffer("PKIStatus=" + statusNum);
		PKIFreeText text = status.getStatusString();
		for (int i = 0; text != null && i < text.size(); i++) {
			msg.append(" " + text.getStringAt(i).getString());
		}
		if (status.getFailInfo() != null) {
			msg.append(" (" + status.getFailInfo().toString() + ")");
		}
		throw new CMPException(msg.toString());
	}
}
