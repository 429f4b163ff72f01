package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * Sequence of Subscription entries; checkConstraint rejects an empty one.
 */
public class SubscriptionRequest extends AsnSequenceOf {
	public static final String VALUE = "Subscriptions";
	private static AsnMember info;
	static {
		// Reads use the qualified name because subscriptionClass is declared below; a simple-name
		// read here would be an illegal forward reference.
		Class c;
		if (SubscriptionRequest.subscriptionClass != null) {
			c = SubscriptionRequest.subscriptionClass;
			} else {

				{
					subscriptionClass = classForName("com.pribenix.pkix.cmp.Subscription");

				}

				c = SubscriptionRequest.subscriptionClass;
				}

		info = new AsnMember(c, VALUE, false);
	}

	/**
	 * No initializer: one here would run after the static block and clear the cached class.
	 */
	static Class subscriptionClass;
	/**
	 * Constructor for empty SubscriptionRequest.
	 */
	public SubscriptionRequest() {
		super(info);
	}
	/**
	 * Constructor for SubscriptionRequest with one Subscription.
	 * @param subscription authority request of type Subscription
	 */
	public SubscriptionRequest(Subscription subscription) {
		this();
		addValue(subscription); }
	/**
	 * Constructor for SubscriptionRequest with Array of Subscriptions.
	 * @param value array of Subscriptions
	 */
	public SubscriptionRequest(Subscription[] value) {
		this();
		// Null entries are skipped; an empty or all-null array leaves the request empty.
		for (int i = 0; i < value.length; i++){
			if (value[i] != null)
				addValue(value[i]);
		}
	}

	/**
	 * Requires at least one Subscription.
	 */
	protected void checkConstraint() throws AsnException {
		if (size() < 1)
			throw new AsnException(
				CMPLogFacility.getString("CMP_Subscription"));
	}

	static Class classForName(String name) {
		try { return Class.forName(name); }
		catch(ClassNotFoundException e) {
		// Rethrown as an Error because static initializers cannot throw checked exceptions.
		throw new NoClassDefFoundError(e.getMessage()); }
	}
	/**
	 * Method to get a specific Subscription.
	 * @param index position of Subscription
	 * @return Subscription 
	 */
	public Subscription getSubscription(int index) {
		return (Subscription) getValue(index);
	}
	/**
	 * Method to get all Subscriptions.
	 * @return Subscriptions (array)
	 */
	public Subscription[] getSubscriptions() {
		Subscription[] dest = new Subscription[members.size()];
		members.copyInto(dest);
		return dest;
	}
}
