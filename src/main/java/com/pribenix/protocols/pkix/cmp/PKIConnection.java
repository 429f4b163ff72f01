/*
 * Implements a connection for cmp URIs that reuses one socket per lower-cased host:port, through a
 * static pool shared by all instances. send checks the socket out, waiting while another caller
 * holds it and opening one if none is open. It then writes the request, reads one response and
 * checks the socket back in. Check-in closes the socket at once when writing or reading failed or
 * the response asks for it. Otherwise check-in schedules a reaper task to close the socket after
 * 60 seconds idle, and the next check-out cancels that task.
 */
package com.pribenix.protocols.pkix.cmp;

import com.pribenix.protocols.pkix.ConnClosedException;
import com.pribenix.protocols.pkix.PKIData;
import com.pribenix.protocols.pkix.PKIRequest;
import com.pribenix.protocols.pkix.PKIResponse;
import com.pribenix.utils.Scheduler;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.Task;
import com.pribenix.utils.URI;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Hashtable;

public class PKIConnection extends com.pribenix.protocols.pkix.PKIConnection
{
	/**
	 * Requires the inherited uri to use the cmp scheme and name a host; a port of -1 means none
	 * was given, so the default cmp port is used.
	 */
	public PKIConnection()
	{
		if (!(uri.getScheme().equalsIgnoreCase("cmp")))
			throw new RuntimeException(CMPConnectionLogFacility.getString("PC_SchemeNotCMP", new Object[] { uri }));

		server = uri.getHost();
		if (server == null)
			throw new RuntimeException(CMPConnectionLogFacility.getString("PC_NoServer", new Object[] { uri }));

		port = uri.getPort();
		if (port == -1)
			port = URI.defaultPort("cmp");

		// The pool key is lower-cased so host names that differ only in case share one socket.
		hp = server.toLowerCase()+":"+port;
	}

	/**
	 * Pool entry for one host:port: sas is null while no socket is open, in_use lets only one
	 * caller hold the socket at a time, and task_h is the pending reaper task.
	 */
	static class SocketInfo
	{
		SocketAndStreams sas = null;
		boolean in_use = false;

		Object task_h = null;
	}

	/**
	 * Assumes checkoutSocket already created the entry for hp. Clearing in_use and then calling
	 * notify wakes one caller blocked in checkoutSocket.
	 */
	private void checkinSocket(boolean close_conn) throws IOException
	{
		SocketInfo ci = (SocketInfo)socketPool.get(hp);

		synchronized(ci)
		{
			if (ci.sas != null)
			{
				if (!close_conn)
					scheduleClose(ci);
				else
				{
					try
					{
						StaticLog.write(CMPConnectionLogFacility.getFacility(), 5, "PC_ClosingConn");

						ci.sas.sock.close();
					}
					catch(IOException exc)
					{
						StaticLog.write(CMPConnectionLogFacility.getFacility(), 3, "PC_ErrorClosingSock");
						StaticLog.write(CMPConnectionLogFacility.getFacility(), 3, exc);
					}

					ci.sas = null;
				}
			}

			ci.in_use = false;

			ci.notify();
		}
	}

	private SocketAndStreams checkoutSocket() throws IOException
	{
		SocketInfo ci;

		// Lookup and creation of the entry share the pool lock so two threads cannot create
		// separate entries for one key.
		synchronized(socketPool)
		{
			ci = (SocketInfo)socketPool.get(hp);
			if (ci == null)
			{
				socketPool.put(hp, ci = new SocketInfo());
			}
		}

		synchronized(ci)
		{
			while (ci.in_use)
				try
				{
					ci.wait();
				}
				catch(InterruptedException exc)
				{
					StaticLog.write(CMPConnectionLogFacility.getFacility(), 2, exc);
					throw new InterruptedIOException(exc.toString());
				}

			if (ci.sas == null)
			{
				StaticLog.write(CMPConnectionLogFacility.getFacility(), 5, "PC_CreatingConn", new Object[] { server, new Integer(port) });

				SocketAndStreams sas = new SocketAndStreams();

				sas.sock = createSocket(server, port);
				sas.sock.setTcpNoDelay(true);

				sas.is = new BufferedInputStream(sas.sock.getInputStream(), 5000);
				sas.os = new BufferedOutputStream(sas.sock.getOutputStream(), 5000);

				ci.sas = sas;
			}
			else
			{
				StaticLog.write(CMPConnectionLogFacility.getFacility(), 5, "PC_ReusingConn", new Object[] { server, new Integer(port) });
			}

			// Cancels a pending idle close so the reaper cannot shut the socket this caller is
			// about to use.
			if (ci.task_h != null)
				socketReaper.deleteTask(ci.task_h);

			ci.in_use = true;

			return ci.sas;
		}
	}

