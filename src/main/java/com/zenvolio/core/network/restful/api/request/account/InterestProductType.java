/*
 * Empty class with no fields or methods, so only its type name carries meaning.
 */
package com.zenvolio.core.network.restful.api.request.account;

public class InterestProductType {

}
