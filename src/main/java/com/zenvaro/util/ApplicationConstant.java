/*
 * Declares no members, so implementing it gives a class nothing.
 */
package com.zenvaro.util;

public interface ApplicationConstant {
}