	// tries each address of the host in turn until a connection succeeds
	private static final Socket createSocket(String host, int port) throws IOException
	{
		InetAddress hostAddresses[] = InetAddress.getAllByName(host);

		for (int i = 0; i < hostAddresses.length; i++)
			try
			{
				return new Socket(hostAddresses[i], port);
			}
			catch (SocketException e)
			{
				// A failure on an earlier address is ignored and the next address is tried; only
				// the last address's failure propagates.
				if (i == hostAddresses.length - 1)
					throw e;
			}

		return null;
	}

	private final void scheduleClose(final SocketInfo info)
	{
		info.task_h = socketReaper.scheduleTask(60000, new Task()
		{
			public String getName()
			{
				return "Socket reaper for "+hp;
			}

			public void perform()
			{
				synchronized(info)
				{
					// Rechecks in_use under the entry lock because the socket may have been
					// checked out again after the task was scheduled.
					if (!info.in_use)
					{
						try
						{
							StaticLog.write(CMPConnectionLogFacility.getFacility(), 5, "PC_ClosingIdleConn");

							info.sas.sock.close();
						}
						catch(IOException exc)
						{
							StaticLog.write(CMPConnectionLogFacility.getFacility(), 3, "PC_ErrorClosingSock");
							StaticLog.write(CMPConnectionLogFacility.getFacility(), 3, exc);
						}

						info.sas = null;
					}
				}
			}
		});
	}

	public PKIResponse send(PKIRequest req) throws IOException
	{
		// a pooled connection may have been closed by the server, so one retry is allowed
		boolean retry = true;

		for(;;)
		{
			SocketAndStreams sas = checkoutSocket();
			boolean written = false;

			try
			{
				req.output(sas.os, true);
				sas.os.flush();

				written = true;
			}
			catch(IOException e)
			{
				if (!retry)
					throw e;

				retry = false;

				StaticLog.write(CMPConnectionLogFacility.getFacility(), 5, "PC_ConnClosedW");

				continue;
			}
			finally
			{
				// A failed write closes the socket, so the retry after continue opens a fresh one;
				// this runs before the continue or the rethrow takes effect.
				if (!written)
					checkinSocket(true);
			}

			// Starts true so a failed read also closes the socket; only a successful response can
			// keep it pooled.
			boolean conn_close = true;

			try
			{
				PKIResponse resp = (PKIResponse)PKIData.getData(sas.is, -1, true);
				// If the lowest bit of the response flags is set, the socket is closed after this
				// exchange; if it is clear, the socket goes back to the pool.
				conn_close = ((resp.getFlags() & 1) == 1);

				return resp;
			}
			catch(ConnClosedException exc)
			{
				// A second closed connection is rethrown; after the first, the loop repeats on a
				// fresh socket because the finally block closed this one.
				if (!retry)
					throw exc;

				retry = false;

				StaticLog.write(CMPConnectionLogFacility.getFacility(), 5, "PC_ConnClosedR");
			}
			finally
			{
				checkinSocket(conn_close);
			}
		}
	}

	private static final Hashtable socketPool = new Hashtable();

	private static final Scheduler socketReaper = new Scheduler(CMPConnectionLogFacility.getString("PC_IdleConnMon"));

	// closes the pooled sockets when this object is finalized
	private static Object cleanup = new Object()
	{
		private final Hashtable socketPool = PKIConnection.socketPool;
		private final Scheduler socketReaper = PKIConnection.socketReaper;

		// Stops the reaper and closes the socket of every pooled entry.
		protected void finalize()
		{
			socketReaper.stop(false);

			synchronized(socketPool)
			{
				for(Enumeration e = socketPool.elements(); e.hasMoreElements(); )
				{
					SocketInfo ci = (SocketInfo)e.nextElement();

					try
					{
						StaticLog.write(CMPConnectionLogFacility.getFacility(), 5, "PC_ClosingIdleConn");

						ci.sas.sock.close();
					}
					catch(IOException exc)
					{
						StaticLog.write(CMPConnectionLogFacility.getFacility(), 3, "PC_ErrorClosingSock");
						StaticLog.write(CMPConnectionLogFacility.getFacility(), 3, exc);
					}
				}
			}
		}
	};

	static class SocketAndStreams
	{
		Socket sock = null;
		InputStream is = null;
		OutputStream os = null;
	}

	private String server;
	private int port;
	String hp;
}
