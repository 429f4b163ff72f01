/*
 * Abstract base for response data; subclasses pass their type code to PKIData.
 */
package com.pribenix.protocols.pkix;

public abstract class PKIResponse extends PKIData
{
	protected PKIResponse(int type)
	{
		super(type);
	}
}
