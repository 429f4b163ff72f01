package com.pribenix.utils;

/**
 * A class to implement a blocking queue. This inherits from the Queue class
 * and adds the ability to block when requesting an item from an empty queue or
 * adding an item to a full queue.
 */

public class BlockingQueue extends Queue {

	/* Whether to block on queue empty/full.  We have to make sure that a
	 * queue with a zero capacity can never block */
	private boolean blockOnEmpty, blockOnFull;

	/**
	 * Create a blocking queue that blocks on both empty and full
	 *
	 * @param capacity Queue capacity
	 */
	public BlockingQueue(int capacity) {
		this(capacity, true, true);
		}

	/**
	 * Create a blocking queue with the specified empty/full blocking
	 * behaviour
	 *
	 * @param capacity Queue capacity
	 * @param blockOnEmpty Whether to block on empty
	 * @param blockOnFull Whether to block on full
	 */
	public BlockingQueue(int capacity, boolean blockOnEmpty,
			boolean blockOnFull ) {

		// Create the queue
		super( "", capacity );

		// A zero queue size can never block
		this.blockOnEmpty = ( blockOnEmpty && capacity != 0 );
		this.blockOnFull  = ( blockOnFull && capacity != 0 );
		}

	/**
	 * Return the oldest item in the queue and remove it from the queue 
	 */
	public synchronized Object dequeue() throws QueueEmptyException {

		// If the queue is empty, either throw an exception or wait,
		// depending on whether we're blocking
		if( size() == 0 )
			if( ! blockOnEmpty )
				throw new QueueEmptyException(
						UtilsLogFacility.getString( "Utils_Exception13",
								new Object[] { name } ) );
			else
				try {
					while( size() == 0 )
						wait();
				} catch( InterruptedException ie ) {
						StaticLog.write(UtilsLogFacility.getFacility(), 5, ie);
						throw new QueueEmptyException( ie.toString() );
						}
		Object obj = firstElement();
		removeElementAt( 0 );

		// If threads are blocked on enqueue, tell them to wake up
		notifyAll();
		return obj;
		}

	/**
	 * Add an object to the end of the queue 
	 */
	public synchronized void enqueue(Object item ) throws QueueFullException {

		// If the queue is full, either throw an exception or wait,
		// depending on whether we're blocking
		if( size() == capacity )
			if( ! blockOnFull )
				throw new QueueFullException(
						UtilsLogFacility.getString( "Utils_Exception12",
								new Object[] { name } ) );
			else
				try {
					while( size() == capacity )
						wait();
				} catch( InterruptedException ie ) {
						StaticLog.write(UtilsLogFacility.getFacility(), 5, ie);
						throw new QueueFullException( ie.toString() );
						}
		addElement( item );

		// If threads are blocked on dequeue, tell them to wake up
		notifyAll();
		}
	}	// Class BlockingQueue
