/*
 * Builds objects by reflection from a class, or a class name, plus an array of argument values. It
 * picks a declared constructor whose parameter count matches and whose parameters each accept the
 * matching argument. A boxed argument also matches the primitive parameter type, through
 * primitiveMap. Reflection failures are logged at level 2 and rethrown as CreatorException with a
 * localized message.
 */
package com.pribenix.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

public class Creator {

    /**
     * Keys are wrapper class names and values are the primitive classes. With this, an Integer
     * argument can match an int parameter.
     */
    private static Hashtable primitiveMap = new Hashtable();

    static {
	primitiveMap.put("java.lang.Boolean",   boolean.class);
	primitiveMap.put("java.lang.Character", char.class);
	primitiveMap.put("java.lang.Byte",      byte.class);
	primitiveMap.put("java.lang.Short",     short.class);
	primitiveMap.put("java.lang.Integer",   int.class);
	primitiveMap.put("java.lang.Long",      long.class);
	primitiveMap.put("java.lang.Float",     float.class);
	primitiveMap.put("java.lang.Double",    double.class);
	primitiveMap.put("java.lang.Void",      void.class);
    }

    private Creator() {} // Not user-instantiable

    /**
     * Instantiates an object using the class and parameter values provided.
     */
    public static final Object create(Class classType, Object[] params) throws CreatorException {
	try {
	    // With no arguments, the public no-argument constructor is used through Class.newInstance.
	    if (params == null || params.length == 0) {
		return classType.newInstance();
	    }

	    // Find the correct constructor...  Knows about primitive types
	    Class[] classNames = paramClasses(params);
	    Constructor cons = null;
	    // getDeclaredConstructors also returns non-public constructors. Calling one that cannot be
	    // reached causes IllegalAccessException, which is handled below.
	    Constructor[] conses = classType.getDeclaredConstructors();
	    for (int i = 0; i < conses.length; i++) {
		cons = conses[i];
		Class[] parameters = cons.getParameterTypes();
		// The first constructor that fits is used, in the order reflection lists them. With the
		// argument Integer 5, either X(int) (through int.class) or X(Number) (through Integer)
		// would fit, and the order decides which one runs.
		if (parameters.length == classNames.length) {
		    for (int j = 0; j < parameters.length; j++) {
			// A parameter fits if it accepts the primitive form or the runtime class of the
			// argument.
			if (!parameters[j].isAssignableFrom(classNames[j])
			    && !parameters[j].isAssignableFrom(params[j].getClass())) {
			    cons = null;
			    break;
			}
		    }
		    if (cons != null)
			break;
		} else {
		    // A constructor with a different parameter count is cleared, so that if it is the last
		    // one tried, the check below sees no match.
		    cons = null;
		}
	    }
	    if (cons == null) 
		throw new CreatorException(
					   UtilsLogFacility.getString(
								      "Utils_Exception2", new Object[]{classType.getName(), params}));
	    // Constructor.newInstance unboxes wrapper arguments into primitive parameters.
	    return cons.newInstance(params);
	} catch (IllegalAccessException illegalAccessException) {
	    StaticLog.write(UtilsLogFacility.getFacility(), 2, illegalAccessException);
	    throw new CreatorException(
				       UtilsLogFacility.getString(
								  "Utils_Exception3", new Object[]{String.valueOf(params), 
												   classType.getName()}));
	} catch (InvocationTargetException invocationTargetException) {
	    StaticLog.write(UtilsLogFacility.getFacility(), 2, invocationTargetException);
	    throw new CreatorException(
				       UtilsLogFacility.getString(
								  "Utils_Exception4", new Object[]{
												   classType.getName(),
												   invocationTargetException.getTargetException()}));
	} catch (InstantiationException instantiationException) {
	    StaticLog.write(UtilsLogFacility.getFacility(), 2, instantiationException);
	    throw new CreatorException(
				       UtilsLogFacility.getString(
								  "Utils_Exception5", new Object[]{
												   classType.getName(), 
												   instantiationException}));
	}
    }

    /**
     * Instantiates an object using the name of the class and the parameter
     * values provided.
     */
    public static final Object create(String name, Object[] params) throws CreatorException {
	try {
	    // Class.forName loads the class with this class's loader. An unknown name is logged and
	    // turned into CreatorException.
	    return create(Class.forName(name), params);
	} catch (ClassNotFoundException e) {
	    StaticLog.write(UtilsLogFacility.getFacility(), 2, e);
	    throw new CreatorException(UtilsLogFacility.getString("Utils_Exception1", new Object[]{name}));
	}
    }

    /**
     * Any null element of params throws NullPointerException here, because getClass is called on
     * each element.
     */
    private static Class[] paramClasses(Object[] params) {
	Class[] paramClasses = new Class[params.length];
	for (int i = 0; i < params.length; i++) {
	    paramClasses[i] = (Class)primitiveMap.get(params[i].getClass().getName());
	    if (paramClasses[i] == null) paramClasses[i] = params[i].getClass();
	}
	return paramClasses;
    }
}
