/*
 * Sends one PKIMessage to the server named by a URI and follows the replies until the exchange
 * ends. Each reply's type picks the next step. A final message (5) ends the exchange. A partial
 * message (4) is kept and followed by a poll after the given delay. A poll response (1) waits and
 * polls again with the same reference. An error (6), or an ErrorMessage inside a final reply, is
 * thrown, and type 3 stops the loop. send returns every message collected, while sendFinal returns
 * only the final one. URI, I/O and interrupt failures are logged and rethrown as PKIException.
 */
package com.pribenix.protocols.pkix;

import com.pribenix.pkix.ErrorMessage;
import com.pribenix.pkix.Message;
import com.pribenix.pkix.PKIException;
import com.pribenix.pkix.cmp.ErrorMsgContent;
import com.pribenix.pkix.cmp.PKIMessage;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.ParseException;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.URI;

import java.io.IOException;

public class PKIProtocol
{
	private PKIProtocol()
	{
	}

	public static PKIMessage[] send(PKIMessage msg, String uri, int max_compl_time) throws PKIException
	{
		PKIMessage[] msgs = new PKIMessage[0];

		try
		{
			PKIConnection conn = PKIConnection.getConnection(new URI(uri));
			PKIRequest req = new PKIMessageRequest(msg);
			PKIData data = conn.send(req, false);

			loop:
			for(;;)
			{
				switch(data.getType())
				{
				case 5:
					PKIFinalMessageResponse fmr = (PKIFinalMessageResponse)data;
					// The returned message is parsed so that an ErrorMessage reply becomes a
					// PKIException carrying its error content.
					Message pki_resp = Message.getInstance(fmr.getMessage());

					if (pki_resp instanceof ErrorMessage)
						throw new PKIException((ErrorMsgContent)pki_resp.getBody().getChoice());
					else
					{
						// A final reply is appended to the partial messages kept so far, so two
						// partials and a final give an array of three.
						PKIMessage[] nmsgs = (PKIMessage[])ArrayUtils.expand(msgs, msgs.length+1);

						nmsgs[nmsgs.length-1] = ((PKIFinalMessageResponse)data).getMessage();

						return nmsgs;
					}

				case 4:
					PKIPartialMessageResponse pr = (PKIPartialMessageResponse)data;
					PKIMessage[] nmsgs = (PKIMessage[])ArrayUtils.expand(msgs, msgs.length+1);

					nmsgs[nmsgs.length-1] = pr.getMessage();
					msgs = nmsgs;

					// Waits the server-given number of seconds before polling with the partial
					// reply's reference; for example, 5 becomes a 5000 ms sleep.
					Thread.currentThread().sleep(pr.getTime()*1000L);

					data = conn.send(new PKIPollRequest(pr.getReference()), false);
					break;

				case 1:
					PKIPollResponse pp = (PKIPollResponse)data;

					Thread.currentThread().sleep(pp.getTime()*1000);

					data = conn.send(new PKIPollRequest(pp.getReference()), false);
					break;

				case 6:
					PKIErrorMessageResponse erspr = (PKIErrorMessageResponse)data;

					throw new PKIException(erspr.getErrorString());

				case 3:
					// Ends the loop; send then returns the messages collected so far, which is an
					// empty array if none arrived.
					break loop;

				default:
					// Any other type is a protocol error; in sendFinal this includes a partial
					// response (4), which has no case there.
					throw new PKIException(ProtocolsPKIXLogFacility.getString("PK_InvalidType", new Object[] { new Integer(data.getType()) }));
				}
			}
		}
		catch(ParseException exc)
		{
			StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 2, exc);

			throw new PKIException(ProtocolsPKIXLogFacility.getString("PK_InvalidURI", new Object[] { uri, exc.toString() }));
		}
		catch(IOException exc)
		{
			StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 2, exc);

			throw new PKIException(ProtocolsPKIXLogFacility.getString("PK_ErrConnServer", new Object[] { uri, exc.toString() }));
		}
		catch(InterruptedException exc)
		{
			StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 2, exc);

			throw new PKIException(exc.toString());
		}

		return msgs;
	}

	public static PKIMessage sendFinal(PKIMessage msg, String uri, int max_compl_time) throws PKIException
	{
		try
		{
			PKIConnection conn = PKIConnection.getConnection(new URI(uri));
			PKIRequest req = new PKIMessageRequest(msg);
			PKIData data = conn.send(req, false);

			loop:
			for(;;)
			{
				switch(data.getType())
				{
				case 5:
					PKIFinalMessageResponse fmr = (PKIFinalMessageResponse)data;
					Message pki_resp = Message.getInstance(fmr.getMessage());

					if (pki_resp instanceof ErrorMessage)
						throw new PKIException((ErrorMsgContent)pki_resp.getBody().getChoice());
					else
						return ((PKIFinalMessageResponse)data).getMessage();

				case 1:
					PKIPollResponse pp = (PKIPollResponse)data;

					Thread.currentThread().sleep(pp.getTime()*1000);

					data = conn.send(new PKIPollRequest(pp.getReference()), false);
					break;

				case 6:
					PKIErrorMessageResponse erspr = (PKIErrorMessageResponse)data;

					throw new PKIException(erspr.getErrorString());

				case 3:
					// Ends the loop, after which sendFinal returns null.
					break loop;

				default:
					throw new PKIException(ProtocolsPKIXLogFacility.getString("PK_InvalidType", new Object[] { new Integer(data.getType()) }));
				}
			}
		}
		catch(ParseException exc)
		{
			StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 2, exc);

			throw new PKIException(ProtocolsPKIXLogFacility.getString("PK_InvalidURI", new Object[] { uri, exc.toString() }));
		}
		catch(IOException exc)
		{
			StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 2, exc);

			throw new PKIException(ProtocolsPKIXLogFacility.getString("PK_ErrConnServer", new Object[] { uri, exc.toString() }));
		}
		catch(InterruptedException exc)
		{
			StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 2, exc);

			throw new PKIException(exc.toString());
		}

		return null;
	}
}
