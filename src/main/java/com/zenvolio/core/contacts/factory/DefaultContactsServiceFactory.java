/*
 * Creates the fragment used to send contacts. When serviceClass is set, it builds an instance of
 * that class through its no-argument constructor. Otherwise, or when that fails, it returns a new
 * ContactSelectFragment.
 */
package com.zenvolio.core.contacts.factory;

import com.zenvolio.core.contacts.friends.BaseContactSendFragment;
import com.zenvolio.core.contacts.friends.ContactSelectFragment;

public class DefaultContactsServiceFactory {
	
	private static Class<? extends BaseContactSendFragment> serviceClass;
	
	public static BaseContactSendFragment createContactsService() {
		if(serviceClass == null)
			return new ContactSelectFragment();
		try {
			// newInstance needs an accessible no-argument constructor. Both reflection failures
			// are printed and then fall through to the default fragment below.
			return serviceClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return new ContactSelectFragment();
	}
}
