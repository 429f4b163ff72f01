package com.pribenix.utils;

import java.util.Vector;

/** A generic pool of shared objects.
 **/
public abstract class Pool
{   private static Thread reaper = new Thread("PoolReaper")
    {   {
            // As a daemon the reaper never keeps the JVM alive, and minimum priority keeps it
            // behind working threads.
            setPriority(Thread.MIN_PRIORITY);
            setDaemon(true);
        }
        // The loop never ends; an interrupt only cuts a sleep short. Each pass reaps every
        // registered pool with a positive maxIdleTime.
        public void run()
        {   for(;;)
            {   try { Thread.sleep(reapInterval); }
                catch(InterruptedException ie) { ; }
                // Vector's addElement and removeElement lock this same vector, so pools created or
                // released during a pass wait until it ends.
                synchronized(pools)
                {   for(int idx = 0; idx < pools.size(); idx++)
                    {   Pool p = (Pool) pools.elementAt(idx);
                        if(p.maxIdleTime > 0) p.reapIdleResources();
                    }
                }
            }
        }
    };
    
    /**
     * Static initializers run in textual order, so the reaper starts before pools, declared
     * further down, is assigned. The reaper sleeps before its first pass, and it needs pools and
     * fac to be set by then.
     */
    static
    {   reaper.start();
    	fac = UtilsLogFacility.getFacility();
    }

    /**
     * This wraps each pooled object with its bookkeeping. checkoutCount counts checkouts over the
     * object's lifetime, not current use.
     */
    class PooledResource
    {   
    	private Object resource;
        private long lastAccess;
        private int checkoutCount;
        private boolean dispose;
    
        protected PooledResource(Object r)
        {   resource = r;
            // lastAccess stays 0 until the first return. Only returned objects sit in the free
            // list, so the reaper never reads this initial 0.
            lastAccess = 0;
            checkoutCount = 0;
            dispose = false;
        }
        
        public void checkin()
        {   lastAccess = System.currentTimeMillis(); }
        
        public void checkout()
        {   checkoutCount++; }
        
        public int getCheckoutCount()
        {   return checkoutCount; }
        
        public long getLastAccess() 
        {   return lastAccess; }
        
        public Object getResource() 
        {   return resource; }
        
        public void markForDisposal()
        {   dispose = true; }
    
        public boolean markedForDisposal()
        {   return dispose; }
    }

    /** LogFacility for internationalization **/
    private static LogFacility fac;
    
    /**
     * While pooled, each wrapper is in exactly one of these two lists, and size() is their sum.
     * freeResources is also the monitor that getResource waiters block on.
     */
    private Vector freeResources = new Vector();
    private Vector usedResources = new Vector();
    private int maxPoolSize;
    private int maxCheckout;
    private long maxIdleTime;

    private int minFree;     // Minimum number of free resources kept
    private int numRequests = 0;
    private static Vector pools = new Vector(); // Pools to be reaped
    private static final long reapInterval = 10000L; // Reap wait time in ms
    private int numWaits = 0;
    private int numIdlersReaped = 0;
    private int numResFreed = 0;

    /**
     *  @param maxPoolSize Maximum number of resources in pool; <code>0</code>
     *    indicates unlimited size.
     *  @param maxCheckout The maximum number of times a resource can be checked
     *    out. After that, returned resources are disposed, 0 == unlimited
     *  @param maxIdleTime The maximum time in seconds for a resource to be idle
     *    before it is disposed; <code>0</code> indicates no idle cleaning.
     *  @param minFree The minimum number of resources the pool keeps around for
     *    quicker connections, 0 == no minimum.
     */
    protected Pool(int maxPoolSize, int maxCheckout, long maxIdleTime,
                                                                int minFree)
    {   this.maxPoolSize = maxPoolSize;
        this.maxCheckout = maxCheckout;
        this.maxIdleTime = maxIdleTime;
        // A negative minFree is treated as 0.
        this.minFree = (minFree > 0) ? minFree : 0;

        // Only pools with a positive idle time are registered for reaping. A negative value is
        // never reaped automatically, though reapIdleResources uses its absolute value if called
        // directly.
        if(maxIdleTime > 0) pools.addElement(this);
        StaticLog.write(fac, 6, "Utils_PoolInit",
                new Object[] { this, Integer.toHexString(
                        System.identityHashCode(this)), new Integer(maxPoolSize),
                        new Integer(maxCheckout), new Long(maxIdleTime)});
		
    }

