package com.pribenix.pkix;

import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.CRLS;
import com.pribenix.pkix.cmp.PKIBody;
import com.pribenix.pkix.cmp.PKIStatusInfo;
import com.pribenix.pkix.cmp.PKIStatusInfos;
import com.pribenix.pkix.cmp.RevCerts;
import com.pribenix.pkix.cmp.RevRepContent;
import com.pribenix.pkix.crmf.CertId;
import com.pribenix.pkix.pkix1explicit.CertificateList;

/**
 * <code>RevocationResponseMessage</code> carries the statuses of a
 * revocation response, the optional matching certificate ids and
 * the optional CRLs.
 */
public class RevocationResponseMessage extends Message
{
	// Attribute
	// The message itself
	protected RevRepContent repMsg = new RevRepContent();

	/**
	 * Constructor which build an empty response message.
	 */
	public RevocationResponseMessage() 
	{
		// Index 0 (statuses) is present from construction; index 1 (certificate ids) and index 2
		// (CRLs) are only created on first use.
		repMsg.setValue(0, new PKIStatusInfos());
	}

	/**
	 * Adds a CRL to the list.
	 * @param		crl			CRL to be added
	 */
	public void addCRL(CertificateList crl) 
	{
		CRLS crls = (CRLS) repMsg.getValue(2);
		if (crls == null)
		{
			crls = new CRLS();
			repMsg.setValue(2, crls);
		}

		// Writing at index size() appends after the last CRL.
		crls.setValue(crls.size(), crl);
	}

	/**
	 * Adds a new revocation or certificate status.
	 * The id could be null. In this case only the status is added.
	 * @param	detail					RevocationStatus object to insert
	 *			into the <code>RevocationResponseMessage</code>.
	 */
	public void addStatus(RevocationStatus detail) 
	{
		PKIStatusInfos statuses = (PKIStatusInfos) repMsg.getValue(0);
		// The status is appended first so that its position is known for the matching id.
		statuses.addValue(detail.getStatus());
	
		if (detail.getId() != null)
		{
			RevCerts ids = (RevCerts) repMsg.getValue(1);
			if (ids == null)
			{
				ids = new RevCerts();
				repMsg.setValue(1, ids);
			}

			// The id goes at the same index as its status: the third status added gets its id at
			// index 2.
			ids.setValue(statuses.size() - 1, detail.getId());
		}

	}

	/**
	 * Retrieves the body containing the revocation response.
	 * @return		The corresponding body.
	 */
	public PKIBody getBody() 
	{
		return new PKIBody(getType(), repMsg);
	}

	/**
	 * Retrieves the CRL at the given position.
	 * @param		index				Position of the corresponding CRL
	 * @return		The desired CRL.
	 * @throws		IllegalArgumentException if no CRL is set.
	 */
	public CertificateList getCRL(int index) 
	{
		CRLS crls = (CRLS) repMsg.getValue(2);

		// Throws IllegalArgumentException when no CRL list was ever added or received.
		if (crls != null)
			return (CertificateList) crls.getValue(index);
		else
			throw new IllegalArgumentException(PKIXLogFacility.getString("CRLS_Missing"));

	}

	/**
	 * Returns the number of CRLs returned by the server.
	 * @return						The number of CRLs to get.
	 */
	public int getNumberCRL() 
	{
		CRLS crls = (CRLS) repMsg.getValue(2);
		if (crls == null)
			return 0;
		
		return crls.size();
	}

	/**
	 * Returns the number of statuses in the revocation response.
	 * @return						The corresponding number of statuses.
	 */
	public int getNumberStatus() 
	{
		PKIStatusInfos status = (PKIStatusInfos) repMsg.getValue(0);
		return status.size();
	}

	/**
	 * Retrieves the <code>RevocationStatus</code> at the given index
	 * inside of the revocation response.
	 * @param		index				The position of this object inside of the
	 * 	response.
	 * @return		The desired status
	 */
	public RevocationStatus getStatus(int index) 
	{
		PKIStatusInfos status = (PKIStatusInfos) repMsg.getValue(0);
		RevCerts certs = (RevCerts) repMsg.getValue(1);

		// With no id list, every status comes back with a null id.
		if (certs == null)
			return new RevocationStatus((PKIStatusInfo) status.getValue(index), null);

		return new RevocationStatus((PKIStatusInfo) status.getValue(index), (CertId) certs.getValue(index));
	}

	/**
	 * Returns the message type.
	 * @return		The message type of this revocation response message.
	 */
	public AsnTag getType() 
	{
		return PKIBody.tagRevResp;
	}
	
	/**
	 * Sets the body carrying this revocation response.
	 * @param 		body			Body with this revocation response
	 */
	public void setBody(PKIBody body) 
	{
		if(!(body.getChoice() instanceof RevRepContent))
			throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_RevRepMessages"));

		// The received content replaces the whole response, including statuses, ids and CRLs added
		// before.
		repMsg = (RevRepContent) body.getChoice();
	}

	/**
	 * Sets the matching pair certificate status/id at the given index.
	 * @param		index			The corresponding position inside of the response.
	 * @param		status			The new matching status.
	 */
	public void setStatus(int index, RevocationStatus status) 
	{
		PKIStatusInfos statuses = (PKIStatusInfos) repMsg.getValue(0);
		statuses.setValue(index, status.getStatus());

		RevCerts certs = (RevCerts) repMsg.getValue(1);

		// An id is only written if an id list already exists; unlike addStatus, this never creates
		// one.
		if ((certs != null) && (status.getId() != null))
			certs.setValue(index, status.getId()); 
	}
}
