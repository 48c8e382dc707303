/*
 * Declares an interface with no members, so implementing it adds nothing.
 */
package com.taltevik.simplelife.customer.util;

public interface AppCustomerConstant {
}
