/*
 * Reads every phone row from the Android contacts provider and turns the usable ones into
 * PhoneContact objects. Each number is stripped of dashes and spaces. A number that starts with
 * "+86" is kept with that prefix removed. A number that starts with "1" is kept only if it has 11
 * or 13 digits, and all other numbers are dropped. The result is returned as a list and is empty
 * when the query gives no cursor.
 */
package com.zenvolio.core.contacts.sync;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.zenvolio.core.database.bean.PhoneContact;

import java.util.ArrayList;

public class PhoneContactReader {
	
	/**
	 * The columns are read by position below, so display name must stay at index 0 and number at
	 * index 1.
	 */
	private static final String[] phoneProjection = new String[]{
		ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
		ContactsContract.CommonDataKinds.Phone.NUMBER,
		ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
		ContactsContract.CommonDataKinds.Phone.CONTACT_ID
	};
	
	public static ArrayList<PhoneContact> readPhoneContacts(Context context) {
		ArrayList<PhoneContact> contacts = new ArrayList<PhoneContact>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
					phoneProjection, 
					null, 
					null, 
					null);
			// The provider can return null, for example when the query cannot be run; an empty
			// list is returned in that case.
			if(cursor==null){
				return contacts;
			}
			while(cursor.moveToNext()){
				PhoneContact contact = new PhoneContact();
				String name = cursor.getString(0);
				String phone = cursor.getString(1);
				
				// When the display name is the number itself, the name becomes the stripped number
				// without its first 7 characters, or the whole stripped number when it is shorter.
				// For example, 13812345678 gives 5678.
				if(name != null && name.equals(phone)) {
					String stripped = phone.replace("-", "").replace(" ", "").trim();
					name = stripped.length() >= 7 ? stripped.substring(7) : stripped;
				}
				// A null number makes this call throw, which ends the loop through the catch
				// below.
				phone = phone.replaceAll("-", "").replace(" ", "").trim();
				
				if(TextUtils.isEmpty(phone))
					continue;
				
				contact.setName(name);
				// "+8613812345678" becomes "13812345678". No length check is applied on this
				// branch.
				if(phone.startsWith("+86")) {
					phone = phone.replace("+86", "");
					contact.setPhoneNum(phone);
					contacts.add(contact);
				} else if(phone.startsWith("1") && ( phone.length()==11 || phone.length()==13 )){
					contact.setPhoneNum(phone);
					contacts.add(contact);
				}
			}
		} catch (Exception e) {
			// keep the contacts read so far
		} finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		return contacts;
	}

}