    /** Create a new resource.
     *  @param isFirst <code>true</code> indicates the first pooled resource.
     *  @return An instance of a resource.
     */
    protected abstract Object createResource(boolean isFirst);

    /** Dispose of a resource.
      * @param r Resource to be disposed.
      */
    protected abstract void disposeResource(Object r);

    /**
     * Free resources are disposed and checked-out ones are marked, so those are disposed when
     * returned.
     */
    protected void finalize() { removeAllResources(); }
    
    /** Removes a checked out resource from its pool and disposes it.
     *  @param r The resource.
     *  @see com.pribenix.utils.Pool#returnResource
     **/
    public void freeResource(Object r)
    {   PooledResource pr = null;
    
        // Resources are matched by identity (==), not equals, so the caller must pass the very
        // object it received.
        synchronized(usedResources)
        {   for(int idx = 0; ; idx++)
            {   if(idx >= usedResources.size())
                throw new IllegalArgumentException(UtilsLogFacility.getString(
                                                "Utils_ResNotInPool",
                                                new Object[] { r }));

                pr = (PooledResource) usedResources.elementAt(idx);
                if(pr.getResource() == r) break;
            }
        }
        
        usedResources.removeElement(pr);
        
        log(7, "Utils_PoolFreeRes", r);
        // The object is disposed, not pooled again, so size() drops by one and a waiting
        // getResource may create a replacement.
        disposeResource(r);
        numResFreed++;

        synchronized(freeResources) { freeResources.notify(); }
    }
  
    /** @return The maximum pool size. */
    public int getMaxPoolSize() { return maxPoolSize; }
    /** @return The number of freed resources from this pool */
    public int getNumFreedResources() { return numResFreed; }
    /** @return The number of resources reaped. */
    public int getNumIdlersReaped() { return numIdlersReaped; }
    /** @return The number of requests to this pool. */
    public int getNumRequests() { return numRequests; }
    /** @return The number of times a request had to wait for a resource. */
    public int getNumWaits() { return numWaits; }

    /** Retrieve a pooled resource from the pool.
     *  @throws RuntimeException for problems.
     *  @return The resource.
     */
    public Object getResource() throws RuntimeException
    {   numRequests++;
        PooledResource pr;
        log(7, "Utils_PoolGetRes");
        // Each round reuses a free resource, else creates one while under maxPoolSize, else waits.
        // After a wakeup the round starts over.
        for(;;)
        {   synchronized(freeResources)
            {   int last = freeResources.size() - 1;
                // Taking from the end hands out the most recently returned resource, so older ones
                // keep aging toward the idle timeout.
                if(last >= 0)
                {   pr = (PooledResource) freeResources.elementAt(last);
                    freeResources.removeElementAt(last);
                    pr.checkout();
                    usedResources.addElement(pr);
                    log(7, "Utils_PoolRetFromPool",
                                                        pr.getResource());
                    return pr.getResource();
                }
            }
                
            synchronized(freeResources)
            {   if((maxPoolSize <= 0) || (size() < maxPoolSize))
                {   Object r = createResource(size() == 0);
                    if(r != null)
                    {   pr = new PooledResource(r);
                        pr.checkout();
                        usedResources.addElement(pr);
                        log(7, "Utils_PoolRetNewRes", r);
                        return r;
                    }
                }
            }

            synchronized(freeResources)
            {   numWaits++;
                // At the size limit, the request waits for a return. Below it, creation failed;
                // with an empty pool nothing could ever be returned to wake the waiter, so this
                // throws instead.
                if(maxPoolSize > 0 && size() >= maxPoolSize)
                {
                    log(7, "Utils_PoolMaxResCount");
                }
                else
                {   if(size() <= 0) throw new RuntimeException(
                                            fac.getString("Utils_PoolEmpty"));
                    log(7, "Utils_PoolCreateFailed");
                }
                // The wait happens only if the free list is still empty, since a resource returned
                // between steps is already there. An interrupt simply starts another round.
                try { if(freeResources.isEmpty()) freeResources.wait(); }
                catch(InterruptedException ie) { ; }
            }
        }
    }

