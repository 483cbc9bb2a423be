/*
 * Exposes the contacts as ActivityContact items; getContacts returns the stored list itself, so a
 * caller's changes show in this reply.
 */
package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.app.module.outdoors.bean.ActivityContact;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * The user's enrolment contacts.
 */
public class ActivityContactResponse extends AbstractResponse {
	private List<ActivityContact> contacts;

	public List<ActivityContact> getContacts() {
		return contacts;
	}
}
