/*
 * Pools sessions opened on one slot so callers can borrow and return them. Borrowed sessions sit
 * in coSessions and returned ones wait in freeSessions; getSession reuses the most recently
 * returned one or opens a new one, and when the token refuses with SESSION_COUNT it waits on this
 * object's monitor until releaseSession or closeSession calls notify. Callers pair each getSession
 * with releaseSession or closeSession, as login and logout do in a finally block.
 */
package com.pribenix.pkcs.pkcs11;

import com.pribenix.utils.StaticLog;

import java.util.Vector;

public class PKCS11Mgmt
{
	private PKCS11						pkcs11;
	private PKCS11Slot					slot;
	private Vector						coSessions, freeSessions;
	
	public PKCS11Mgmt(PKCS11 pkcs11) throws PKCS11Exception
	{
		coSessions = new Vector();
		freeSessions = new Vector();
		this.pkcs11 = pkcs11;
		// Picks the first slot that has a token and refuses to build a manager when there is none.
		slot = pkcs11.getFirstTokenSlot();
		if(slot == null)
		{
			throw new PKCS11Exception("PKCS11_NoTokenFound");
		}
	}
	
	public PKCS11Mgmt(PKCS11 pkcs11, PKCS11Slot slot)
	{
		coSessions = new Vector();
		freeSessions = new Vector();
		this.pkcs11 = pkcs11;
		this.slot = slot;
	}
	
	/**
	 * Takes the last free session, so reuse is last in, first out. freeSessions must not be empty,
	 * since Vector.lastElement throws on an empty list; getSession, its only caller, checks that
	 * while holding the lock.
	 */
	private final PKCS11Session checkOutSession()
	{
		PKCS11Session				session;
		
		session = (PKCS11Session)freeSessions.lastElement();
		freeSessions.removeElementAt(freeSessions.size() - 1);
		coSessions.addElement(session);
		StaticLog.write(PKCS11LogFacility.getFacility(), 5, "MG_COSess", new Object[] { Integer.toString(System.identityHashCode(session)) });
		return session;
	}

	public synchronized void closeSession(PKCS11Session session) throws PKCS11Exception
	{
		if(session == null)
		{
			return;
		}
		
		StaticLog.write(PKCS11LogFacility.getFacility(), 5, "MG_ClosingSess", new Object[] { Integer.toString(System.identityHashCode(session)) });
		
		// Dropping it from coSessions means a later releaseSession will not put this closed
		// session back in the pool; notify then wakes one thread waiting in getSession to try
		// opening a session.
		coSessions.removeElement(session);
		session.close();
		notify();
	}
	
	/**
	 * Closes free sessions, then borrowed ones, logging each close failure at level 3 and carrying
	 * on so one failure does not leave the rest open.
	 */
	public synchronized void finalize()
	{
		int							i;
		PKCS11Session				session;
		
		for(i = 0; i < freeSessions.size(); i++)
		{
			session = (PKCS11Session)freeSessions.elementAt(i);
			try
			{
				session.close();
			}
			catch(PKCS11Exception e)
			{
				StaticLog.write(PKCS11LogFacility.getFacility(), 3, e);
			}
		}

		freeSessions.removeAllElements();
		for(i = 0; i < coSessions.size(); i++)
		{
			session = (PKCS11Session)coSessions.elementAt(i);
			try
			{
				session.close();
			}
			catch(PKCS11Exception e)
			{
				StaticLog.write(PKCS11LogFacility.getFacility(), 3, e);
			}
		}

		coSessions.removeAllElements();
	}
	
	public PKCS11 getPKCS11()
	{
		return pkcs11;
	}
	
	public synchronized PKCS11Session getSession() throws PKCS11Exception
	{
		if(freeSessions.size() > 0)
		{
			return checkOutSession();
		}
		else
		{
			try
			{
				return newSession(slot);
			}
			catch(PKCS11Exception e)
			{
				if(e.getCode() != PKCS11Exception.SESSION_COUNT)
				{
					throw e;
				}
				
				// Maximum number of open sessions have been reached, wait
				// until someone releases a session.
				StaticLog.write(PKCS11LogFacility.getFacility(), 5, "MG_MaxSessWait");
				try
				{
					// After each wake-up with still no free session, newSession is tried again,
					// since a closeSession may have made room; another SESSION_COUNT loops back to
					// wait. wait releases the monitor, which lets releaseSession and closeSession
					// run meanwhile.
					while(freeSessions.size() == 0)
					{
						wait();
						if(freeSessions.size() == 0)
						{
							try
							{
								return newSession(slot);
							}
							catch(PKCS11Exception e3)
							{
								if(e3.getCode() != PKCS11Exception.SESSION_COUNT)
								{
									throw e3;
								}
							}
						}
					}
					return checkOutSession();
				}
				catch(InterruptedException e2)
				{
					StaticLog.write(PKCS11LogFacility.getFacility(), 2, e2);
					throw new PKCS11Exception(PKCS11Exception.SESSION_COUNT);
				}
			}
		}
	}
	
	public PKCS11Slot getSlot()
	{
		return slot;
	}
	
	/**
	 * The finally returns the borrowed session to the pool even when login fails.
	 */
	public synchronized void login(char[] password) throws PKCS11Exception
	{
		PKCS11Session							session;
		
		session = getSession();
		try
		{
			session.login(false, password);
			StaticLog.write(PKCS11LogFacility.getFacility(), 5, "MG_LoggedIn");
		}
		finally
		{
			releaseSession(session);
		}
	}
	
	public synchronized void logout() throws PKCS11Exception
	{
		PKCS11Session							session;
		
		session = getSession();
		try
		{
			session.logout();
			StaticLog.write(PKCS11LogFacility.getFacility(), 5, "MG_LoggedOut");
		}
		finally
		{
			releaseSession(session);
		}
	}
	
	private PKCS11Session newSession(PKCS11Slot slot) throws PKCS11Exception
	{
		PKCS11Session				session;
		
		session = slot.openSession(6, null, null);
		coSessions.addElement(session);
		StaticLog.write(PKCS11LogFacility.getFacility(), 5, "MG_RetNewSess", new Object[] { Integer.toString(System.identityHashCode(session)) });
		return session;
	}
	
	public synchronized void releaseSession(PKCS11Session session)
	{
		if(session == null)
		{
			return;
		}
		
		StaticLog.write(PKCS11LogFacility.getFacility(), 5, "MG_RelSess", new Object[] { Integer.toString(System.identityHashCode(session)) });
		// Only a session currently borrowed moves to freeSessions, so releasing the same session
		// twice cannot add it twice.
		if(coSessions.removeElement(session))
		{
			freeSessions.addElement(session);
		}
		notify();
	}
}
