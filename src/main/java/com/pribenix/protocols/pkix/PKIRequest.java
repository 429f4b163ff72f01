/*
 * Abstract base for request data; subclasses pass their type code to PKIData.
 */
package com.pribenix.protocols.pkix;

public abstract class PKIRequest extends PKIData
{
	protected PKIRequest(int type)
	{
		super(type);
	}
}
