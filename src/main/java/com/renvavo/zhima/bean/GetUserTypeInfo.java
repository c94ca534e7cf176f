/*
 * Serializable holder for one user-type string, filled by GetUserTypeInfoParser.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;

public class GetUserTypeInfo implements Serializable {

	public String userType;

}
