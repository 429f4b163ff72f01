package com.pribenix.utils;

import java.util.NoSuchElementException;
import java.util.Vector;

/** A Queue is a first-in, first-out storage area that dispenses objects
 *  in the same order that they are presented to the queue. This
 *  implementation also allows to set a capacity. If there is a
 *  capacity, the queue is dimensioned for that size when created.
 *  If there is no capacity, the capacity for the internal vector
 *  storage is set to zero.
 */
public class Queue extends Vector
{ protected String name;
  /**
   * A negative capacity means unlimited, and 0 makes every enqueue fail.
   */
  protected int capacity;

  /** Constructs a Queue that holds a specific number elements.
   *  @param name The queue name.
   *  @param capacity The queue capacity. A Queue of negative capacity
   *    is a Queue that has unlimited capacity.
   */
  public Queue(String name, int capacity)
  { super((capacity < 0) ? 0 : capacity);
	this.name = name;
	this.capacity = capacity;
  }

  /** Returns the first object on the queue. The object is removed
   *  from the queue.
   *  @throws QueueEmptyException if the queue is empty.
   *  @return The object at the head of the queue.
   */
  public Object dequeue() throws QueueEmptyException
  { try
	{ Object obj = firstElement();
	  // removeElement drops the first equal element, and since obj is the head, index 0 matches
	  // first.
	  removeElement(obj);
	  return obj;
	}
	catch(NoSuchElementException e)
	{ throw new QueueEmptyException(UtilsLogFacility.getString(
										"Utils_Exception13",new Object[]{name}));
	}
  }

  /** Adds an object to the end of the queue.
   *  @param item The object being enqueued.
   *  @throws QueueFullException if the queue is full.
   */
  public void enqueue(Object item) throws QueueFullException
  { if((capacity >= 0) && (size() == capacity))
	{ throw new QueueFullException(UtilsLogFacility.getString(
										"Utils_Exception12",new Object[]{name}));
	}

	// Only enqueue enforces the capacity. Vector's own add and insert methods are not limited by
	// it.
	addElement(item);
  }
}
