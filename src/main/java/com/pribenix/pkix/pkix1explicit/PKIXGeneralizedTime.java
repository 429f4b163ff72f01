/*
 * A GeneralizedTime whose calendar value has its milliseconds cleared to zero by the no-argument
 * constructor and by setValue.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnGeneralizedTime;

import java.util.Calendar;

public class PKIXGeneralizedTime extends AsnGeneralizedTime {
//=======================================================================
	public PKIXGeneralizedTime () {
		// The inherited calendar holds the current time at this point; only the milliseconds field
		// is cleared.
		calendar.set(Calendar.MILLISECOND, 0);
	}
//=======================================================================
	public PKIXGeneralizedTime (Calendar time) {
		// This path keeps whatever milliseconds the passed calendar holds.
		super(time);
	}
//=============================================================
public void setValue(Calendar val) {
	// Clones before clearing milliseconds, so the caller's Calendar is not modified.
	calendar = (Calendar)val.clone();
	calendar.set(Calendar.MILLISECOND, 0);
}
//=======================================================================
}
