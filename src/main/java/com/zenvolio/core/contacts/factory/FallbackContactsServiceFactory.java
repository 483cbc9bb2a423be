/*
 * Creates the fragment used to send contacts, falling back to FallbackContactsService. When
 * serviceClass is set, it builds an instance of that class by reflection. When the class is unset,
 * or reflection fails, it returns a new FallbackContactsService.
 */
package com.zenvolio.core.contacts.factory;

import com.zenvolio.core.contacts.friends.BaseContactSendFragment;
import com.zenvolio.core.contacts.friends.FallbackContactsService;

public class FallbackContactsServiceFactory {
	private static Class<? extends BaseContactSendFragment> serviceClass;
	public static BaseContactSendFragment createContactsService() {
		if(serviceClass == null)
			return new FallbackContactsService();
		try {
			// If this call throws InstantiationException or IllegalAccessException, the stack
			// trace is printed and control goes on to the default return.
			return serviceClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return new FallbackContactsService();
	}

}