    private final void log(int lvl, String msg)
    {   StaticLog.write(fac, lvl, msg, new Object[] { this,
                        Integer.toHexString(System.identityHashCode(this)) });
    }

    private final void log(int lvl, String msg, Object r)
    {   StaticLog.write(fac, lvl, msg, new Object[] { this,
                    Integer.toHexString(System.identityHashCode(this)),
                    String.valueOf(r) });
    }

    /** Reap idle resources. This is automatically done every
     *  <code>reapInterval</code> ms.
     */
    public void reapIdleResources()
    {   synchronized(freeResources)
        {   long now = System.currentTimeMillis();
            // maxIdleTime is in seconds. For maxIdleTime 300, anything last returned more than
            // 300000 ms before now counts as idle.
            long idleTimeout = now - (Math.abs(maxIdleTime) * 1000L);
            
            for(int idx = 0; idx < freeResources.size(); idx++)
            {   // Keep the minimum available general-purpose resources
                // Reaping stops once the free count falls to minFree. With minFree 2 and five idle
                // free resources, three are disposed.
                if(freeResources.size() > minFree)
                {   PooledResource pr = (PooledResource)
                                                freeResources.elementAt(idx);
                    if(pr.getLastAccess() < idleTimeout)
                    {   numIdlersReaped++;
                        log(7, "Utils_PoolReapDisp",
                                                        pr.getResource());
                        disposeResource(pr.getResource());
                        // After a removal the next element shifts into idx, so idx is decremented
                        // to avoid skipping it.
                        freeResources.removeElementAt(idx--);
                    }
                }
            }
        }
    }

    /** Release this resource pool. */
    public void releasePool() { pools.removeElement(this); }
    
    /** Clean up all resources. */
    public synchronized void removeAllResources()
    {   log(7, "Utils_PoolDispAll");
        synchronized(freeResources)
        {   for(int idx = 0; idx < freeResources.size(); idx++)
            {   PooledResource r = (PooledResource) freeResources.elementAt(idx);
                disposeResource(r.getResource());
            }
        
            freeResources.removeAllElements();
        }
        
        synchronized(usedResources)
        {   // Mark the used ones as dead.
            // Checked-out resources are still held by callers, so they are only marked here and
            // are disposed by returnResource.
            for(int idx = 0; idx < usedResources.size(); idx++)
            {   PooledResource pr = (PooledResource)
                                                usedResources.elementAt(idx);
                pr.markForDisposal();
            }    
        }
    }

    /** Return a checked out resource to its pool. The resource is disposed
     *  instead if it reached the maximum checkout count or was marked for
     *  disposal.
     *  @param r The resource.
     *  @see com.pribenix.utils.Pool#freeResource
     */
    public void returnResource(Object r)
    {   PooledResource pr = null;

        synchronized(usedResources)
        {   for(int idx = 0; ; idx++)
            {   if(idx >= usedResources.size())
                {   throw new IllegalArgumentException(UtilsLogFacility.getString(
                                    "Utils_ResNotInPool", new Object[] { r }));
                }
            
                pr = (PooledResource) usedResources.elementAt(idx);
                if(pr.getResource() == r) break;
            }
        }
        
        usedResources.removeElement(pr);
        
        // We now need to determine what to do with this resource based on its
        // checkout count. If it's above the maximum checkout count, we need to
        // dispose it, otherwise return it to the pool.
        if((maxCheckout > 0 && (pr.getCheckoutCount() >= maxCheckout))
                                               || pr.markedForDisposal())
        {   log(7, "Utils_PoolDispRes", r);
            disposeResource(r);
        }
        else
        {   log(7, "Utils_PoolRetRes", r);
            // checkin stamps the return time that the reaper compares with the idle timeout.
            pr.checkin();
            freeResources.addElement(pr);
        }

        // One waiter is woken so it can take the returned resource or create a replacement.
        synchronized(freeResources) { freeResources.notify(); }
    }

    /** @return The number of resources currently in the pool. */
    public int size()
    {   return freeResources.size() + usedResources.size();
    }
}
