/*
 * Predicate over a string: check returns a boolean verdict for the given content.
 */
package com.zenvolio.core.util.listener;

public interface TextChecker {

	public boolean check(String content);

}
